/*
 * Turns a CRequest into one XML request whose param elements keep the order in which the
 * parameters were set, posts it over HTTP, and turns the XML reply into a CResponse. The reply's
 * rcode and msg attributes and its param elements fill the CResponse. Both classes' fields are
 * read and written directly, which works because they share this package.
 */
package com.lhw.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Posts a request to the back end as one XML document (UTF-8) and reads its XML reply:
 * <request><param name="vo_id">getCustCall</param>...</request>
 * <response rcode="0" msg=""><param name="xml">...</param></response>
 */
public class MyHttpPost {

	/**
	 * Throws IOException for any HTTP status but 200; parser, transformer and connection errors
	 * propagate, and a missing or non-numeric rcode fails in Integer.parseInt.
	 */
	public CResponse sendRequest_XML_V4(CRequest pramas,String url) throws Exception{
		Document doc=DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element request=doc.createElement("request");
		doc.appendChild(request);
		for(Map.Entry<String,String> e:pramas.params.entrySet()){
			Element param=doc.createElement("param");
			param.setAttribute("name",e.getKey());
			param.setTextContent(e.getValue());
			request.appendChild(param);
		}
		ByteArrayOutputStream body=new ByteArrayOutputStream();
		// The whole body is serialised before the connection opens; the default transformer writes
		// UTF-8, which matches the Content-Type header below.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc),new StreamResult(body));

		HttpURLConnection conn=(HttpURLConnection)new URL(url).openConnection();
		conn.setRequestMethod("POST");
		// Without doOutput, getOutputStream throws instead of giving a stream for the body.
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type","text/xml; charset=UTF-8");
		OutputStream out=conn.getOutputStream();
		body.writeTo(out);
		out.close();
		// Closing out first completes the body; getResponseCode then waits for the reply status.
		int code=conn.getResponseCode();
		if(code!=200){
			throw new IOException("HTTP "+code+" from "+url);
		}
		InputStream in=conn.getInputStream();
		Element response=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		in.close();

		CResponse cr=new CResponse();
		cr.rcode=Integer.parseInt(response.getAttribute("rcode"));
		cr.msg=response.getAttribute("msg");
		// getElementsByTagName searches all descendants, so nested param elements are collected
		// too, and a repeated name keeps its last value.
		NodeList list=response.getElementsByTagName("param");
		for(int i=0;i<list.getLength();i++){
			Element param=(Element)list.item(i);
			cr.params.put(param.getAttribute("name"),param.getTextContent());
		}
		return cr;
	}
}
