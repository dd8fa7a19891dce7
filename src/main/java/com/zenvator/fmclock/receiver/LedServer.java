/*
 * Keeps the camera flash lit as a torch through the legacy Camera API. onCreate opens the camera
 * and starts preview, and onStart and onBind switch the flash to torch. onUnbind or onDestroy
 * switch it off and release the camera.
 */
package com.zenvator.fmclock.receiver;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.IBinder;

public class LedServer extends Service {

	private Camera camera = null;
	private Camera.Parameters cameraParameters = null;

	@Override
	public IBinder onBind(Intent intent) {
		cameraParameters = camera.getParameters();
		cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(cameraParameters);
		return null;
	}

	@Override
	public void onCreate() {
		camera = Camera.open();
		camera.startPreview();
	}

	@Override
	public void onDestroy() {
		// 解绑时可能已经释放了相机
		if (camera == null) {
			return;
		}
		cameraParameters = camera.getParameters();
		cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(cameraParameters);
		camera.release();
		camera = null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Reopens the camera when a start arrives after onUnbind has released it and set the field
		// to null.
		if (camera == null) {
			camera = Camera.open();
			camera.startPreview();
		}
		cameraParameters = camera.getParameters();
		cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		camera.setParameters(cameraParameters);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		cameraParameters = camera.getParameters();
		cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		camera.setParameters(cameraParameters);
		camera.release();
		camera = null;
		return super.onUnbind(intent);
	} 

}
