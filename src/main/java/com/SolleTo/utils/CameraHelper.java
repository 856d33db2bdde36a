package com.SolleTo.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

/**
 * Thin wrapper over android.hardware.Camera: counting, opening and describing the device's
 * cameras.
 */
public class CameraHelper {

	public static class CameraInfo2 {
		public int facing;
	}

	public CameraHelper(Context context) {
	}

	public int getNumberOfCameras() {
		return Camera.getNumberOfCameras();
	}

	public Camera openCamera(int id) {
		return Camera.open(id);
	}

	public void getCameraInfo(int id, CameraInfo2 cameraInfo) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(id, info);
		cameraInfo.facing = info.facing;
	}

	/**
	 * The clockwise rotation in degrees that makes the camera's image upright on the activity's
	 * display; a front camera's image is mirrored, so its rotation is counted the other way.
	 */
	public int getCameraDisplayOrientation(Activity activity, int id) {
		int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(id, info);
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
			return (360 - (info.orientation + degrees) % 360) % 360;
		return (info.orientation - degrees + 360) % 360;
	}
}
