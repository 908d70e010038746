/*
 * Plain holder of sixteen public String fields for one message; with no toString, it appears in
 * MessageCountResult output as class name and hash code.
 */
package com.ralretec.nikeplus.service.vo;

public class NewMessage {

	public String expireDate;
	public String msgGrpCd;
	public String readYn;
	public String msgGrpNm;
	public String userMsgId;
	public String regDate;
	public String map3;
	public String map2;
	public String map1;
	public String iconName;
	public String msgType;
	public String pushTitle;
	public String appLink;
	public String pushMsg;
	public String msgId;
	public String msgText;

}
