// Stand-in for the QQ/WeChat sign-in SDK's platform enum (service not served).
package com.tencent.msdk.consts;

public enum EPlatform {
	NONE(0), WEIXIN(1), QQ(2);

	private final int value;

	EPlatform(int value) {
		this.value = value;
	}

	public int value() {
		return value;
	}

	/** Any number other than 1 (WeChat) or 2 (QQ) gives NONE. */
	public static EPlatform getEnum(int value) {
		for (EPlatform p : values()) {
			if (p.value == value) return p;
		}
		return NONE;
	}
}
