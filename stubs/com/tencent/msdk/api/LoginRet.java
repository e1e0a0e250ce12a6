// Stand-in for the sign-in SDK's login result (service not served).
package com.tencent.msdk.api;

import java.util.ArrayList;
import java.util.List;

public class LoginRet extends CallbackRet {
	public String open_id = "";
	public String user_id = "";
	public String pf = "";
	public String pf_key = "";
	public List<TokenRet> token = new ArrayList<TokenRet>();
}
