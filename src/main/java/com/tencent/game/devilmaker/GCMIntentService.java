/*
 * Receives GCM callbacks and forwards them to the Unity object named in
 * NcrewPushActivity.gameObjectName. Registration, unregistration and errors are sent straight to
 * Unity. onMessage only handles messages whose "type" extra is "ncrew". Their text goes to Unity
 * when the app is in front and a Unity activity exists; otherwise it becomes a system notification
 * with optional sound and a vibration.
 */
package com.tencent.game.devilmaker;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

public class GCMIntentService extends GCMBaseIntentService {
	public GCMIntentService() {
		// The sender ID is read when the service is constructed, so NcrewPushActivity.sendID must
		// hold the real value by then.
		super(NcrewPushActivity.sendID);
		Log.d("##GCMintentService##", NcrewPushActivity.sendID);
	}

	@Override
	public void onRegistered(Context context, String registrationId) {
		UnityPlayer.UnitySendMessage(NcrewPushActivity.gameObjectName,
				"OnRegistered", registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		// The registration id is not passed on; Unity always receives the fixed text
		// "Unregistered".
		UnityPlayer.UnitySendMessage(NcrewPushActivity.gameObjectName,
				"OnUnregistered", "Unregistered");
	}

	@Override
	public void onError(Context context, String errorId) {
		UnityPlayer.UnitySendMessage(NcrewPushActivity.gameObjectName,
				"OnError", errorId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// Calling equals on the constant also handles a missing "type" extra, which is ignored.
		if ("ncrew".equals(intent.getStringExtra("type"))) {
			if (isAppOnForeground(context)) {
				if (UnityPlayer.currentActivity != null) {
					Log.d("STATUS", "is running...");
					UnityPlayer.UnitySendMessage(
							NcrewPushActivity.gameObjectName, "OnMessage",
							intent.getExtras().getString("message"));
				} else {
					Log.d("STATUS", "is pause");
					generateNotification(context, intent.getExtras().getString(
							"message"), intent.getExtras().getString(
							"filelocation"));
				}
			} else {
				Log.d("STATUS", "is pause");
				generateNotification(context, intent.getExtras().getString(
						"message"), intent.getExtras()
						.getString("filelocation"));
			}
		}
	}

	/**
	 * Counts as foreground only when this package's process has foreground importance and
	 * NcrewPushActivity.onPause is false. A foreground process with its activity paused therefore
	 * gets a notification.
	 */
	private boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();

		// No process list means background.
		if (appProcesses == null) {
			return false;
		}
		final String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& appProcess.processName.equals(packageName)) {
				return !NcrewPushActivity.onPause;
			}
		}
		return false;
	}

	public void generateNotification(Context context, String message,
			String filelocation) {
		int icon = context.getApplicationInfo().icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(icon, message, when);
		String title = context.getPackageManager().getApplicationLabel(
				context.getApplicationInfo()).toString();
		// CLEAR_TOP with SINGLE_TOP brings an existing instance of the launch activity forward
		// instead of stacking a new one.
		Intent notificationIntent = getPackageManager()
				.getLaunchIntentForPackage(getPackageName());
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		notification.setLatestEventInfo(context, title, message, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// A null location becomes "", which does not exist, so the default sound is used.
		File f = new File(filelocation == null ? "" : filelocation);

		// Use the given sound file if present, otherwise the default sound
		if (f.exists()) {
			Log.i("fileexists", "file path:" + filelocation);
			notification.sound = Uri.parse(filelocation);
		} else {
			Log.i("fileexists", "file path not exists:" + filelocation);
			notification.defaults |= Notification.DEFAULT_SOUND;
		}

		// The fixed id 0 makes each new notification replace the previous one.
		notificationManager.notify(0, notification);

		// Vibrates once more on top of DEFAULT_VIBRATE, which needs the VIBRATE permission.
		Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrate for 500 milliseconds
		v.vibrate(500);
	}
}
