/*
 * Plain holder of a single public String, sidoName.
 */
package com.ralretec.nikeplus.service.vo;

public class PostCityResult {

	public String sidoName;
}
