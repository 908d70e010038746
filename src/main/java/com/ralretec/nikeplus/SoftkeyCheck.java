/*
 * Keeps one process-wide keyboard-visible flag that every instance's getter and setter share.
 */
package com.ralretec.nikeplus;

import android.app.Activity;

public class SoftkeyCheck extends Activity{
	
	public static boolean keyboardShown;

	public boolean isKeyboardShown() { 
		return keyboardShown;
	}

	public void setKeyboardShown(boolean value) {
		keyboardShown = value;
	}
}
