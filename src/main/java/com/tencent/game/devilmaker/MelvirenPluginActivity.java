package com.tencent.game.devilmaker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.melviren.palmplesdk.dialog.MelvirenWebViewDialog;
import com.pay.AndroidPay;
import com.pay.api.APPayGameService;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity MelvirenSDK Plugin Activity.<br/>
 * Tencent MSDK Interface<br/>
 */
public class MelvirenPluginActivity extends UnityPlayerActivity {
	/**
	 * Holds UnityPlayer.currentActivity from onCreate. Every static entry point dereferences it,
	 * so none may be called before onCreate has run.
	 */
	private static final String TAG 		= "Melviren PluginActivity";
	private static Activity instance		= null;
	/**
	 * Cleared by melvirenInitialize before posting its UI-thread work and set by that work when it
	 * finishes; the calling thread polls it.
	 */
	private static boolean bTerminal		= false;
	private static long createTime 			= 0;
	
	/**
	 * Set by melvirenInitialize even when the wait times out, so true does not prove the UI-thread
	 * setup has finished.
	 */
	private static boolean bInitialize		= false;
	
	/**
	 * Unity object that receives every callback message; melvirenInitialize builds the callback
	 * with this name.
	 */
	private static String targetObjectName	= "ReceiverObject";
	
	private static WGPlatformCallback callback;
	/**
	 * Pushed to AndroidPay right away by melvirenSetBillEnvironment and again during
	 * initialization, so a value set before melvirenInitialize is kept.
	 */
	private static String billing_env		= "release";		// develop or release
	
	// Handler setting
	private static Handler hLogout = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Logger.d(TAG, "[logout.handleMessage]");
			WGPlatform.WGLogout();
			Logger.d(TAG, "[logout] end");
		}
	};	// hLogout
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate called.");
        super.onCreate(savedInstanceState);
        instance = UnityPlayer.currentActivity;
        Log.d(TAG, "end of onCreate called.");
	}
	
	
    @Override
    protected void onNewIntent(Intent intent) {
    	
    	Log.d(TAG, "[onNewIntent] create time:" + createTime);
        super.onNewIntent(intent);
        
        // The observer and base info are only set in melvirenInitialize, so intents arriving before
        // that are not passed to WGPlatform.
        if (null != intent && bInitialize) {
        	Log.d(TAG, "[onNewIntent] called WGPlatform.handleCallback");
        	
        	WGPlatform.handleCallback(intent);
        }
    }
	
	
	@Override
	protected void onResume() {
		Logger.d(TAG, "[onResume]");
		super.onResume();
		WGPlatform.onResume();
	}// end onResume


	@Override
	protected void onDestroy() {
		Logger.d(TAG, "[onDestory]");
		super.onDestroy();
		WGPlatform.onDestroy();
		AndroidPay.Destory();
	}// end onDestroy
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("WeGame MainActivity onActivityResult", "onActivityResult");
		WGPlatform.onActivityResult(requestCode, resultCode, data);
	}
	
	///////////////////////////////////////////////////////////////////////////////////////
	// 
	// C# Interface
	//
	///////////////////////////////////////////////////////////////////////////////////////

	
	/////////////////////////////////////////////////////////////////////////////////////
	//
	// Melviren System
	//
	/////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 로깅중인지 설정을 반환한다.
	 * @return
	 */
	public static boolean melvirenIsLogging() {				
		return Logger.SHOW_LOG;
	}

	/**
	 * 로그를 설정한다.
	 * @param bLogging
	 */
	public static void melvirenSetLogging(boolean bLogging) {
		
		Logger.SHOW_LOG = bLogging;
		// Keeps payment logging in step with Logger.
		AndroidPay.setLogEnable(bLogging);
	}
	
	/**
	 * 결제 환경을 설정한다.
	 * @param env
	 */
	public static void melvirenSetBillEnvironment(String env) {
		
		billing_env = env;
		AndroidPay.setEnv(billing_env);
	}

	/**
	 * MSDK 초기화
	 */
	public static void melvirenInitialize(final String objectName) {
		
		Logger.d(TAG, "[melvirenInitialize]");
		targetObjectName = objectName;
		
		// Reset before posting so the wait below waits for this run, not an earlier one.
		bTerminal = false;
		
		// Posted work runs later on the UI thread. If this method is itself called on the UI
		// thread, the runnable cannot run until it returns, so the loop waits the full time and
		// returns before setup is done.
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				Logger.d(TAG, "[melvirenInitialize.run]");
				
				MsdkBaseInfo baseInfo = new MsdkBaseInfo();
				baseInfo.qqAppId = "YOUR_QQ_APP_ID";
				baseInfo.qqAppKey = "YOUR_QQ_APP_KEY";
				baseInfo.wxAppId = "YOUR_WX_APP_ID";
				baseInfo.wxAppKey = "YOUR_WX_APP_KEY";
				
				baseInfo.offerId = "YOUR_OFFER_ID";
				
				// 유니티 콜백 객체명을 설정한다.
				callback = new WGPlatformCallback(targetObjectName);
				// The observer must be registered before Initialized and handleCallback so that
				// results for the launch intent reach Unity.
				WGPlatform.WGSetObserver(callback);
				WGPlatform.Initialized(instance, baseInfo);
				WGPlatform.handleCallback(instance.getIntent());
				
				// 권한 비트마스크 (0xFFFFFF)
				WGPlatform.WGSetPermisson(0xFFFFFF);
				Logger.d("WeGame Version", WGPlatform.WGGetVersion());
		
				
				createTime = System.currentTimeMillis();
				Logger.d("WeGame MainActivity ", "" + createTime);
				
				
				/* 결제 세팅 */
				// 결제 관련 초기화 코드 입니다. Activity Context 를 전달합니다.
				AndroidPay.Initialize(instance);
				
				// 결제 offerId 를 설정합니다.
				AndroidPay.setOfferId("YOUR_OFFER_ID");
				
				// 결제 환경(develop 또는 release)을 설정합니다.
				AndroidPay.setEnv(billing_env);
				
				// 개발디버깅용 로그 보기 여부 설정
				AndroidPay.setLogEnable(Logger.SHOW_LOG);

				// 결제 콜백 객체를 설정합니다.
				APPayGameService.SetDelegate(callback);

				
				/* 결제 세팅 끝 */
				
				bTerminal = true;
				Logger.d(TAG, "[melvirenInitialize.run] END");
				
			}
		});
		
		// UI 스레드의 초기화를 최대 5초간 기다린다.
		int waitSeconds = 0;
		// Sleeps 1 s per pass and breaks once waitSeconds reaches 5, so it waits about 5 s at most.
		// An interrupt skips the increment, so that pass does not count.
		while (!bTerminal) {
			
			try {
				Thread.sleep(1000);
				waitSeconds++;
				Logger.d(TAG, "[melvirenInitialize] wait for initialized.");
				
				if (4 >= waitSeconds) continue;
				Logger.d(TAG, "[melvirenInitialize] exit wait routine.(" + waitSeconds + ")");
				break;
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// Also reached after a timeout.
		bInitialize = true;
		
		Logger.d(TAG, "[melvirenInitialize] END");
	}

	
	/**
	 * 초기화 여부를 반환한다.
	 * @return
	 */
	public static boolean melvirenIsInitialize() {
		
		return bInitialize;
	}
	
	
	/**
	 * 플랫폼 로그인
	 */
	public static void melvirenLogin(int platform) {
		
		Logger.d(TAG, "[melvirenLogin]");
		
		final EPlatform ePlatform = EPlatform.getEnum(platform);
		
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				Logger.d(TAG, "[melvirenLogin.run]");

				// The login result arrives asynchronously through
				// WGPlatformCallback.OnLoginNotify.
				WGPlatform.WGLogin(ePlatform);
				
				Logger.d(TAG, "[melvirenLogin.run] end");
			}
		});
		
		
		Logger.d(TAG, "[melvirenLogin] end");
	}
	
	// logout
	public static void melvirenLogout() {

		Logger.e(TAG, "[melvirenLogout]");
		
		// The handler ignores the message contents; an empty message only triggers the logout.
		Message msg = new Message();
		hLogout .sendMessage(msg);
		
		
		Logger.e(TAG, "[melvirenLogout] END");
		
	}

	// 위챗 토큰을 갱신합니다.
	public static void melvirenRefreshWXToken() {
		WGPlatform.WGRefreshWXToken();
	}
	
	
	// 로그인 정보를 JSON 문자열로 반환합니다.
	public static String melvirenGetLoginRecord() {
		
		Logger.d(TAG, "[melvirenGetLoginRecord]");
		
		LoginRet ret = new LoginRet();
		// The return value is not used here; the record is read from ret.
		WGPlatform.WGGetLoginRecord(ret);
		
		JSONObject jsonRootObj	= new JSONObject();
		JSONArray jsonArray		= new JSONArray();
		try {
        	Logger.d(TAG, "[melvirenGetLoginRecord] start make json string.");
			
        	// Same MsgID and fields as OnLoginNotify, so Unity can parse both the same way.
        	jsonRootObj.put("MsgID",		1);
        	jsonRootObj.put("flag",			ret.flag);
        	jsonRootObj.put("desc",			ret.desc);
        	jsonRootObj.put("platform",		ret.platform);
        	jsonRootObj.put("open_id",		ret.open_id);
        	jsonRootObj.put("user_id",		ret.user_id);
        	jsonRootObj.put("pf",			ret.pf);
        	jsonRootObj.put("pf_key",		ret.pf_key);
        	
        	
        	for(TokenRet tr: ret.token) {
				JSONObject token	= new JSONObject();
				token.put("type",			tr.type);
				token.put("value",			tr.value);
				token.put("expiration",		tr.expiration);
				jsonArray.put(token);
			}
        	
        	jsonRootObj.put("token",	jsonArray);
        	
        	
		
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.d(TAG, "[melvirenGetLoginRecord] occured to json exception.");
		}
		
		Logger.d(TAG, "[melvirenGetLoginRecord] END");
		Logger.d(TAG, "[melvirenGetLoginRecord] json string: " + jsonRootObj.toString());
		
		return jsonRootObj.toString();
	}
	
	
	// ChannelID를 반환합니다.
		public static String melvirenGetChannelID() {
			return WGPlatform.WGGetChannelId();
		}
	
	
	/**
	 * 통신사 이름을 반환합니다.
	 * @return	String 통신사명
	 */
	public static String melvirenGetCarrierName() {
        TelephonyManager tm = (TelephonyManager)instance.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
	}	// end melvirenGetCarrierName
	

	
	/**
	 * 어플리케이션 버전을 반환합니다.
	 * @return	String 버전명
	 */
	public static String melvirenGetAppVersion() {
	    PackageInfo i;
	    // Stays "" when the package lookup fails.
	    String retString = "";
		try {
			i = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
			retString = i.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    
		return retString;
	}	// end melvirenGetAppVersion
	
	/**
	 * MAC 어드레스를 반환합니다.
	 * @return	String MAC 어드레스
	 */
	public static String melvirenGetMacAddress() {
        WifiManager manager = (WifiManager)instance.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = manager.getConnectionInfo();
    	return info.getMacAddress();
	}	// end melvirenGetMacAddress
	
	public static int melvirenGetNetworkType() {
		Logger.d(TAG, "melvirenGetNetworkType");
		// Android network types are collapsed to 1 (WIFI), 2 (MOBILE) or 0 (none or anything
		// else).
		int returnType = 0;	// 1: WIFI, 2: MOBILE, 0: None
		ConnectivityManager cm = (ConnectivityManager)instance.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		
		if(activeNetwork == null) {
			Logger.e(TAG, "melvirenGetNetworkType - activeNetwork : null");
		}
		else {
			
			returnType = activeNetwork.getType();
			Logger.d(TAG, "melvirenGetNetworkType - returnType: " + returnType);
			
			// WIMAX counts as mobile; other types such as ethernet give 0.
			if(returnType == ConnectivityManager.TYPE_WIFI)
				returnType = 1;
			else if(returnType == ConnectivityManager.TYPE_MOBILE || returnType == ConnectivityManager.TYPE_WIMAX)
				returnType = 2;
			else
				returnType = 0;
		}
		
		return returnType;
	}	// end melvirenGetNetworkType

	/**
	 * Counts entries named cpu0 to cpu9 only. For example, cpu0 to cpu7 gives 8, and cpu10 and up
	 * are not counted. Any exception, such as listFiles returning null for an unreadable
	 * directory, gives 1.
	 */
	public static int melvirenGetNumCores() {
	    try {
	        // Get directory containing CPU info
	        File dir = new File("/sys/devices/system/cpu/");
	        // Filter to only list the devices we care about
	        File[] files = dir.listFiles(new FileFilter() {
	            public boolean accept(File pathname) {
	                return Pattern.matches("cpu[0-9]", pathname.getName());
	            }
	        });
	        // Return the number of cores (virtual CPU devices)
	        return files.length;
	    } catch(Exception e) {
	        return 1;
	    }
	}	// end melvirenGetNumCores
	
	
	/**
	 * Platform 설치 여부 확인
	 * @param platform
	 * @return
	 */
	public static boolean melvirenIsPlatformInstalled(int platform) {
		
		EPlatform ePlatform = EPlatform.getEnum(platform);
		return WGPlatform.WGIsPlatformInstalled(ePlatform);
	}	// end melvirenIsPlatformInstalled

	
	/**
	 * WebDialog 출력
	 * @param url
	 */
	public static void melvirenOpenWebDialogFullscreen(final String url) {	// Fullsreen mode
		
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Logger.d(TAG, "[melvirenOpenWebDialog.run] URL: " + url);
				
				MelvirenWebViewDialog dialog = new MelvirenWebViewDialog(instance, url);
				dialog.show();
				
				Logger.d(TAG, "[melvirenOpenWebDialog.run] END");
			}
		});
	}	// end melvirenOpenWebDialogFullscreen

	/**
	 * WebDialog 출력
	 * @param url
	 * @param noticeCode
	 */
	public static void melvirenOpenWebDialog(final String url, final int noticeCode) {	// Dialog mode
		
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Logger.d(TAG, "[melvirenOpenWebDialog.run] URL: " + url + ", code: " + noticeCode);
				
				MelvirenWebViewDialog dialog = new MelvirenWebViewDialog(instance, url, noticeCode);
				dialog.show();
				
				Logger.d(TAG, "[melvirenOpenWebDialog.run] END");
			}
		});
	}	// end melvirenOpenWebDialog

	/**
	 * QQ 메시지 전송
	 * @param scene
	 * @param title
	 * @param desc
	 * @param url
	 * @param imgUrl
	 */
	public static void melvirenSendToQQ(int scene, String title, String desc, String url, String imgUrl) {
		
		Logger.d(TAG, "MelvirenSendToQQ - scene: " + scene + "title:" + title + "desc: " + desc + "url: " + url + "imgUrl: " + imgUrl);
		
		// The last argument is the character count of imgUrl, so imgUrl must not be null.
		WGPlatform.WGSendToQQ(scene, title, desc, url, imgUrl, imgUrl.length());
	}	// end melvirenSendToQQ
	
	/**
	 * QQ 사진 전송
	 * @param scene
	 * @param imgPath
	 */
	public static void melvirenSendToQQWithPhoto(int scene, String imgPath) {

		Logger.d(TAG, "melvirenSendToQQWithPhoto - scene: " + scene + "imgPath: " + imgPath);
		
		WGPlatform.WGSendToQQWithPhoto(scene, imgPath);
		
	}	// end melvirenSendToQQWithPhoto

	/**
	 * 위챗 메시지 전송
	 * @param scene
	 * @param title
	 * @param desc
	 * @param url
	 * @param mediaTagName
	 * @param imagePath
	 */
	public static void melvirenSendToWeixin(int scene, String title, String desc, String url, String mediaTagName, String imagePath) {
		
	    Bitmap _bmp = null;
	    // An empty path skips decoding. decodeFile also gives null for a file it cannot decode.
	    if(imagePath.length() > 0) {
	    	_bmp = BitmapFactory.decodeFile(imagePath);
	    }
	    byte[] thumbData = Util.bmpToByteArray(_bmp, true);	// thumbData에 썸네일 파일 byte[]
	    // No bitmap gives no bytes; the message then goes without a thumbnail.
	    if (null == thumbData) {
	    	thumbData = new byte[0];
	    }
	    
		Logger.d(TAG, "WGPlatform.WGSendToWeixin(" + scene + 
									 ", " + title + 
									 ", " + desc + 
									 ", " + url + 
									 ", " + mediaTagName + 
									 ", thumbData, " + thumbData.length + ");");
		
		WGPlatform.WGSendToWeixin(scene, title, desc, url, mediaTagName, thumbData, thumbData.length);
	}	// end melvirenSendToWeixin

	/**
	 * 위챗 사진 전송
	 * @param scene
	 * @param mediaTagName
	 * @param imagePath
	 */
	public static void melvirenSendToWeixinWithPhoto(int scene, String mediaTagName, String imagePath) {
	    
	    Bitmap _bmp = null;
		if(imagePath.length() > 0) {
	    	_bmp = BitmapFactory.decodeFile(imagePath);
	    }
	    byte[] imgData = Util.bmpToByteArray(_bmp, true);
	    
	    // When no image bytes are produced, nothing is sent and no callback reaches Unity.
	    if (null == imgData) {
	    	Logger.d(TAG, "melvirenSendToWeixinWithPhoto - imgData is null.");
	    	return;
	    }
	    
	    WGPlatform.WGSendToWeixinWithPhoto(scene, mediaTagName, imgData, imgData.length);
	}	// end melvirenSendToWeixinWithPhoto

	
	/**
	 * 결제
	 * @param zoneID
	 */
	public static void melvirenPay(final String zoneID, final String pf, final String pfKey) {
		
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				LoginRet ret = new LoginRet();
				// flag 0 means a stored login exists. The returned platform value selects which
				// token is used below.
				int platform = WGPlatform.WGGetLoginRecord(ret);
				
				if(ret.flag == 0) {
					
					
					String userId 		= ret.open_id;		// 사용자 OpenID
					String userKey 		= "";				// 사용자 AccessToken
					String sessionId 	= "";				// openid(qq) 또는 hy_gameid(wex)
					String sessionType 	= "";				// kp_actoken(qq) 또는 wc_actoken(wex)
					// The first matching token wins. If none matches, userKey, sessionId and
					// sessionType stay empty.
					for(TokenRet tr: ret.token) {
						
						if(2 == platform && 2 == tr.type) {
							
							sessionId			= "openid";
							sessionType			= "kp_actoken";
							userKey				= tr.value;
							break;
						}	// qq
						else if(1 == platform && 3 == tr.type) {
							
							sessionId			= "hy_gameid";
							sessionType			= "wc_actoken";
							userKey				= tr.value;
							break;
						}	// wex
					}

					String acctType 	= "common";		// 현재는 common값을 전달
					// getIdentifier returns 0 when the drawable does not exist.
					int resId 			= instance.getResources().getIdentifier("chn_48_gold", "drawable", instance.getPackageName());	// 재화 아이콘으로 사용할 이미지
					
					
					Logger.d(TAG, "*********************************");
					Logger.d(TAG, "userId:" + userId);
					// Secret values are masked in the log; only whether they are present is shown.
					Logger.d(TAG, "userKey:" + (userKey.length() > 0 ? "***" : ""));
					Logger.d(TAG, "sessionId:" + sessionId);
					Logger.d(TAG, "sessionType:" + sessionType);
					Logger.d(TAG, "pf:" + pf);
					Logger.d(TAG, "pfKey:" + (pfKey != null && pfKey.length() > 0 ? "***" : pfKey));
					Logger.d(TAG, "zoneID:" + zoneID);
					Logger.d(TAG, "acctType:" + acctType);
					Logger.d(TAG, "resId:" + resId);
					Logger.d(TAG, "*********************************");
					
					// The delegate is set again before each purchase screen so results go to the
					// current callback.
					APPayGameService.SetDelegate(callback);
					APPayGameService.LaunchSaveCurrencyView(
						userId, userKey, sessionId, sessionType, zoneID, pf, pfKey, acctType, resId
					);
				}
				else {

					Logger.e(TAG, "Need Login. msg:" + ret.desc);
					// Unity receives MsgID 4 with resultCode 10004 instead of a purchase screen.
					callback.PayGameNeedLogin();
				}
			}
		});
		
		
		
	}

	
}	// end MelvirenPluginActivity
