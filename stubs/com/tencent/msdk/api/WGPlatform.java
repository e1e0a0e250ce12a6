// Stand-in for the QQ/WeChat sign-in and share SDK (a service that is not served). It keeps its
// state in statics and answers through the observer at once, on the caller's thread:
// - a login to QQ or WeChat always succeeds, with a made-up open_id and token (QQ type 2,
//   WeChat type 3); logging in to no platform fails;
// - shares are reported as sent, unless the photo to share is missing;
// - an intent carrying the extra WAKEUP_PLATFORM (an int, 1 WeChat or 2 QQ), with
//   WAKEUP_MEDIA_TAG_NAME and WAKEUP_OPEN_ID, is a platform waking the game up;
// - the channel is the application meta-data CHANNEL of the manifest.
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.msdk.consts.EPlatform;

import java.io.File;
import java.util.UUID;

public class WGPlatform {
	public static final String WAKEUP_PLATFORM = "wakeup_platform";
	public static final String WAKEUP_MEDIA_TAG_NAME = "wakeup_media_tag_name";
	public static final String WAKEUP_OPEN_ID = "wakeup_open_id";
	public static final String CHANNEL = "CHANNEL";
	private static final String TAG = "WGPlatform";
	private static final long TOKEN_LIFETIME_SECONDS = 7200;

	private static WGPlatformObserver observer;
	private static Activity activity;
	private static MsdkBaseInfo baseInfo;
	private static int permission;
	private static LoginRet login;

	public static void WGSetObserver(WGPlatformObserver newObserver) {
		observer = newObserver;
	}

	public static void Initialized(Activity newActivity, MsdkBaseInfo info) {
		activity = newActivity;
		baseInfo = info;
	}

	public static void WGSetPermisson(int newPermission) {
		permission = newPermission;
	}

	public static String WGGetVersion() {
		return "stand-in 1.0";
	}

	public static void onResume() {
		Log.d(TAG, "onResume");
	}

	public static void onDestroy() {
		Log.d(TAG, "onDestroy");
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	public static void handleCallback(Intent intent) {
		if (intent == null || !intent.hasExtra(WAKEUP_PLATFORM)) {
			return;
		}
		WakeupRet ret = new WakeupRet();
		ret.flag = 0;
		ret.platform = intent.getIntExtra(WAKEUP_PLATFORM, 0);
		ret.media_tag_name = intent.getStringExtra(WAKEUP_MEDIA_TAG_NAME);
		ret.open_id = intent.getStringExtra(WAKEUP_OPEN_ID);
		observer.OnWakeupNotify(ret);
	}

	public static void WGLogin(EPlatform platform) {
		LoginRet ret = new LoginRet();
		ret.platform = platform.value();
		if (platform == EPlatform.NONE) {
			ret.flag = 1;
			ret.desc = "no platform to log in to";
			observer.OnLoginNotify(ret);
			return;
		}
		ret.flag = 0;
		ret.open_id = newValue();
		ret.pf = "desktop_m_" + platform.name().toLowerCase();
		ret.pf_key = newValue();
		ret.token.add(new TokenRet(platform == EPlatform.QQ ? 2 : 3, newValue(), expiration()));
		login = ret;
		observer.OnLoginNotify(copy(login, new LoginRet()));
	}

	public static void WGLogout() {
		login = null;
	}

	public static void WGRefreshWXToken() {
		LoginRet ret = new LoginRet();
		if (login == null || login.platform != EPlatform.WEIXIN.value()) {
			ret.flag = 1;
			ret.desc = "no WeChat login to refresh";
			ret.platform = EPlatform.WEIXIN.value();
		} else {
			for (TokenRet token : login.token) {
				if (token.type == 3) {
					token.value = newValue();
					token.expiration = expiration();
				}
			}
			copy(login, ret);
		}
		observer.OnLoginNotify(ret);
	}

	/** Copies the stored login into ret and gives its platform; with none, a non-zero flag and 0. */
	public static int WGGetLoginRecord(LoginRet ret) {
		if (login == null) {
			ret.flag = 1;
			ret.desc = "no login record";
			return 0;
		}
		copy(login, ret);
		return login.platform;
	}

	public static String WGGetChannelId() {
		try {
			Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			return meta == null ? "" : String.valueOf(meta.get(CHANNEL));
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean WGIsPlatformInstalled(EPlatform platform) {
		String app = platform == EPlatform.QQ ? "com.tencent.mobileqq"
				: platform == EPlatform.WEIXIN ? "com.tencent.mm" : null;
		if (app == null) {
			return false;
		}
		try {
			activity.getPackageManager().getPackageInfo(app, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static void WGSendToQQ(int scene, String title, String desc, String url, String imgUrl, int imgUrlLen) {
		share(EPlatform.QQ, null);
	}

	public static void WGSendToQQWithPhoto(int scene, String imgPath) {
		share(EPlatform.QQ, new File(imgPath).isFile() ? null : "no image file at " + imgPath);
	}

	public static void WGSendToWeixin(int scene, String title, String desc, String url, String mediaTagName,
			byte[] thumbData, int thumbDataLen) {
		share(EPlatform.WEIXIN, null);
	}

	public static void WGSendToWeixinWithPhoto(int scene, String mediaTagName, byte[] imgData, int imgDataLen) {
		share(EPlatform.WEIXIN, imgDataLen > 0 ? null : "no image data");
	}

	private static void share(EPlatform platform, String error) {
		ShareRet ret = new ShareRet();
		ret.platform = platform.value();
		ret.flag = error == null ? 0 : 1;
		ret.desc = error == null ? "" : error;
		observer.OnShareNotify(ret);
	}

	private static LoginRet copy(LoginRet from, LoginRet to) {
		to.flag = from.flag;
		to.desc = from.desc;
		to.platform = from.platform;
		to.open_id = from.open_id;
		to.user_id = from.user_id;
		to.pf = from.pf;
		to.pf_key = from.pf_key;
		to.token.clear();
		for (TokenRet token : from.token) {
			to.token.add(new TokenRet(token.type, token.value, token.expiration));
		}
		return to;
	}

	private static String newValue() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static long expiration() {
		return System.currentTimeMillis() / 1000 + TOKEN_LIFETIME_SECONDS;
	}
}
