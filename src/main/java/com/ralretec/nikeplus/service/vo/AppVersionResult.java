/*
 * Plain holder of five public String fields; toString lists each one in quotes, and a null field
 * prints as null.
 */
package com.ralretec.nikeplus.service.vo;

public class AppVersionResult {

	public String storeNo;
	public String siteNo;
	public String mblAppId;
	public String mblOsSctCd;
	public String mblAppVerVal;

	@Override
	public String toString() {
		return "AppVersionResult{" +
				"storeNo='" + storeNo + '\'' +
				", siteNo='" + siteNo + '\'' +
				", mblAppId='" + mblAppId + '\'' +
				", mblOsSctCd='" + mblOsSctCd + '\'' +
				", mblAppVerVal='" + mblAppVerVal + '\'' +
				'}';
	}
}
