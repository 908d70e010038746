/*
 * Gates Android logging behind Constant.isDebug(): each level wrapper passes the tag and message
 * to the matching android.util.Log call only in debug mode and otherwise drops them.
 */
package com.ralretec.nikeplus.utils;

import android.util.Log;

import com.ralretec.nikeplus.Constant;

public class Logger {
	
	public static void d(String tag, String msg){
		if(Constant.isDebug()) Log.d(tag, msg);
	}
	
	public static void e(String tag, String msg){
		if(Constant.isDebug()) Log.e(tag, msg);
	}
	
	public static void i(String tag, String msg){
		if(Constant.isDebug()) Log.i(tag, msg);
	}
	
	public static void w(String tag, String msg){
		if(Constant.isDebug()) Log.w(tag, msg);
	}
	
	public static void v(String tag, String msg){
		if(Constant.isDebug()) Log.v(tag, msg);
	}
	

}
