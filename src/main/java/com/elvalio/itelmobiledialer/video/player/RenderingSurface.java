/*
 * Wraps a SurfaceHolder and hands out its current Surface; the decoder asks for it only when it is
 * configured.
 */
package com.elvalio.itelmobiledialer.video.player;

import android.view.Surface;
import android.view.SurfaceHolder;

public class RenderingSurface {
	private final SurfaceHolder holder;

	public RenderingSurface(SurfaceHolder holder) {
		this.holder = holder;
	}

	public Surface getSurface() {
		return holder.getSurface();
	}
}
