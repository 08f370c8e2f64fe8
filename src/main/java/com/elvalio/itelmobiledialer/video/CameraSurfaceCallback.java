/*
 * Drives the local camera preview surface through its lifecycle for VideoCallFrameActivity. It
 * reads and writes the activity's cameraManager and encoder fields and the static cameraId,
 * orientation and cameraPreview. On creation it opens and configures the camera if needed, builds
 * the encoder, then starts the preview. On destruction it stops the camera before the encoder. Any
 * setup failure finishes the activity.
 */
package com.elvalio.itelmobiledialer.video;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraManager;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class CameraSurfaceCallback implements SurfaceHolder.Callback {

	final VideoCallFrameActivity activity;

	CameraSurfaceCallback(VideoCallFrameActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {

		Log.i("encodingCallback", "surfaceCreated");
		// An existing manager with an open camera is reused, so a recreated surface skips opening
		// and configuring and goes straight to building the encoder.
		if (activity.cameraManager == null
				|| !CameraManager.isCameraOpened()) {
			activity.cameraManager = new CameraManager(activity.getApplicationContext());
			if (CameraManager.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
				VideoCallFrameActivity.cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
			} else {
				VideoCallFrameActivity.cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
				((ImageView) activity
						.findViewById(R.id.cameraSwitchButton))
						.setVisibility(View.GONE);
			}
			// Open and configure failures return early, so no encoder is built for a camera that
			// is not ready.
			if (!activity.cameraManager
					.openCamera(VideoCallFrameActivity.cameraId,
							VideoCallFrameActivity.orientation)) {
				Log.e("Camera", "Failed to open camera");
				activity.finish();
				return;
			}
			if (!activity.cameraManager.configureCamera(activity.frameWidth,
					activity.frameHeight)) {
				Log.e("Camera", "Failed to access camera");
				activity.finish();
				return;
			}
		}

		// createEncoder returns null for codec types other than 264 and 2631998, which ends the
		// activity here.
		activity.encoder = activity.createEncoder();
		if (activity.encoder == null) {
			Log.e("VideoCallFrameActivity", "Encoder is null! Exiting...");
			Toast.makeText(this.activity.getApplicationContext(),
					"Video not available! Encoder is null.", Toast.LENGTH_LONG)
					.show();
			activity.finish();
		} else {
			Log.d("VideoCallFrameActivity", "encodingCallback surfaceCreated");

			try {
				// The encoder is attached to the manager before the preview display is set and the
				// preview started.
				activity.cameraManager
						.setEncoder(activity.encoder);
				activity.cameraManager.setPreviewDisplay(holder);
				activity.cameraManager.startPreview();

			} catch (Exception e) {
				e.printStackTrace();
				activity.finish();
			}
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d("VideoCallFrameActivity", "encodingCallback surfaceChanged");

		// setZOrderOnTop puts this preview surface above the window, so it is drawn over the
		// remote video surface.
		VideoCallFrameActivity.cameraPreview.setZOrderOnTop(true);

	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		Log.w("VideoCallFrameActivity", "encodingCallback surfaceDestroyed");
		try {
			// The camera is stopped before the encoder is stopped and released. A failure in any
			// step sends a kill broadcast with an empty message, which the activity's kill
			// receiver listens for.
			if (activity.cameraManager != null)
				activity.cameraManager
						.stopCamera();
			if (activity.encoder != null) {
				activity.encoder.stopEncoding();
				activity.encoder.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
			VideoCallFrameActivity.sendKillVideoBroadcast(activity, "");
		}
	}
}
