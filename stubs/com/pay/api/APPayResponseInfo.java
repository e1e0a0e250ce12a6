// Stand-in for the payment SDK's answer (a billing service, not rebuilt).
package com.pay.api;

public class APPayResponseInfo {
	public int resultCode;
	public String resultMsg;
	public int realSaveNum;
	public int payChannel;
	public int payState;
	public int provideState;
	public String extendInfo;
	public String payReserve1;
	public String payReserve2;
	public String payReserve3;
}
