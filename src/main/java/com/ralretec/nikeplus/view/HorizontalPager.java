/*
 * Lays its children side by side, each as wide as the pager, and shows one by scrolling to
 * currentScreen times the width. A swipe is judged only on release from the distance since the
 * press; onLayout repeats the scroll so a screen chosen before layout still shows.
 */
package com.ralretec.nikeplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screens side by side, one shown at a time; a horizontal swipe of more than a quarter of the width
 * moves to the next or previous screen and tells the OnScreenSwitchListener.
 */
public class HorizontalPager extends ViewGroup {

	public interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	private OnScreenSwitchListener onScreenSwitchListener;
	private int currentScreen;
	private float downX;

	public HorizontalPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener listener) {
		onScreenSwitchListener = listener;
	}

	/** Shows the given screen first. */
	public void getSelect(int screen) {
		setCurrentScreen(screen, false);
	}

	public void setCurrentScreen(int screen, boolean animate) {
		// Clamped to the children: with three, 5 becomes 2 and -1 becomes 0; with none, it is 0.
		currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
		scrollTo(currentScreen * getWidth(), 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// getWidth() is 0 before the first layout, so this is where an early getSelect takes
		// effect.
		scrollTo(currentScreen * width, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				return true;
			case MotionEvent.ACTION_UP:
				float dx = event.getX() - downX;
				int screen = currentScreen;
				// With a width of 1080 the threshold is 270: a drag left by 300 gives dx -300 and
				// the next screen, a drag of 200 either way keeps the current one.
				if (dx < -getWidth() / 4f) screen++;
				else if (dx > getWidth() / 4f) screen--;
				if (screen >= 0 && screen < getChildCount() && screen != currentScreen) {
					setCurrentScreen(screen, true);
					if (onScreenSwitchListener != null) onScreenSwitchListener.onScreenSwitched(currentScreen);
				}
				return true;
			default:
				return true;
		}
	}
}
