/*
 * Callback for a drawer that has finished closing, given to
 * MultiDirectionSlidingDrawer.setOnDrawerCloseListener.
 */
package com.elvalio.itelmobiledialer.customview;

public interface DrawerCloseListener {
	void onDrawerClosed();
}
