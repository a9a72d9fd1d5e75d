/*
 * Formats the current local time to milliseconds, with a fresh SimpleDateFormat per call.
 */
package com.lhw.qo.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateHelper {

	// 当前时间，精确到毫秒: yyyy-MM-dd HH:mm:ss.SSS
	public static String getCurDateLongestString2(){
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}
}
