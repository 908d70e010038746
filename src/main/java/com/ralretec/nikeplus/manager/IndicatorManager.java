/*
 * Builds one round dot per pager page in a given panel and recolours them when the page changes;
 * createDotPanel must run first, since selectDot only walks the dots it made.
 */
package com.ralretec.nikeplus.manager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The pager's page dots: the selected one white, the others grey.
 */
public class IndicatorManager {
	private final Context context;
	private final List<View> dots = new ArrayList<View>();

	public IndicatorManager(Context context) {
		this.context = context;
	}

	public void createDotPanel(LinearLayout panel, int count) {
		panel.removeAllViews();
		dots.clear();
		// Eight density-independent pixels; at density 2 each dot is 16 px with 8 px margins.
		int size = (int) (8 * context.getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			View dot = new View(context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(size / 2, size / 2, size / 2, size / 2);
			dot.setLayoutParams(params);
			panel.addView(dot);
			dots.add(dot);
		}
	}

	public void selectDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			GradientDrawable shape = new GradientDrawable();
			shape.setShape(GradientDrawable.OVAL);
			// A position outside 0 to count-1 leaves every dot grey.
			shape.setColor(i == position ? Color.WHITE : Color.GRAY);
			dots.get(i).setBackground(shape);
		}
	}

}
