/*
 * Tests the static bridge methods that the game calls on MelvirenPluginActivity. Each test logs
 * out, resets the static initialize flag, launches the activity with a wakeup intent (platform 2,
 * tag "launch_tag", open id "friend") and clears the log. Results are read in three ways: return
 * values, JSON messages logged for "ReceiverObject.melviren_listener", and static fields on
 * AndroidPay, APPayGameService and the "WGPlatform" log tag. Calls that report to the game need
 * initialize() first, since it sets the receiving object's name.
 */
package com.tencent.game.devilmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.pay.AndroidPay;
import com.pay.api.APPayGameService;
import com.tencent.msdk.api.WGPlatform;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MelvirenPluginActivityTest {
	/**
	 * Listener lines are the object name, the method and a space, followed by a JSON body.
	 */
	private static final String LISTENER = "ReceiverObject.melviren_listener ";

	private ActivityController<MelvirenPluginActivity> controller;
	private MelvirenPluginActivity activity;

	@Before
	public void launch() {
		// Static state outlives a test: start each one logged out and not initialized.
		WGPlatform.WGLogout();
		// bInitialize is static, so without this reset a previous test's initialize would carry
		// over.
		ReflectionHelpers.setStaticField(MelvirenPluginActivity.class, "bInitialize", false);
		// The launch intent matters to wakeupReachesTheGameOnlyAfterInitialize, which expects it
		// to be reported at initialize.
		controller = Robolectric.buildActivity(MelvirenPluginActivity.class, wakeup(2, "launch_tag")).setup();
		activity = controller.get();
		// Drops what setup logged, including the first onResume, so platformCalls() starts empty.
		GameHost.clear();
	}

	private static Intent wakeup(int platform, String mediaTag) {
		return new Intent(Intent.ACTION_MAIN).putExtra(WGPlatform.WAKEUP_PLATFORM, platform)
				.putExtra(WGPlatform.WAKEUP_MEDIA_TAG_NAME, mediaTag).putExtra(WGPlatform.WAKEUP_OPEN_ID, "friend");
	}

	/** Every melviren_listener message that reached the game, as JSON. */
	private static List<JSONObject> listened() throws Exception {
		List<JSONObject> messages = new ArrayList<JSONObject>();
		for (String line : GameHost.messages()) {
			// Lines for other objects or methods are skipped; a body that is not JSON throws.
			if (line.startsWith(LISTENER)) messages.add(new JSONObject(line.substring(LISTENER.length())));
		}
		return messages;
	}

	private static JSONObject lastListened() throws Exception {
		List<JSONObject> messages = listened();
		// Throws when nothing has been listened, so tests only call this after a call that sends a
		// message.
		return messages.get(messages.size() - 1);
	}

	private void initialize() {
		MelvirenPluginActivity.melvirenInitialize("ReceiverObject");
		// Clears the initialize message so that lastListened() reflects the call under test.
		GameHost.clear();
	}

	private static List<String> platformCalls() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WGPlatform")) calls.add(item.msg);
		return calls;
	}

	@Test
	public void launchAndLifecycleAreHandedToTheSdks() {
		initialize();
		// initialize hands the activity to the payment side, and destroy clears it again.
		assertSame(activity, AndroidPay.context);

		// Pause and stop leave no WGPlatform entry; only the resume, the activity result and
		// destroy are expected.
		controller.pause().resume();
		activity.onActivityResult(7, 1, null);
		controller.pause().stop().destroy();

		assertEquals(List.of("onResume", "onActivityResult 7 1", "onDestroy"), platformCalls());
		assertNull(AndroidPay.context);
	}

	@Test
	public void loggingSwitchDrivesLoggerAndPaymentLog() {
		MelvirenPluginActivity.melvirenSetLogging(true);
		assertTrue(MelvirenPluginActivity.melvirenIsLogging());
		assertTrue(AndroidPay.logEnable);
		Logger.d("switch", "shown");

		MelvirenPluginActivity.melvirenSetLogging(false);
		assertFalse(MelvirenPluginActivity.melvirenIsLogging());
		assertFalse(AndroidPay.logEnable);
		Logger.d("switch", "hidden");

		// Logger.d writes only while logging is on, so only "shown" is logged.
		assertEquals(1, ShadowLog.getLogsForTag("switch").size());
		assertEquals("shown", ShadowLog.getLogsForTag("switch").get(0).msg);
	}

	@Test
	public void billEnvironmentReachesPaymentNowAndAtInitialize() {
		// Setting the environment before initialize goes straight to AndroidPay.
		MelvirenPluginActivity.melvirenSetBillEnvironment("develop");
		assertEquals("develop", AndroidPay.env);

		AndroidPay.setEnv("changed elsewhere");
		// initialize applies the stored environment again, overwriting the change made elsewhere.
		initialize();
		assertEquals("develop", AndroidPay.env);
		// AndroidPay.env is static and outlives the test, so it is left at "release".
		MelvirenPluginActivity.melvirenSetBillEnvironment("release");
	}

	@Test
	public void initializeSetsUpSignInAndPayment() throws Exception {
		// The receiving object is whatever name initialize gets, not only "ReceiverObject".
		MelvirenPluginActivity.melvirenInitialize("GameObject");
		assertTrue(MelvirenPluginActivity.melvirenIsInitialize());
		assertEquals("YOUR_OFFER_ID", AndroidPay.offerId);
		assertTrue(GameHost.lastMessage().startsWith("GameObject.melviren_listener "));
	}

	@Test
	public void loginReportsFieldsAndTokensPerPlatform() throws Exception {
		initialize();
		MelvirenPluginActivity.melvirenLogin(2);
		JSONObject qq = lastListened();
		// MsgID 1 is the login message; a flag of 0 marks success.
		assertEquals(1, qq.getInt("MsgID"));
		assertEquals(0, qq.getInt("flag"));
		assertEquals(2, qq.getInt("platform"));
		assertFalse(qq.getString("open_id").isEmpty());
		// Platform 2 reports a token of type 2, while platform 1 below reports type 3.
		assertEquals(2, qq.getJSONArray("token").getJSONObject(0).getInt("type"));

		MelvirenPluginActivity.melvirenLogin(1);
		JSONObject weixin = lastListened();
		assertEquals(1, weixin.getInt("platform"));
		assertEquals(3, weixin.getJSONArray("token").getJSONObject(0).getInt("type"));

		MelvirenPluginActivity.melvirenLogin(0);
		// Platform 0 is not a sign-in platform and reports a nonzero flag.
		assertNotEquals(0, lastListened().getInt("flag"));
	}

	@Test
	public void logoutForgetsTheLogin() throws Exception {
		initialize();
		MelvirenPluginActivity.melvirenLogin(2);
		MelvirenPluginActivity.melvirenLogout();
		// Logout's result is applied through the main looper, so it is idled before reading the
		// record.
		shadowOf(Looper.getMainLooper()).idle();

		assertNotEquals(0, new JSONObject(MelvirenPluginActivity.melvirenGetLoginRecord()).getInt("flag"));
	}

	@Test
	public void weixinTokenRefreshReportsANewToken() throws Exception {
		initialize();
		MelvirenPluginActivity.melvirenRefreshWXToken();
		// Without a Weixin login, the refresh fails with a nonzero flag.
		assertNotEquals(0, lastListened().getInt("flag"));

		MelvirenPluginActivity.melvirenLogin(1);
		String before = lastListened().getJSONArray("token").getJSONObject(0).getString("value");
		MelvirenPluginActivity.melvirenRefreshWXToken();
		JSONObject refreshed = lastListened();
		assertEquals(1, refreshed.getInt("MsgID"));
		assertEquals(0, refreshed.getInt("flag"));
		// A successful refresh is reported as a login message carrying a different token value.
		assertNotEquals(before, refreshed.getJSONArray("token").getJSONObject(0).getString("value"));
	}

	@Test
	public void loginRecordMatchesTheLoginMessage() throws Exception {
		initialize();
		JSONObject none = new JSONObject(MelvirenPluginActivity.melvirenGetLoginRecord());
		// Before any login the record holds a nonzero flag and an empty token array.
		assertNotEquals(0, none.getInt("flag"));
		assertEquals(0, none.getJSONArray("token").length());

		MelvirenPluginActivity.melvirenLogin(2);
		// After a login the record is exactly the string last sent to the game.
		assertEquals(lastListened().toString(), MelvirenPluginActivity.melvirenGetLoginRecord());
	}

	@Test
	public void channelIdIsTheManifests() {
		initialize();
		assertEquals("10000001", MelvirenPluginActivity.melvirenGetChannelID());
	}

	@Test
	public void deviceInfoComesFromAndroid() {
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setNetworkOperatorName("Test Carrier");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:00:00:00:00:01");
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		assertEquals("Test Carrier", MelvirenPluginActivity.melvirenGetCarrierName());
		assertEquals("1.0.0", MelvirenPluginActivity.melvirenGetAppVersion());
		assertEquals("02:00:00:00:00:01", MelvirenPluginActivity.melvirenGetMacAddress());
		assertTrue(MelvirenPluginActivity.melvirenGetNumCores() >= 1);
	}

	@Test
	public void networkTypeIsWifiMobileOrNone() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Pairs of connection type and expected code: Wi-Fi gives 1, mobile and WiMAX give 2,
		// Ethernet gives 0.
		int[][] expected = { { ConnectivityManager.TYPE_WIFI, 1 }, { ConnectivityManager.TYPE_MOBILE, 2 },
				{ ConnectivityManager.TYPE_WIMAX, 2 }, { ConnectivityManager.TYPE_ETHERNET, 0 } };
		for (int[] type : expected) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					type[0], 0, true, NetworkInfo.State.CONNECTED));
			assertEquals(type[1], MelvirenPluginActivity.melvirenGetNetworkType());
		}
		// No active network also gives 0.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(0, MelvirenPluginActivity.melvirenGetNetworkType());
	}

	@Test
	public void platformInstalledAsksThePackageManager() {
		initialize();
		// Platform 2 is true only once the package named below is installed; platforms 1 and 0
		// stay false.
		assertFalse(MelvirenPluginActivity.melvirenIsPlatformInstalled(2));
		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(activity.getPackageManager()).installPackage(qq);

		assertTrue(MelvirenPluginActivity.melvirenIsPlatformInstalled(2));
		assertFalse(MelvirenPluginActivity.melvirenIsPlatformInstalled(1));
		assertFalse(MelvirenPluginActivity.melvirenIsPlatformInstalled(0));
	}

	@Test
	public void sharesReportTheirResult() throws Exception {
		initialize();
		File image = File.createTempFile("share", ".png");
		String missing = image.getPath() + ".missing";

		MelvirenPluginActivity.melvirenSendToQQ(1, "title", "desc", "http://example.test", "");
		MelvirenPluginActivity.melvirenSendToQQWithPhoto(1, image.getPath());
		MelvirenPluginActivity.melvirenSendToQQWithPhoto(1, missing);
		MelvirenPluginActivity.melvirenSendToWeixin(1, "title", "desc", "http://example.test", "tag",
				"src/main/res/drawable/img_noti.png");
		MelvirenPluginActivity.melvirenSendToWeixin(1, "title", "desc", "http://example.test", "tag", "");
		MelvirenPluginActivity.melvirenSendToWeixinWithPhoto(1, "tag", "src/main/res/drawable/img_noti.png");
		MelvirenPluginActivity.melvirenSendToWeixinWithPhoto(1, "tag", "");

		// A photo share without an image sends nothing; a link share goes without a thumbnail.
		int[][] expected = { { 2, 0 }, { 2, 0 }, { 2, 1 }, { 1, 0 }, { 1, 0 }, { 1, 0 } };
		List<JSONObject> shares = listened();
		assertEquals(expected.length, shares.size());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(2, shares.get(i).getInt("MsgID"));
			assertEquals(expected[i][0], shares.get(i).getInt("platform"));
			assertEquals(expected[i][1] != 0, shares.get(i).getInt("flag") != 0);
		}
		image.delete();
	}

	@Test
	public void payLaunchesWithTheLoginsTokenOrAsksForLogin() throws Exception {
		initialize();
		MelvirenPluginActivity.melvirenPay("1", "pf", "key");
		JSONObject needLogin = lastListened();
		assertEquals(4, needLogin.getInt("MsgID"));
		// Paying before any login asks for one with MsgID 4 and result code 10004.
		assertEquals(10004, needLogin.getInt("resultCode"));

		MelvirenPluginActivity.melvirenLogin(2);
		String token = lastListened().getJSONArray("token").getJSONObject(0).getString("value");
		MelvirenPluginActivity.melvirenPay("1", "pf", "key");
		JSONObject answer = lastListened();
		assertEquals(4, answer.getInt("MsgID"));
		assertEquals(APPayGameService.RESULT_NOT_PAID, answer.getInt("resultCode"));
		assertEquals(0, answer.getInt("realSaveNum"));
		assertEquals(11, answer.length());
		// The request carries the login's token in slot 1 and a token kind in slot 3 that depends
		// on the platform: "kp_actoken" after login(2), "wc_actoken" after login(1).
		assertEquals(token, APPayGameService.lastRequest[1]);
		assertEquals("kp_actoken", APPayGameService.lastRequest[3]);

		MelvirenPluginActivity.melvirenLogin(1);
		MelvirenPluginActivity.melvirenPay("1", "pf", "key");
		assertEquals("wc_actoken", APPayGameService.lastRequest[3]);
	}

	@Test
	public void wakeupReachesTheGameOnlyAfterInitialize() throws Exception {
		controller.newIntent(wakeup(1, "before_init"));
		// A wakeup that arrives before initialize is not sent to the game.
		assertTrue(listened().isEmpty());

		MelvirenPluginActivity.melvirenInitialize("ReceiverObject");
		JSONObject atLaunch = lastListened();
		assertEquals(3, atLaunch.getInt("MsgID"));
		assertEquals(2, atLaunch.getInt("platform"));
		// initialize reports the launch intent's wakeup, not the later "before_init" one.
		assertEquals("launch_tag", atLaunch.getString("media_tag_name"));
		assertEquals("friend", atLaunch.getString("open_id"));

		controller.newIntent(wakeup(1, "new_intent"));
		JSONObject later = lastListened();
		// After initialize, each new wakeup intent is reported right away.
		assertEquals(1, later.getInt("platform"));
		assertEquals("new_intent", later.getString("media_tag_name"));
	}
}
