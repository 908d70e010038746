/*
 * Holder of a NewMessage array plus three Strings; toString renders msgs with Arrays.toString,
 * which prints null when the array is missing.
 */
package com.ralretec.nikeplus.service.vo;

import java.util.Arrays;

public class MessageCountResult {

	public NewMessage[] msgs;
	public String code;
	public String maxUserMsgId;
	public String msg;
	
	@Override
	public String toString() {
		return "MessageCountResult{" +
				"msgs=" + Arrays.toString(msgs) +
				", code='" + code + '\'' +
				", maxUserMsgId='" + maxUserMsgId + '\'' +
				", msg='" + msg + '\'' +
				'}';
	}

}
