package com.elvalio.itelmobiledialer.video.player;

import android.view.Surface;
import android.view.SurfaceHolder;

/** The surface of the video view, which the decoder draws the remote video on. */
public class RenderingSurface {
	private final SurfaceHolder holder;

	public RenderingSurface(SurfaceHolder holder) {
		this.holder = holder;
	}

	public Surface getSurface() {
		return holder.getSurface();
	}
}
