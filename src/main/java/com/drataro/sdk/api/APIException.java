package com.drataro.sdk.api;

/**
 * An API failure with the server's (or the SDK's own) result code.
 */
public class APIException extends Exception {
	private final String code;
	private final String msg;

	public APIException(String code, String msg) {
		super(msg);
		this.code = code;
		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}
}
