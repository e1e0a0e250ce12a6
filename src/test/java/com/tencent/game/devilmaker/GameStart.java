/*
 * Prints each call with its result, then every message that reached the game since the previous
 * print. Push registration is driven by taking the service intent that gcmRegistrar started and
 * handing it to GameHost.runPushService.
 */
package com.tencent.game.devilmaker;

import static org.robolectric.Shadows.shadowOf;

import com.melviren.background_download.AsyncTaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The start: plays the game's part. Android (Robolectric here) launches MelvirenPluginActivity,
 * then the game's calls are made in order and what reaches the game is printed. With
 * -Dpatch.server=URL (and -Dpatch.dir, -Dpatch.files=a,b) it also downloads a patch into
 * target/patch. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	/**
	 * Count of messages already printed; the log is never cleared in this test, so the index stays
	 * valid.
	 */
	private int printed;

	private void print(String call, Object result) {
		System.out.println("> " + call + (result == null ? "" : " = " + result));
		List<String> messages = GameHost.messages();
		// Prints only the new tail of the message log.
		for (; printed < messages.size(); printed++) {
			System.out.println("  to game: " + messages.get(printed));
		}
	}

	@Test
	public void play() throws Exception {
		Robolectric.buildActivity(MelvirenPluginActivity.class).setup();
		MelvirenPluginActivity.melvirenSetLogging(true);
		print("melvirenSetLogging(true)", MelvirenPluginActivity.melvirenIsLogging());
		MelvirenPluginActivity.melvirenInitialize("ReceiverObject");
		print("melvirenInitialize(ReceiverObject)", MelvirenPluginActivity.melvirenIsInitialize());
		MelvirenPluginActivity.melvirenLogin(2);
		print("melvirenLogin(2)", null);
		print("melvirenGetLoginRecord()", MelvirenPluginActivity.melvirenGetLoginRecord());
		MelvirenPluginActivity.melvirenPay("1", "pf", "pfKey");
		print("melvirenPay(1, pf, pfKey)", null);
		MelvirenPluginActivity.melvirenSendToQQ(1, "title", "desc", "http://example.test", "");
		print("melvirenSendToQQ(...)", null);
		MelvirenPluginActivity.melvirenOpenWebDialog("http://example.test/notice", 1);
		print("melvirenOpenWebDialog(http://example.test/notice, 1) showing", ShadowDialog.getLatestDialog().isShowing());
		print("melvirenGetChannelID()", MelvirenPluginActivity.melvirenGetChannelID());
		print("melvirenGetAppVersion()", MelvirenPluginActivity.melvirenGetAppVersion());
		print("melvirenGetNetworkType()", MelvirenPluginActivity.melvirenGetNetworkType());
		print("melvirenGetNumCores()", MelvirenPluginActivity.melvirenGetNumCores());

		// The object name has to be set before registering so that the replies go to "PushObject".
		NcrewPushActivity.gameObjectName = "PushObject";
		NcrewPushActivity.gcmRegistrar();
		// gcmRegistrar only starts the service; it runs here, and its reply reaches the game
		// through the service's worker.
		GameHost.runPushService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		print("NcrewPushActivity.gcmRegistrar()", null);
		// The second call shows what happens once an id is stored; PushTest expects no new service
		// start and a repeat of the stored reply.
		NcrewPushActivity.gcmRegistrar();
		print("NcrewPushActivity.gcmRegistrar() again", null);

		String server = System.getProperty("patch.server");
		if (server != null) {
			// Files are written under target/patch, relative to the working directory; patch.files
			// is split on commas.
			AsyncTaskActivity.startDownload(server, System.getProperty("patch.dir", ""), "target/patch",
					System.getProperty("patch.files", "").split(","));
			print("AsyncTaskActivity.startDownload(" + server + ", ...) isComplite", GameHost.waitForPatch());
		}
	}
}
