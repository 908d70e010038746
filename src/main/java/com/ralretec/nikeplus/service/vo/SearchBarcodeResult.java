/*
 * Plain holder of two public Strings, goodsNo and optValCd.
 */
package com.ralretec.nikeplus.service.vo;

public class SearchBarcodeResult {

	public String goodsNo;
	public String optValCd;
}
