package com.ralretec.nikeplus;

import android.app.Activity;

public class SoftkeyCheck extends Activity{
	
	/**
	 * Static, so all instances share the value and it outlives any one activity.
	 */
	public static boolean tempvalue;

	public boolean getTemp() { 
		return tempvalue;
	}

	public void setTemp(boolean value) {
		tempvalue = value;
	}
}
