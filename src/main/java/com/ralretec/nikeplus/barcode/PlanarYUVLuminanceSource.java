package com.ralretec.nikeplus.barcode;

import com.google.zxing.LuminanceSource;

/**
 * The luminance of a camera preview frame (its Y plane), cropped to a rectangle; zxing's class
 * with the frame never mirrored.
 */
public class PlanarYUVLuminanceSource extends LuminanceSource {
	private final com.google.zxing.PlanarYUVLuminanceSource source;

	public PlanarYUVLuminanceSource(byte[] yuvData, int dataWidth, int dataHeight, int left, int top, int width, int height) {
		super(width, height);
		source = new com.google.zxing.PlanarYUVLuminanceSource(yuvData, dataWidth, dataHeight, left, top, width, height, false);
	}

	@Override
	public byte[] getRow(int y, byte[] row) {
		return source.getRow(y, row);
	}

	@Override
	public byte[] getMatrix() {
		return source.getMatrix();
	}
}
