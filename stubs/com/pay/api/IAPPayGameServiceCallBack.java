// Stand-in for the payment SDK's callback interface (a billing service, not rebuilt).
package com.pay.api;

public interface IAPPayGameServiceCallBack {
	void PayGameServiceCallBack(APPayResponseInfo payResponseInfo);

	void PayGameNeedLogin();
}
