/*
 * Drives the camera for a video call and hands NV21 preview frames to an Encoder. Calls go
 * openCamera, configureCamera, then setEncoder and setPreviewDisplay, then startPreview, since
 * later steps use the static camera and the size set by configureCamera. openCamera stores the
 * frame rotation in ColorFormatAndRotationHandler.rotation. switchCamera flips
 * VideoCallFrameActivity.cameraId between front and back and rebuilds the chain. Frames go to the
 * encoder only while VideoCallFrameActivity reports it ready and the call is not on hold.
 */
package com.elvalio.itelmobiledialer.customview;

import java.io.IOException;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.itelmobiledialer.video.encoding.Encoder;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

/** The video call's camera; its preview frames go to the encoder unless the call is on hold. */
@SuppressWarnings("deprecation")
public class CameraManager {
	/**
	 * Static, so isCameraOpened and every instance see the same camera; null once it is released.
	 */
	private static Camera camera;

	private final Context context;
	private int cameraIndex;
	private int width, height;
	private Encoder encoder;
	private SurfaceHolder holder;

	public CameraManager(Context context) {
		this.context = context;
	}

	public static boolean isCameraOpened() {
		return camera != null;
	}

	public static boolean hasCamera(int facing) {
		return findCamera(facing) >= 0;
	}

	/**
	 * The index of the first camera with the given facing, or -1 when there is none.
	 */
	private static int findCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}

	public boolean openCamera(int facing, int orientation) {
		// facing is a CameraInfo facing constant; orientation is a Configuration orientation, and
		// landscape is treated as display rotation 90.
		cameraIndex = findCamera(facing);
		if (cameraIndex < 0) {
			return false;
		}
		try {
			camera = Camera.open(cameraIndex);
		} catch (RuntimeException e) {
			Log.e("CameraManager", "open", e);
			return false;
		}
		ColorFormatAndRotationHandler.rotation = setRotation(
				orientation == Configuration.ORIENTATION_LANDSCAPE ? Surface.ROTATION_90 : Surface.ROTATION_0);
		return true;
	}

	public boolean configureCamera(int width, int height) {
		try {
			// Unsupported values make getParameters or setParameters throw. The method then
			// returns false and keeps the previous width and height.
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(width, height);
			parameters.setPreviewFormat(ImageFormat.NV21);
			camera.setParameters(parameters);
		} catch (RuntimeException e) {
			Log.e("CameraManager", "configure", e);
			return false;
		}
		this.width = width;
		this.height = height;
		return true;
	}

	public void setEncoder(Encoder encoder) {
		this.encoder = encoder;
		camera.setPreviewCallbackWithBuffer(new FrameCallback());
		// NV21 uses 12 bits per pixel, a full Y plane followed by interleaved VU at quarter size,
		// so 640x480 needs 460,800 bytes. Two buffers let the camera fill one while the other is
		// being encoded.
		camera.addCallbackBuffer(new byte[width * height * 3 / 2]);
		camera.addCallbackBuffer(new byte[width * height * 3 / 2]);
	}

	public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
		this.holder = holder;
		camera.setPreviewDisplay(holder);
	}

	public void startPreview() {
		camera.startPreview();
	}

	public void stopCamera() {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame is delivered for
			// a released camera.
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void updateRotation(int displayRotation, int width, int height) {
		if (camera != null) {
			// Only the display orientation is reapplied; the returned degrees are not stored into
			// ColorFormatAndRotationHandler.rotation here.
			setRotation(displayRotation);
		}
	}

	public void switchCamera(int width, int height, int orientation) {
		// cameraId is read as a facing constant, and the opposite facing is chosen.
		int facing = VideoCallFrameActivity.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
				? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
		// Without a camera of the other facing, nothing is stopped and the current preview keeps
		// running.
		if (!hasCamera(facing)) {
			return;
		}
		stopCamera();
		// If open or configure fails, the old camera is already released and cameraId keeps its
		// old value.
		if (openCamera(facing, orientation) && configureCamera(width, height)) {
			VideoCallFrameActivity.cameraId = facing;
			if (encoder != null) {
				// The callback and buffers belonged to the released camera, so setEncoder installs
				// them again, sized for the new one.
				setEncoder(encoder);
			}
			try {
				// Uses the holder saved by setPreviewDisplay.
				camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				Log.e("CameraManager", "preview", e);
			}
			startPreview();
		}
	}

	/** Returns the degrees that turn the camera's frames upright. */
	private int setRotation(int displayRotation) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraIndex, info);
		// Surface rotation constants run 0 to 3, so times 90 gives degrees. A front camera at 270
		// with rotation 0 gives result 270 and display orientation 90; a back camera at 90 with
		// rotation 1 gives 0.
		int degrees = displayRotation * 90;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			int result = (info.orientation + degrees) % 360;
			camera.setDisplayOrientation((360 - result) % 360);
			return result;
		}
		int result = (info.orientation - degrees + 360) % 360;
		camera.setDisplayOrientation(result);
		return result;
	}

	private class FrameCallback implements Camera.PreviewCallback {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (encoder != null && VideoCallFrameActivity.encoderReady && !VideoCallFrameActivity.onHold) {
				encoder.encodeFrame(data);
			}
			// Each buffer goes back to the camera whether or not it was encoded; otherwise both
			// buffers soon sit unused and the camera stops delivering frames.
			camera.addCallbackBuffer(data);
		}
	}
}
