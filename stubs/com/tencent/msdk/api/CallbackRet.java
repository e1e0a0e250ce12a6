// Stand-in for the sign-in SDK's result base (service not served): flag 0 is success.
package com.tencent.msdk.api;

public class CallbackRet {
	public int flag = -1;
	public String desc = "";
	public int platform;
}
