/*
 * Holder pairing a code string with an Instruction; toString prints both.
 */
package com.ralretec.nikeplus.service.vo;

public class AppVersionNotice {
	
	public String code;
	public Instruction data;

	@Override
	public String toString() {
		return "AppVersionNotice{" +
				"code='" + code + '\'' +
				", data=" + data +
				'}';
	}

}
