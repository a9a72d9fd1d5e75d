import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * LCSocket against a server played by the test, on a free loopback port.
 */
public class LCSocketTest {

	static String read(Socket s) throws Exception{
		byte[] buf=new byte[256];
		int len=s.getInputStream().read(buf);
		return new String(buf,0,len,StandardCharsets.UTF_8);
	}

	// 一个字节的数据头 + 包体
	static void send(Socket s,String body) throws Exception{
		byte[] b=body.getBytes(StandardCharsets.UTF_8);
		byte[] packet=Arrays.copyOf(new byte[]{(byte)b.length},b.length+1);
		System.arraycopy(b,0,packet,1,b.length);
		s.getOutputStream().write(packet);
	}

	static int rcv(LCSocket lc,LCSocket.DataOut data){
		int r=-100;
		for(int i=0;i<20 && r==-100;i++){
			r=lc.LClientRcv(data);
		}
		return r;
	}

	@Test(timeout=20000)
	public void mainAnswersTheHandshakeAndWritesThePop() throws Exception{
		ServerSocket server=new ServerSocket(0,1,InetAddress.getLoopbackAddress());
		File file=File.createTempFile("pop",".ini");
		Thread client=new Thread(()->LCSocket.main(new String[]{"127.0.0.1",""+server.getLocalPort(),"902",file.getPath()}));
		client.start();
		Socket s=server.accept();
		assertEquals("902,-1,8888",read(s));
		send(s,"TRY_REQ");
		assertEquals("TRY_REP",read(s));
		send(s,"H=t1v5,ch=3,no=13800138000");
		s.close();
		client.join();
		server.close();
		assertTrue(Files.readString(file.toPath()).contains("[TelMonitor]\r\nTelNUM=13800138000\r\n"));
	}

	@Test(timeout=20000)
	public void packetsAndRegistration() throws Exception{
		ServerSocket server=new ServerSocket(0,1,InetAddress.getLoopbackAddress());
		LCSocket lc=new LCSocket();
		assertEquals(0,lc.LClientStart("127.0.0.1",""+server.getLocalPort(),"张三","-1"));
		Socket s=server.accept();
		assertEquals("张三,-1,8888",read(s));

		// 200 字节的包体分两次到达
		LCSocket.DataOut data=lc.new DataOut();
		byte[] body=new byte[200];
		Arrays.fill(body,(byte)'a');
		OutputStream out=s.getOutputStream();
		out.write(200);
		out.write(body,0,120);
		assertEquals(-100,lc.LClientRcv(data));
		out.write(body,120,80);
		assertEquals(200,rcv(lc,data));
		assertEquals(new String(body),data.toString());

		// 两个包一次到达
		out.write("\u000201\u000223".getBytes(StandardCharsets.US_ASCII));
		assertEquals(2,rcv(lc,data));
		assertEquals(2,rcv(lc,data));
		assertEquals("23",data.toString());
		lc.LClientStop();
		server.close();

		File file=File.createTempFile("pop",".ini");
		lc.writeData("H=t1v4,ch=2,no=13700137000",file.getPath());
		assertTrue(Files.readString(file.toPath()).contains("TelNUM=13700137000\r\n"));
	}
}
