package com.lhw.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Reply of the call-center back end: its return code, message and parameters.
 */
public class CResponse {

	int rcode;
	String msg;
	Map<String,String> params=new HashMap<String,String>();

	public int getRCode(){
		return rcode;
	}

	public String getmsg(){
		return msg;
	}

	/**
	 * Null for a name the reply lacked; among duplicate names the last one wins.
	 */
	public String getParameter(String name){
		return params.get(name);
	}
}
