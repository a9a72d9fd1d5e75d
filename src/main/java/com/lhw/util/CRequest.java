package com.lhw.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of a request to the call-center back end, kept in the order they are set.
 */
public class CRequest {

	/**
	 * Insertion order becomes the XML order; setting a name again replaces its value in place.
	 */
	Map<String,String> params=new LinkedHashMap<String,String>();

	public void setParameter(String name,String value){
		params.put(name,value);
	}
}
