/*
 * Holder of three public Strings (title, message and redirect URL) that is nested in
 * AppVersionNotice.data; toString prints all three.
 */
package com.ralretec.nikeplus.service.vo;

public class Instruction {

	public String instruction_title;
	public String instruction_message;
	public String instruction_redirect_url;

	@Override
	public String toString() {
		return "Instruction{" +
				"instruction_title='" + instruction_title + '\'' +
				", instruction_message='" + instruction_message + '\'' +
				", instruction_redirect_url='" + instruction_redirect_url + '\'' +
				'}';
	}
}
