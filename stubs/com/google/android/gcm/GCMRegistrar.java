// Working replacement for the GCM client helper (no registry serves it), with a plain stand-in
// for Google's push server: register() answers at once with a new registration id, delivered to
// the app's GCMIntentService as the server's answer would be.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public final class GCMRegistrar {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";
	private static final String PREFERENCES = "gcm";
	private static final String PROPERTY_REG_ID = "regId";

	/** Every device here can take pushes. */
	public static void checkDevice(Context context) {
	}

	/** Fails unless the manifest declares the app's GCMIntentService. */
	public static void checkManifest(Context context) {
		String service = intentServiceName(context);
		try {
			ServiceInfo[] services = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
			for (int i = 0; services != null && i < services.length; i++) {
				if (services[i].name.equals(service)) return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// falls through to the failure below
		}
		throw new IllegalStateException("The manifest declares no service " + service);
	}

	/** The stored registration id, or "" when none is stored. */
	public static String getRegistrationId(Context context) {
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static void register(Context context, String... senderIds) {
		Intent answer = new Intent(ACTION_REGISTRATION)
				.setClassName(context, intentServiceName(context))
				.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		context.startService(answer);
	}

	static void setRegistrationId(Context context, String registrationId) {
		preferences(context).edit().putString(PROPERTY_REG_ID, registrationId).apply();
	}

	private static String intentServiceName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
