/*
 * Callback for a drawer that has finished opening, given to
 * MultiDirectionSlidingDrawer.setOnDrawerOpenListener.
 */
package com.elvalio.itelmobiledialer.customview;

public interface DrawerStateListener {
	void onDrawerOpened();
}
