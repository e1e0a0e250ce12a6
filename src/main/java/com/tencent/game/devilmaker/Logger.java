/*
 * Wraps the five android.util.Log levels so that messages are written only when SHOW_LOG is true
 * and both tag and message are non-null.
 */
package com.tencent.game.devilmaker;

import android.util.Log;

public class Logger {
	/**
	 * Public and mutable, so any caller can switch logging on at runtime. While it is false, every
	 * method here does nothing.
	 */
	public static boolean SHOW_LOG = false;
	
	public static void d(String tag, String msg) {
		if (SHOW_LOG && tag != null && msg != null) {
			Log.d(tag, msg);
		}
	}
	
	public static void e(String tag, String msg) {
		if (SHOW_LOG && tag != null && msg != null) {
			Log.e(tag, msg);
		}
	}
	
	public static void v(String tag, String msg) {
		if (SHOW_LOG && tag != null && msg != null) {
			Log.v(tag, msg);
		}
	}
	
	public static void i(String tag, String msg) {
		if (SHOW_LOG && tag != null && msg != null) {
			Log.i(tag, msg);
		}
	}
	
	public static void w(String tag, String msg) {
		if (SHOW_LOG && tag != null && msg != null) {
			Log.w(tag, msg);
		}
	}
}
