/*
 * Plain holder of a key and a value, both public Strings.
 */
package com.ralretec.nikeplus.service.vo;

public class LoginResult {

	public String key;
	public String value;

}
