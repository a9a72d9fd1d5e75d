/*
 * Stand-in for the call-center back end, which is not to be had here. JDK only.
 * Start: java stubs/CallCenterStub.java stubs/calls.txt
 * Socket 127.0.0.1:7628 logs LCSocket clients in; HTTP POST /v/vack on 127.0.0.1 ports 7627, 8627
 * and 7070 answers getCustCall, sendpopreq and setBusyAj from the calls file (date,oper,ch,telno).
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CallCenterStub {

	static String callsFile;
	static Map<String,OutputStream> clients=new ConcurrentHashMap<String,OutputStream>();
	static Map<String,String> busy=new ConcurrentHashMap<String,String>();

	public static void main(String[] args) throws Exception{
		callsFile=args[0];
		ServerSocket ss=new ServerSocket(7628,50,InetAddress.getByName("127.0.0.1"));
		new Thread(()->{
			while(true){
				try{
					Socket s=ss.accept();
					new Thread(()->client(s)).start();
				}catch(Exception e){
					System.out.println("accept e="+e);
				}
			}
		}).start();
		for(int port:new int[]{7627,8627,7070}){
			HttpServer hs=HttpServer.create(new InetSocketAddress("127.0.0.1",port),0);
			hs.createContext("/v/vack",CallCenterStub::vack);
			hs.start();
		}
		System.out.println("stand-in listening, calls from "+callsFile);
	}

	// 客户端: 注册 "oper,-1,8888", 握手 TRY_REQ, 打印客户端发来的数据, 关闭时注销
	static void client(Socket s){
		String oper=null;
		try{
			InputStream in=s.getInputStream();
			byte[] buf=new byte[256];
			int len=in.read(buf);
			String reg=new String(buf,0,len,StandardCharsets.UTF_8);
			oper=reg.split(",")[0];
			clients.put(oper,s.getOutputStream());
			System.out.println("login "+reg);
			send(oper,"TRY_REQ");
			while((len=in.read(buf))!=-1){
				System.out.println("from "+oper+": "+new String(buf,0,len,StandardCharsets.UTF_8));
			}
		}catch(Exception e){
			System.out.println("client e="+e);
		}
		if(oper!=null){
			clients.remove(oper);
			System.out.println("logout "+oper);
		}
	}

	static void send(String oper,String body) throws Exception{
		byte[] b=body.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream packet=new ByteArrayOutputStream();
		packet.write(b.length);
		packet.write(b);
		OutputStream out=clients.get(oper);
		synchronized(out){
			packet.writeTo(out);
			out.flush();
		}
	}

	static void vack(HttpExchange ex){
		try{
			Map<String,String> p=new HashMap<String,String>();
			NodeList list=DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(ex.getRequestBody()).getElementsByTagName("param");
			for(int i=0;i<list.getLength();i++){
				Element e=(Element)list.item(i);
				p.put(e.getAttribute("name"),e.getTextContent());
			}
			Document reply=doc("response");
			Element res=reply.getDocumentElement();
			Document xml=answer(p,res);
			if(xml!=null){
				Element param=reply.createElement("param");
				param.setAttribute("name","xml");
				param.setTextContent(text(xml));
				res.appendChild(param);
			}
			byte[] b=text(reply).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type","text/xml; charset=UTF-8");
			ex.sendResponseHeaders(200,b.length);
			ex.getResponseBody().write(b);
		}catch(Exception e){
			System.out.println("vack e="+e);
		}
		ex.close();
	}

	// 按 vo_id 计算回复; 出错时在 res 上设 rcode/msg 并返回 null
	static Document answer(Map<String,String> p,Element res) throws Exception{
		String vo=p.get("vo_id"),oper=p.get("oper");
		res.setAttribute("rcode","1");
		res.setAttribute("msg","");
		if("getCustCall".equals(vo)){
			Document xml=doc("calls");
			for(String[] c:calls()){
				if(c[0].compareTo(p.get("call_date_start"))>=0){
					Element call=xml.createElement("call");
					call.setAttribute("date",c[0]);
					call.setAttribute("oper",c[1]);
					call.setAttribute("ch",c[2]);
					call.setAttribute("telno",c[3]);
					xml.getDocumentElement().appendChild(call);
				}
			}
			res.setAttribute("rcode","0");
			return xml;
		}
		if(!"sendpopreq".equals(vo) && !"setBusyAj".equals(vo)){
			res.setAttribute("msg","unknown vo_id "+vo);
			return null;
		}
		if(!clients.containsKey(oper)){
			res.setAttribute("msg","oper "+oper+" not logged in");
			return null;
		}
		Document xml=doc("oper");
		xml.getDocumentElement().setAttribute("id",oper);
		if("setBusyAj".equals(vo)){
			busy.put(oper,p.get("setBusy"));
			xml.getDocumentElement().setAttribute("busy",busy.get(oper));
		}else{
			String[] last=null;
			for(String[] c:calls()){
				if(c[1].equals(oper) && (last==null || c[0].compareTo(last[0])>0)){
					last=c;
				}
			}
			if(last==null){
				res.setAttribute("rcode","2");
				res.setAttribute("msg","no call of oper "+oper);
				return null;
			}
			String pop="H=t1v5,ch="+last[2]+",no="+last[3];
			send(oper,pop);
			xml.getDocumentElement().setAttribute("sent",pop);
		}
		res.setAttribute("rcode","0");
		return xml;
	}

	static List<String[]> calls() throws Exception{
		List<String[]> list=new ArrayList<String[]>();
		for(String line:Files.readAllLines(Paths.get(callsFile),StandardCharsets.UTF_8)){
			if(!line.isBlank()){
				list.add(line.trim().split(","));
			}
		}
		return list;
	}

	static Document doc(String root) throws Exception{
		Document d=DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		d.appendChild(d.createElement(root));
		return d;
	}

	static String text(Document d) throws Exception{
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		Transformer t=TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION,"yes");
		t.transform(new DOMSource(d),new StreamResult(out));
		return out.toString(StandardCharsets.UTF_8);
	}
}
