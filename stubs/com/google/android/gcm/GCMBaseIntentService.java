// Working replacement for the GCM client's base service (no registry serves it): it hands each
// of GCM's intents to the matching callback, storing or clearing the registration id.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		if (GCMRegistrar.ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(this, intent);
		} else if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(this, registrationId);
				onRegistered(this, registrationId);
			} else if (intent.hasExtra(GCMRegistrar.EXTRA_UNREGISTERED)) {
				GCMRegistrar.setRegistrationId(this, "");
				onUnregistered(this, intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED));
			} else {
				onError(this, intent.getStringExtra(GCMRegistrar.EXTRA_ERROR));
			}
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onMessage(Context context, Intent intent);
}
