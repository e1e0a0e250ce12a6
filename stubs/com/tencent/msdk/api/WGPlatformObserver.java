// Stand-in for the sign-in SDK's observer (service not served).
package com.tencent.msdk.api;

public interface WGPlatformObserver {
	void OnLoginNotify(LoginRet ret);

	void OnShareNotify(ShareRet ret);

	void OnWakeupNotify(WakeupRet ret);
}
