/*
 * Shows a full-screen live camera preview for barcode scanning and picks the camera preview size
 * that best matches the screen. The holder callbacks drive the camera lifecycle. surfaceCreated
 * opens the camera, surfaceChanged configures it and starts the preview, and surfaceDestroyed
 * stops and releases it. The chosen size is stored in CAMERA_WIDTH and CAMERA_HEIGHT for
 * getCameraResolution.
 */
package com.ralretec.nikeplus.barcode;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ralretec.nikeplus.utils.Logger;

import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	protected int CAMERA_HEIGHT;
	protected int CAMERA_WIDTH;
	protected Camera camera;
	protected SurfaceHolder holder;
	protected boolean isPreviewRunning = false;

	protected int rotation;
	protected int screenHeight;
	protected int screenWidth;

	public CameraPreview(Context context, int rotation, int width, int height) {
		super(context);
		this.rotation = rotation;
		this.screenWidth = width;
		this.screenHeight = height;

		Logger.i("camera", "camera preview width " + width + " , height " + height);

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		holder.setKeepScreenOn(true);

	}

	/**
	 * Both branches return the chosen preview size as width by height. For example, on a portrait
	 * screen with a 1280x720 preview, CAMERA_WIDTH is 720 and CAMERA_HEIGHT is 1280, so this
	 * returns (1280, 720). The result reads (0, 0) until surfaceChanged has run.
	 */
	public Point getCameraResolution() {

		if (this.screenWidth > this.screenHeight)
			return new Point(CAMERA_WIDTH, CAMERA_HEIGHT);
		else
			return new Point(CAMERA_HEIGHT, CAMERA_WIDTH);
	}

	public Camera getCamera() {
		return camera;
	}

	public boolean runningPreview() {
		return isPreviewRunning;
	}

	public void surfaceChanged(SurfaceHolder _holder, int format, int w, int h) {

		if (_holder.getSurface() != null) {

			// Any running preview must be stopped before the size is changed; errors here are
			// ignored.
			try {
				if (camera != null) {
					camera.stopPreview();
				}
			} catch (Exception e) {

			}

			Camera.Parameters p;
			// If Camera.open failed in surfaceCreated, camera is null and this throws, so the
			// method returns without starting a preview.
			try {
				p = camera.getParameters();
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			double diff = Double.MAX_VALUE;
			// 1. 후보 중 가장 적합한 카메라 해상도 찾기
			List<Camera.Size> sizes = p.getSupportedPreviewSizes();
			Camera.Size settable = null;
			for (Camera.Size s : sizes) {

				double tempdiff = 0;
				// Sizes are compared by squared distance, with a portrait screen turned to
				// landscape first. For a 720x1280 screen, 1280x720 scores 0 and 1920x1080 scores
				// 640²+360²=539200, so 1280x720 wins. On a tie, the first size listed is kept.
				if (this.screenWidth > this.screenHeight) {
					tempdiff = Math.pow(this.screenWidth - s.width, 2) + Math.pow(this.screenHeight - s.height, 2);
				} else {
					tempdiff = Math.pow(this.screenHeight - s.width, 2) + Math.pow(this.screenWidth - s.height, 2);
				}
				if (tempdiff < diff) {
					// 디스플레이와 가장 적합한 카메라 해상도를 찾음
					diff = tempdiff;
					settable = s;
				}
			}

			// 2. 카메라 세팅값 지정
			if (this.screenWidth > this.screenHeight) {
				this.CAMERA_WIDTH = settable.width;
				this.CAMERA_HEIGHT = settable.height;
				p.setPreviewSize(CAMERA_WIDTH, CAMERA_HEIGHT);
			} else {
				// In portrait the stored width and height are swapped to match the screen, but the
				// camera still gets the sensor's landscape size, and the display is turned 90
				// degrees.
				this.CAMERA_WIDTH = settable.height;
				this.CAMERA_HEIGHT = settable.width;
				p.setPreviewSize(CAMERA_HEIGHT, CAMERA_WIDTH);
				camera.setDisplayOrientation(90);
			}

			camera.setParameters(p);

			// 3. 미리보기 시작(preview)
			try {
				camera.setPreviewDisplay(_holder);
				camera.startPreview();
				isPreviewRunning = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void surfaceCreated(SurfaceHolder _holder) {

		try {
			camera = Camera.open();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void surfaceDestroyed(SurfaceHolder _holder) {
		try {
			camera.setPreviewCallback(null);
			camera.cancelAutoFocus();
			camera.stopPreview();
			camera.release();
			isPreviewRunning = false;
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
}
