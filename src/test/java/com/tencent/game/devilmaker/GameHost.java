package com.tencent.game.devilmaker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melviren.background_download.AsyncTaskActivity;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's part: what reached the game, GCMIntentService run as Android runs it, and the
 * main thread turning while a patch downloads.
 */
public final class GameHost {
	/** The Unity stand-in's log lines, "object.method message". */
	public static List<String> messages() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
			lines.add(item.msg);
		}
		return lines;
	}

	public static String lastMessage() {
		List<String> lines = messages();
		return lines.isEmpty() ? null : lines.get(lines.size() - 1);
	}

	public static void clear() {
		ShadowLog.clear();
	}

	/** Creates GCMIntentService, hands it the intent and waits until its worker has handled it. */
	public static GCMIntentService runPushService(Intent intent) {
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class, intent).create()
				.startCommand(0, 1).get();
		Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
		shadowOf(worker).idle();
		return service;
	}

	/** Lets the patch download run, with its progress messages, until it is complete or 60 s pass. */
	public static boolean waitForPatch() throws InterruptedException {
		for (int i = 0; i < 6000 && !AsyncTaskActivity.isComplite; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return AsyncTaskActivity.isComplite;
	}
}
