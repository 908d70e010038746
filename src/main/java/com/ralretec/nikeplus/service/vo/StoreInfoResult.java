/*
 * Holder of nine public String fields for one store, with the map coordinates kept as text;
 * StoreService delivers arrays of it. Its only constructor takes all nine values in field order.
 */
package com.ralretec.nikeplus.service.vo;

public class StoreInfoResult {

	public String shopNo;
	public String storeNo;
	public String siteNm;
	public String storeName;
	public String tel;
	public String postAddress;
	public String mapXposVal;
	public String mapYposVal;
	public String gubun;

	public StoreInfoResult(String shopNo, String storeNo, String siteNm, String storeName, String tel, String postAddress, String mapXposVal, String mapYposVal, String gubun) {

		this.shopNo = shopNo;
		this.storeNo = storeNo;
		this.siteNm = siteNm;
		this.storeName = storeName;
		this.tel = tel;
		this.postAddress = postAddress;
		this.mapXposVal = mapXposVal;
		this.mapYposVal = mapYposVal;
		this.gubun = gubun;
	}
}
