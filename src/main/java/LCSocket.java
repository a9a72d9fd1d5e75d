/*
 * Keeps a TCP client connection to a call-center server, sends a registration string, then reads
 * length-prefixed packets and writes a phone number from some of them into a small config file.
 * LClientStart must succeed before LClientRcv is called. LClientRcv keeps partial-packet state in
 * flag, datalen, curdatalen and buffer, so one packet can arrive over several calls. main polls it
 * in a loop and stops on any result other than a packet or -100.
 */
import com.lhw.qo.util.MySplit;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class LCSocket {

	String lastErr;
	Socket socket1;
	DataInputStream datas; 
	DataOutputStream datao;
	int datalen;
	int curdatalen;
	/**
	 * flag 0 means the next read is the one-byte length header; 1 means a body of datalen bytes is
	 * expected, of which curdatalen are already in buffer.
	 */
	int flag;
	long loop;
	byte[] buffer=new byte[256];

	public LCSocket(){
		lastErr=null;
		flag=0;
		datalen=0;
		curdatalen=0;
		socket1=null;
		loop=0;

		datas=null;
		datao=null;
	}

	String LClientGetError(){
		return lastErr;
	}

	// 开始测试客户端连接程序,连到服务器上...
	int LClientStart(String ip,String port,String info,String t)
	{
		socket1=new Socket();

		try{
			System.out.println("开始测试客户端连接程序,连到服务器上...\n");
			socket1.connect(new InetSocketAddress(ip,Integer.valueOf(port).intValue()));
		}catch(Exception exp){
			lastErr=exp.toString();
			System.out.println("连接失败，可能参数错误或者呼叫中心服务器未启动");
			return -1;
		}
		
		info=info.trim();
		// The registration line is the trimmed info plus a fixed suffix, so 801 is sent as
		// 801,-1,8888.
		info=info+",-1,8888";
		// 发送注册信息

		try{
			socket1.setReuseAddress(true);
			// The 500 ms timeout makes a read in LClientRcv end in SocketTimeoutException, which
			// it returns as -100, instead of blocking.
			socket1.setSoTimeout(500);
			datao = new DataOutputStream(socket1.getOutputStream());
			datas = new DataInputStream(socket1.getInputStream());
			System.out.println("regInfo="+info);
			byte[] buf = info.getBytes();
			datao.write(buf,0,buf.length);
			datao.flush();
		}
		catch(Exception exp){
			lastErr=exp.toString();
			System.out.println("write reginfo lastErr="+lastErr);
			return -1;
		}
		System.out.println("发送注册信息 成功");
		return 0;
	}

	/**
	 * Returns the body length once a whole packet is in str.data, -100 when nothing or only part
	 * has arrived, -200 for a bad length and -201 when the socket fails or closes. After reading a
	 * header it recurses once to try the body at once.
	 */
	int LClientRcv(DataOut str){

		if(flag==0){
	
			try{ 
				// 一个字节的数据头，表示包体长度
				byte[] data=new byte[1];
	
				int len=datas.read(data,0,1);
				System.out.println("flag=0, read len="+len);   
				if(len==0){
					lastErr="未读取到数据";
					return -100;
				}else if(len==-1){
					lastErr="可能socket关闭";
					return -201;
				}
				byte data0=data[0];
				flag=1;
				str.clear();
				// 包体长度 0-255，数据头按无符号取
				datalen=data0&0xff;
				// A header byte 0xC8 gives datalen 200, not -56. A header of 0 makes the body read
				// ask for 0 bytes, so the call returns 0, which main handles as a stop.
				curdatalen=0;                        
				System.out.println("rcvdata 接收到数据头data len="+datalen);   
				                            
			}catch(java.net.SocketTimeoutException sockSt){
				lastErr="未读取到数据";
				return -100;	
			}catch(Exception exp0){
				System.out.println("  e="+exp0);   
				lastErr=exp0.toString();
				return -201;
			}
			return LClientRcv(str);
		}
		
		System.out.println("flag=1, 开始读取数据包体");
		// Reads no more than the rest of the body, so neither the len over 1024 check nor the
		// too-long branch below can trigger; a following packet stays in the stream.
		try{
			int len=0;
			len=datas.read(buffer,curdatalen,datalen-curdatalen);
			System.out.println("flag=1,读取包体长度="+len);   
			String ss=new String(buffer,curdatalen,len);
			if(len>1024){
				flag=0;
				datalen=0;
				curdatalen=0;
				lastErr="异常，过大的数据包";
				return -200;
			}else if(len+curdatalen==datalen){
				// 包体收齐后整体解码，多字节字符不被拆开
				str.data=new String(buffer,0,datalen);
				curdatalen+=len;   
				flag=0;   

				// 握手信息处理
				if(str.data.length()==7 && str.data.equals("TRY_REQ")){       
					System.out.println("收到握手信息 "+str);   
					String info="TRY_REP";
					byte[] buf = info.getBytes();
					datao.write(buf,0,info.length());
					datao.flush();
					System.out.println("发送握手信息 TRY_REP");   

				}
				return datalen;
			}else if(len+curdatalen<datalen){
				//继续接收
				curdatalen+=len;
				str.data=str.data+ss;
				return -100;
			}else if(len+curdatalen>datalen){
				//数据异常
				flag=0;
				datalen=0;
				curdatalen=0;
				lastErr="数据异常，过长";
				return -200;
			}
		}
		catch(java.net.SocketTimeoutException sockSt){
			lastErr="未读取到数据";
			return -100;
		}catch(Exception exp){
			System.out.println("  e="+exp);   
			lastErr=exp.toString();
			flag=0;
			datalen=0;
			curdatalen=0;
			return -201;
		}
		
		return -1;
		
	}
	
	public class DataOut{
		public String data="";	
		public String toString(){
			return data;
		}
		
		public void clear(){
			data="";	
		}
	}

	/**
	 * For H=t1v5 or H=t1v4, comma fields 1 and 2 lose their first three characters to give chan
	 * and telno, so H=t1v5,ab=7,cd=123 gives 7 and 123. Any other prefix leaves telno null,
	 * written as TelNUM=null.
	 */
	void writeData(String sstring,String szWriteFile){
	
		String telno=null;
		String chan=null;
		try{
			String data=null;
			if(sstring.startsWith("H=t1v5")){
				String[] header=MySplit.splitComma(sstring);
				int num=header.length;
				if(num>1){
					chan=header[1].substring(3);
				}
				if(num>2){
					telno=header[2].substring(3);
				}
				System.out.println("t1v5 ch="+chan+" phone="+telno);  
			}else if(sstring.startsWith("H=t1v4")){
				String[] header=MySplit.splitComma(sstring);
				int num=header.length;
				if(num>1){
					chan=header[1].substring(3);
				}
				if(num>2){
					telno=header[2].substring(3);
				}
				System.out.println("t1v4 ch="+chan+" phone="+telno);  
			}
		
			String filename=szWriteFile;
			File sourcefile =new File(filename); 
			// The file is recreated on each call, so each packet replaces the previous contents
			// rather than appending.
			if (!sourcefile.exists()) {
				 sourcefile.createNewFile(); 
			}else{
				System.out.println("文件已经存在,删除之 "+szWriteFile);   
				sourcefile.delete();    
				sourcefile.createNewFile(); 
			}
			FileWriter fw = new FileWriter(sourcefile);
			fw.write("[Cfg]\r\n");
			fw.write("PlugFlag=0\r\n");
			fw.write("TipFlag=0\r\n");
			fw.write("[TelMonitor]\r\n");
			fw.write("TelNUM="+telno+"\r\n");
			fw.close();
			
		}catch(Exception exp){
			System.out.println("-------------------writedata error "+exp);
		}
	}

	void LClientStop()
	{
		try{
			socket1.close();	
		}catch(Exception exp){
		}
	}

	public static void main(String[] args){
		try{
		 LCSocket demo= new LCSocket();
		String sever_ip="127.0.0.1";
		String sever_port="7628";
		String oper="801";
		System.out.println("oper=x"+args.length);
		// Expects four arguments: server ip, port, registration info and output file path. With
		// fewer, the array read throws and the catch below ends the run.
		sever_ip=args[0];
		sever_port=args[1];
		oper=args[2];
		String recFile=args[3];
		System.out.println("filename="+recFile);
		
		int r=demo.LClientStart(sever_ip,sever_port,oper,"-1");
		if(r==-1){
			return;
		}
		DataOut data=demo.new DataOut();
		long n=0;
		// With the 500 ms read timeout, an idle connection prints the -100 status roughly every 50
		// seconds.
		while(true){
			n++;
			r=demo.LClientRcv(data);
			if(r>0){
				System.out.println("rcvdata 接收到数据包="+data);   
				if(data.toString().startsWith("H=t1")){
					demo.writeData(data.toString(),recFile);
				}
			}else if(r==-100){
				if( n % 100 == 0){
					System.out.println("rcvData r="+r+" error="+demo.LClientGetError()); 
				}
			}else{
				System.out.println("rcvData r="+r+" error="+demo.LClientGetError()); 
				demo.LClientStop();
				demo.LClientStop();
				return;
			}
		}	
		}catch(Exception ex){
			System.out.println("e="+ex.getMessage());
		}
	}
}
