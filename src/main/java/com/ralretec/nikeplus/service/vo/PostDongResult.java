/*
 * Plain holder of a single public String, gugunName.
 */
package com.ralretec.nikeplus.service.vo;

public class PostDongResult {

	public String gugunName;
}
