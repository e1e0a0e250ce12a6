// Stand-in for the payment SDK's purchase screen (a billing service, not rebuilt). It always
// answers that nothing was paid; no setting or input makes it pay. The last request's user,
// session and zone are kept in lastRequest for a run or a test to read.
package com.pay.api;

public class APPayGameService {
	public static final int RESULT_NOT_PAID = 2;

	public static String[] lastRequest;
	private static IAPPayGameServiceCallBack delegate;

	public static void SetDelegate(IAPPayGameServiceCallBack callBack) {
		delegate = callBack;
	}

	public static void LaunchSaveCurrencyView(String userId, String userKey, String sessionId, String sessionType,
			String zoneId, String pf, String pfKey, String acctType, int resId) {
		lastRequest = new String[] { userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, acctType };
		APPayResponseInfo info = new APPayResponseInfo();
		info.resultCode = RESULT_NOT_PAID;
		info.resultMsg = "not paid: the payment service is not available here";
		info.realSaveNum = 0;
		info.payChannel = -1;
		info.payState = -1;
		info.provideState = -1;
		info.extendInfo = "";
		info.payReserve1 = "";
		info.payReserve2 = "";
		info.payReserve3 = "";
		delegate.PayGameServiceCallBack(info);
	}
}
