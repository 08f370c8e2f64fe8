package com.elvalio.itelmobiledialer.customview;

/** Told when a MultiDirectionSlidingDrawer has opened. */
public interface DrawerStateListener {
	void onDrawerOpened();
}
