/*
 * 替身：代替框架中的 FrameUtil，只含本模块调用的方法。
 */
package com.bralemex.framework.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FrameUtil {

	private static final String datetime_pattern = "yyyy-MM-dd HH:mm:ss";

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String date2Str(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	public static Date str2Date(String str, String pattern) throws ParseException {
		return new SimpleDateFormat(pattern).parse(str);
	}

	public static String datetime2Str(Date date) {
		return date2Str(date, datetime_pattern);
	}

	public static Date str2Datetime(String str) throws ParseException {
		return str2Date(str, datetime_pattern);
	}
}
