// Stand-in for the payment SDK's set-up class (a billing service, not rebuilt): it only keeps
// what it is given, in fields that a run or a test can read.
package com.pay;

import android.content.Context;

public class AndroidPay {
	public static Context context;
	public static String offerId;
	public static String env;
	public static boolean logEnable;

	public static void Initialize(Context newContext) {
		context = newContext;
	}

	public static void setOfferId(String newOfferId) {
		offerId = newOfferId;
	}

	public static void setEnv(String newEnv) {
		env = newEnv;
	}

	public static void setLogEnable(boolean enable) {
		logEnable = enable;
	}

	public static void Destory() {
		context = null;
		offerId = null;
	}
}
