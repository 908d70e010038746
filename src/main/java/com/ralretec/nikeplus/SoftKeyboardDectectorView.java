package com.ralretec.nikeplus;

import android.content.Context;
import android.view.View;

/**
 * An invisible full-screen view that tells when the soft keyboard shows or hides, from its own
 * height shrinking or growing back.
 */
public class SoftKeyboardDectectorView extends View {

	public interface OnShownKeyboardListener {
		void onShowSoftKeyboard();
	}

	public interface OnHiddenKeyboardListener {
		void onHiddenSoftKeyboard();
	}

	private OnShownKeyboardListener onShownKeyboard;
	private OnHiddenKeyboardListener onHiddenKeyboard;
	private int fullHeight;

	public SoftKeyboardDectectorView(Context context) {
		super(context);
	}

	public void setOnShownKeyboard(OnShownKeyboardListener listener) {
		onShownKeyboard = listener;
	}

	public void setOnHiddenKeyboard(OnHiddenKeyboardListener listener) {
		onHiddenKeyboard = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fullHeight = Math.max(fullHeight, h);
		// a keyboard takes more than a fifth of the screen
		if (h < fullHeight * 4 / 5) {
			if (onShownKeyboard != null) onShownKeyboard.onShowSoftKeyboard();
		} else if (oldh > 0 && oldh < fullHeight * 4 / 5) {
			if (onHiddenKeyboard != null) onHiddenKeyboard.onHiddenSoftKeyboard();
		}
	}
}
