// Stand-in for the sign-in SDK's wake-up result (service not served).
package com.tencent.msdk.api;

public class WakeupRet extends CallbackRet {
	public String media_tag_name = "";
	public String open_id = "";
}
