package com.drataro.sdk.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	private static final String DATE_FORMAT = "yyyyMMdd";

	/** today as yyyyMMdd */
	public static String getNowDateMo() {
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(new Date());
	}

	/** now as HHmmss */
	public static String getNowTime() {
		return new SimpleDateFormat("HHmmss", Locale.US).format(new Date());
	}

	/** true when the day after is later than the day before (both yyyyMMdd) */
	public static boolean isDateAfter(String before, String after) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		return format.parse(after).after(format.parse(before));
	}
}
