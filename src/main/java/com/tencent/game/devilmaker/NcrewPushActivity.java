/*
 * A Unity player activity that holds the static push settings GCMIntentService reads, and starts
 * GCM registration from Unity.
 */
package com.tencent.game.devilmaker;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class NcrewPushActivity extends UnityPlayerActivity {
	static final String EXTRA_MESSAGE = "message";
	public static String registrationID;
	public static String apiKey;
	/**
	 * Passed to GCMIntentService's base constructor and to GCMRegistrar.register.
	 */
	public static String sendID = "YOUR_GCM_SENDER_ID";
	public static String gameObjectName;
	/**
	 * Read by GCMIntentService.isAppOnForeground. Nothing in this class changes it.
	 */
	public static boolean onPause = false;
	
	Activity instance;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
    }
	
	/**
	 * Relies on UnityPlayer.currentActivity and on gameObjectName, so both must be set before it
	 * is called.
	 */
	public static void gcmRegistrar(){
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(UnityPlayer.currentActivity);
		GCMRegistrar.checkManifest(UnityPlayer.currentActivity);
		CommonUtilities.SetFlag();
		final String regId = GCMRegistrar.getRegistrationId(UnityPlayer.currentActivity);
		
	    // An empty stored id means the device is not registered. The asynchronous result reaches
	    // GCMIntentService.onRegistered, which sends the same OnRegistered message, so Unity gets
	    // the id on either path.
	    if (regId.equals("")) {
	        // Registers the application when no registration id is stored.
	        GCMRegistrar.register(UnityPlayer.currentActivity, new String[]{sendID});
	    } else {
	    	UnityPlayer.UnitySendMessage(gameObjectName, "OnRegistered", regId);   
	    }
	}
}
