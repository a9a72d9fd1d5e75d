/*
 * Splits on commas, keeping trailing empties: "a,b," gives three fields.
 */
package com.lhw.qo.util;

public class MySplit {

	// 按逗号分割，保留空字段
	public static String[] splitComma(String s){
		return s.split(",",-1);
	}
}
