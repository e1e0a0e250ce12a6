// Stand-in for the sign-in SDK's share result (service not served).
package com.tencent.msdk.api;

public class ShareRet extends CallbackRet {
}
