/*
 * Receives login, share and wakeup results through the MSDK observer interface and payment results
 * through the pay service callback, turns each into a JSON object and forwards its text to a Unity
 * object. Each handler fills its object one field at a time inside a try block, and sends the text
 * after the catch, so on a JSONException the fields put before the failure are still sent.
 * MelvirenPluginActivity builds one instance in melvirenInitialize, registers it as both observer
 * and pay delegate, and calls PayGameNeedLogin itself when the login record it reads has a nonzero
 * flag.
 */
package com.tencent.game.devilmaker;

import com.pay.api.APPayResponseInfo;
import com.pay.api.IAPPayGameServiceCallBack;
import com.tencent.msdk.api.CallbackRet;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns each platform and payment result into a JSON string and sends it to the Unity method
 * "melviren_listener". MsgID tells Unity the kind: 1 login, 2 share, 3 wakeup, 4 payment.
 */
public class WGPlatformCallback implements IAPPayGameServiceCallBack, WGPlatformObserver {

	private static final String TAG 	= "Melviren WGPlatformCallback";
	/**
	 * Static, so every instance shares it: the most recent constructor call decides which Unity
	 * object receives all callbacks, including those sent through an earlier instance.
	 */
	private static String target;

	/**
	 * 생성자로 Unity Object name 을 받습니다.
	 * @param targetName
	 */
	public WGPlatformCallback(String targetName) {
		
		target = targetName;
	}

	/**
	 * WeGame Callback
	 */
	@Override
	public void OnLoginNotify(LoginRet ret) {
		
		Logger.d(TAG, "[OnLoginNotify]");
		
		// Logs only the fields common to every result type; the login-specific fields show up in
		// the JSON log further down.
		logCallbackRet(ret);
		JSONObject jsonRootObj	= new JSONObject();
		JSONArray jsonArray		= new JSONArray();
		try {
			jsonRootObj.put("MsgID",			1);
			jsonRootObj.put("flag",				ret.flag);
			jsonRootObj.put("desc",				ret.desc);
			jsonRootObj.put("platform",			ret.platform);
			jsonRootObj.put("open_id",			ret.open_id);
			jsonRootObj.put("user_id",			ret.user_id);
			jsonRootObj.put("pf",				ret.pf);
			jsonRootObj.put("pf_key",			ret.pf_key);
			
			// Each token becomes one array entry, so an empty token list yields an empty "token"
			// array. melvirenGetLoginRecord builds the same layout with the same MsgID 1, so Unity
			// can read a pushed login result and a polled one with one parser.
			for(TokenRet tr: ret.token) {
				JSONObject token	= new JSONObject();
				token.put("type",			tr.type);
				token.put("value",			tr.value);
				token.put("expiration",		tr.expiration);
				jsonArray.put(token);
			}
			
			jsonRootObj.put("token",	jsonArray);
			
			Logger.d(TAG, jsonRootObj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		SendMessageToUnity("melviren_listener", jsonRootObj.toString());
		
	}

	
	
	
	@Override
	public void OnShareNotify(ShareRet ret) {
		Logger.d(TAG, "[OnShareNotify]");
		logCallbackRet(ret);
		JSONObject jsonRootObj	= new JSONObject();
		try {
			jsonRootObj.put("MsgID",			2);
			jsonRootObj.put("flag",				ret.flag);
			jsonRootObj.put("desc",				ret.desc);
			jsonRootObj.put("platform",			ret.platform);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Unlike OnLoginNotify, the log call sits after the catch, so a partial object is still
		// logged before it is sent.
		Logger.d(TAG, jsonRootObj.toString());

		SendMessageToUnity("melviren_listener", jsonRootObj.toString());
	}


	@Override
	public void OnWakeupNotify(WakeupRet ret) {
		Logger.d(TAG, "[OnWakeupNotify]");
		logCallbackRet(ret);
		JSONObject jsonRootObj	= new JSONObject();
		try {
			jsonRootObj.put("MsgID",			3);
			jsonRootObj.put("flag",				ret.flag);
			jsonRootObj.put("desc",				ret.desc);
			jsonRootObj.put("platform",			ret.platform);
			jsonRootObj.put("media_tag_name",	ret.media_tag_name);
			jsonRootObj.put("open_id",			ret.open_id);
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Logger.d(TAG, jsonRootObj.toString());
		
		SendMessageToUnity("melviren_listener", jsonRootObj.toString());
	}
	
	
	
	private void SendMessageToUnity(String eventName, String postData) {
		
		// UnitySendMessage invokes the method named eventName on the Unity GameObject named target
		// and passes postData as its single string argument.
		UnityPlayer.UnitySendMessage(target, eventName, postData);
	}
	
	
	private void logCallbackRet(CallbackRet cr) {

		Logger.d(TAG, cr.toString() + ":flag:" + cr.flag);
		Logger.d(TAG, cr.toString() + "desc:" + cr.desc);
		Logger.d(TAG, cr.toString() + "platform:" + cr.platform);
	}

	/**
	 * PayBill Callback
	 */
	@Override
	public void PayGameNeedLogin() {
		
		Logger.d(TAG, "[PayGameNeedLogin] ");
		
		
		// Built here rather than by the pay service: it carries the same keys as a real payment
		// result, with -1, 0 and empty values as fillers, so Unity handles a missing login and a
		// finished payment through one MsgID 4 message.
		JSONObject jsonRootObj	= new JSONObject();
	
		try {
			jsonRootObj.put("MsgID",			4);
			jsonRootObj.put("resultCode",		10004);					// 결제 결과 코드 - 로그인 필요
			jsonRootObj.put("resultMsg",		"Need login");			// 결제 결과 메시지 string
			jsonRootObj.put("realSaveNum",		0);						// 실제 결제 구매 수량
			jsonRootObj.put("payChannel",		-1);					// 이용한 결제 수단
			jsonRootObj.put("payState",			-1);					// 결제 상태
			jsonRootObj.put("provideState",		-1);					// 지급 상태
			jsonRootObj.put("extendInfo",		"");					// 개발자가 전송한 extendInfo 값
			jsonRootObj.put("payReserve1",		"");					// 예약 정보 1
			jsonRootObj.put("payReserve2",		"");					// 예약 정보 2
			jsonRootObj.put("payReserve3",		"");					// 예약 정보 3
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Logger.d(TAG, "[PayGameServiceCallBack] return msg: " + jsonRootObj.toString());
		SendMessageToUnity("melviren_listener", jsonRootObj.toString());
	}	// end PayGameNeedLogin

	@Override
	public void PayGameServiceCallBack(APPayResponseInfo payResponseInfo) {

		JSONObject jsonRootObj	= new JSONObject();
	
		try {
			// Every field of the pay response is copied over as is; nothing here checks or maps
			// resultCode or the state values.
			jsonRootObj.put("MsgID",			4);
			jsonRootObj.put("resultCode",		payResponseInfo.resultCode);		// 결제 결과 코드
			jsonRootObj.put("resultMsg",		payResponseInfo.resultMsg);			// 결제 결과 메시지 string
			jsonRootObj.put("realSaveNum",		payResponseInfo.realSaveNum);		// 실제 결제 구매 수량
			jsonRootObj.put("payChannel",		payResponseInfo.payChannel);		// 이용한 결제 수단
			jsonRootObj.put("payState",			payResponseInfo.payState);			// 결제 상태
			jsonRootObj.put("provideState",		payResponseInfo.provideState);		// 지급 상태
			jsonRootObj.put("extendInfo",		payResponseInfo.extendInfo);		// 개발자가 전송한 extendInfo 값
			jsonRootObj.put("payReserve1",		payResponseInfo.payReserve1);		// 예약 정보 1
			jsonRootObj.put("payReserve2",		payResponseInfo.payReserve2);		// 예약 정보 2
			jsonRootObj.put("payReserve3",		payResponseInfo.payReserve3);		// 예약 정보 3
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Logger.d(TAG, "[PayGameServiceCallBack] return msg: " + jsonRootObj.toString());
		SendMessageToUnity("melviren_listener", jsonRootObj.toString());
	}	// end PayGameServiceCallBack
	
	
}
