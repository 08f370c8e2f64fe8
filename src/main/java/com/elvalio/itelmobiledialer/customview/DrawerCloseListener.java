package com.elvalio.itelmobiledialer.customview;

/** Told when a MultiDirectionSlidingDrawer has closed. */
public interface DrawerCloseListener {
	void onDrawerClosed();
}
