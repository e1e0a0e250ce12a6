// Stand-in for the sign-in SDK's app settings (service not served).
package com.tencent.msdk.api;

public class MsdkBaseInfo {
	public String qqAppId;
	public String qqAppKey;
	public String wxAppId;
	public String wxAppKey;
	public String offerId;
}
