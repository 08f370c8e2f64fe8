/*
 * A SlidingDrawer whose open and close callbacks also accept DrawerStateListener and
 * DrawerCloseListener. Each is wrapped in the framework's listener type and called unchanged.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SlidingDrawer;

@SuppressWarnings("deprecation")
public class MultiDirectionSlidingDrawer extends SlidingDrawer {

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * These overload the framework setters because the parameter types differ, so the framework
	 * versions stay callable. A null listener is wrapped as is and throws NullPointerException
	 * when the drawer moves.
	 */
	public void setOnDrawerOpenListener(final DrawerStateListener listener) {
		super.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				listener.onDrawerOpened();
			}
		});
	}

	public void setOnDrawerCloseListener(final DrawerCloseListener listener) {
		super.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				listener.onDrawerClosed();
			}
		});
	}
}
