/*
 * Drives the push service GCMIntentService through GameHost.runPushService with registration and
 * receive intents, then checks what reached "PushObject" and which notifications were posted. The
 * static NcrewPushActivity.onPause flag decides where a received message goes: to the game as
 * OnMessage when false, or into a notification when true. setup resets that flag and the object
 * name because both are static and would otherwise carry over between tests.
 */
package com.tencent.game.devilmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	@Before
	public void launch() {
		Robolectric.buildActivity(MelvirenPluginActivity.class).setup();
		NcrewPushActivity.gameObjectName = "PushObject";
		NcrewPushActivity.onPause = false;
		GameHost.clear();
	}

	private static Intent message(String type, String text, String sound) {
		// The receive intent's extras: "type" chooses whether the message is handled, "message" is
		// the text and "filelocation" is the notification sound file.
		return new Intent(RECEIVE).putExtra("type", type).putExtra("message", text).putExtra("filelocation", sound);
	}

	private static List<Notification> notifications() {
		Context context = RuntimeEnvironment.getApplication();
		// Tests read get(0) and expect to find the most recent message there.
		return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	@Test
	public void registrationGivesANewIdThenTheStoredOne() {
		NcrewPushActivity.gcmRegistrar();
		Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The first registration starts a service whose run reports OnRegistered with a new id.
		GameHost.runPushService(answer);
		String registered = GameHost.lastMessage();
		assertTrue(registered.startsWith("PushObject.OnRegistered "));

		GameHost.clear();
		NcrewPushActivity.gcmRegistrar();
		// The second call starts no service and repeats the same reply, so the id has been stored.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertEquals(registered, GameHost.lastMessage());
	}

	@Test
	public void pushEventsReachTheGame() {
		GameHost.runPushService(new Intent(REGISTRATION).putExtra("unregistered", "sender"));
		GameHost.runPushService(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		GameHost.runPushService(message("ncrew", "hello", ""));

		// An "unregistered" extra gives OnUnregistered, an "error" extra passes its code to
		// OnError, and a message received while not paused goes to OnMessage.
		assertEquals(List.of("PushObject.OnUnregistered Unregistered", "PushObject.OnError SERVICE_NOT_AVAILABLE",
				"PushObject.OnMessage hello"), GameHost.messages());
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void backgroundMessagesBecomeNotifications() throws Exception {
		File sound = File.createTempFile("push", ".ogg");
		// While paused, the message becomes a notification with its file as the sound, default
		// sound off, auto-cancel on, a 500 ms vibration and a tap that opens
		// MelvirenPluginActivity.
		NcrewPushActivity.onPause = true;
		GCMIntentService service = GameHost.runPushService(message("ncrew", "with sound", sound.getPath()));
		Notification withSound = notifications().get(0);
		assertEquals("Melviren", shadowOf(withSound).getContentTitle());
		assertEquals("with sound", shadowOf(withSound).getContentText());
		assertEquals(sound.getPath(), withSound.sound.toString());
		assertEquals(0, withSound.defaults & Notification.DEFAULT_SOUND);
		assertNotEquals(0, withSound.flags & Notification.FLAG_AUTO_CANCEL);
		assertEquals(500, shadowOf((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
		Intent tap = shadowOf(withSound.contentIntent).getSavedIntent();
		assertEquals(MelvirenPluginActivity.class.getName(), tap.getComponent().getClassName());

		NcrewPushActivity.onPause = false;
		// Not paused but with no current activity, a message still becomes a notification; a sound
		// file that does not exist falls back to the default sound.
		UnityPlayer.currentActivity = null;
		GameHost.runPushService(message("ncrew", "no sound", sound.getPath() + ".missing"));
		Notification withoutSound = notifications().get(0);
		assertEquals("no sound", shadowOf(withoutSound).getContentText());
		assertNotEquals(0, withoutSound.defaults & Notification.DEFAULT_SOUND);

		NcrewPushActivity.onPause = true;
		// Without a "filelocation" extra the default sound is used.
		GameHost.runPushService(new Intent(RECEIVE).putExtra("type", "ncrew").putExtra("message", "no location"));
		assertEquals("no location", shadowOf(notifications().get(0)).getContentText());
		assertNotEquals(0, notifications().get(0).defaults & Notification.DEFAULT_SOUND);

		// A type other than "ncrew", or no type, is ignored: nothing is posted and nothing reaches
		// the game.
		GameHost.runPushService(message("other", "ignored", ""));
		GameHost.runPushService(new Intent(RECEIVE).putExtra("message", "untyped"));
		assertEquals("no location", shadowOf(notifications().get(0)).getContentText());
		assertTrue(GameHost.messages().isEmpty());
		sound.delete();
	}

	@Test
	public void higherVersion3dot1ReadsMajorAndMinor() {
		// Pairs of release string and expected result; "4.4" and "4.0.3" are true, while "3.0" and
		// "2.3.7" are false, and so are strings with no minor part such as "5" and "15".
		String[][] releases = { { "5", "false" }, { "15", "false" }, { "3.0", "false" }, { "4.4", "true" },
				{ "2.3.7", "false" }, { "4.0.3", "true" } };
		for (String[] release : releases) {
			ShadowBuild.setVersionRelease(release[0]);
			assertEquals(release[0], Boolean.parseBoolean(release[1]), CommonUtilities.higherVersion3dot1());
		}
	}
}
