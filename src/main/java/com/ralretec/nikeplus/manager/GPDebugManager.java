/*
 * Keeps one debug panel of buttons laid over an activity. setContext must come before addButton,
 * as it supplies both the context and the panel that addButton uses; initialize takes the panel
 * off its screen and clears it, so setContext is needed again before more buttons are added.
 */
package com.ralretec.nikeplus.manager;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Debug buttons over the current screen, for debuggable builds.
 */
public class GPDebugManager {
	public interface GPDebugListener {
		void onClick();
	}

	private static GPDebugManager instance;
	private Context context;
	private LinearLayout panel;

	/**
	 * The context argument is not read; the instance gets its context only from setContext.
	 */
	public static synchronized GPDebugManager sharedManager(Context context) {
		if (instance == null) {
			instance = new GPDebugManager();
		}
		return instance;
	}

	/** Removes the buttons from the screen they were on. */
	public void initialize() {
		if (panel != null && panel.getParent() != null) {
			((ViewGroup) panel.getParent()).removeView(panel);
		}
		panel = null;
	}

	/** Puts an empty button panel over the activity's content. */
	public void setContext(Context context) {
		this.context = context;
		panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		((Activity) context).addContentView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT));
	}

	/**
	 * Needs a panel, so it must follow setContext and not come after initialize.
	 */
	public void addButton(String title, final GPDebugListener listener) {
		Button button = new Button(context);
		button.setText(title);
		button.setTextSize(10);
		// Partly transparent so the page under the button stays visible.
		button.setAlpha(0.7f);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick();
			}
		});
		panel.addView(button);
	}
}
