package com.ralretec.nikeplus.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageUtil {

	/** The clockwise rotation, in degrees, that the photo's EXIF orientation asks for (0 if none). */
	public static int GetExifOrientation(String filepath) {
		try {
			int orientation = new ExifInterface(filepath).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** The bitmap turned clockwise by degrees; the same bitmap for 0 or null. */
	public static Bitmap GetRotatedBitmap(Bitmap bitmap, int degrees) {
		if (degrees == 0 || bitmap == null) return bitmap;
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
