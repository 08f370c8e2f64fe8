/*
 * Ties video playback to the life of the display surface. When the surface is created, the holder
 * is wrapped in a RenderingSurface and playback starts. When it is destroyed, the receiving socket
 * is closed and the player is stopped and released. The surface field stays readable for
 * OpenDecoderReceiver, which restarts playback on it passing false where this class passes true.
 */
package com.elvalio.itelmobiledialer.video;

import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.player.RenderingSurface;

final class VideoSurfaceCallback implements SurfaceHolder.Callback {

	final VideoCallFrameActivity activity;
	RenderingSurface surface;

	VideoSurfaceCallback(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		surface = new RenderingSurface(holder);
		activity.startPlaying(surface, true);
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		surface = null;
		if (activity.videoController != null) {
			activity.videoController.close();
		}
		if (activity.videoPlayer != null) {
			activity.videoPlayer.stopPlaying();
			activity.videoPlayer.release();
		}
	}
}
