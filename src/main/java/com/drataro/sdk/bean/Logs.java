package com.drataro.sdk.bean;

/**
 * One API call as the log collection keeps it.
 */
public class Logs {
	public String date;
	public String time;
	public String logFlag;
	public String api;
	public String param;
	public String result;
}
