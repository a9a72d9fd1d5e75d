/*
 * Runs GetCustCall, SendPop and SetBusy through their main methods against CallCenterStub and
 * checks what each prints. CallCenterStub is started once per class on a temporary calls file.
 * Server state is shared across tests, so the pop and busy tests log in different opers and stop
 * them at the end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * GetCustCall, SendPop and SetBusy through their own main against the stand-in in stubs/.
 */
public class HttpProgramsTest {

	@BeforeClass
	public static void startStub() throws Exception{
		File calls=File.createTempFile("calls",".txt");
		// Each row is date,oper,ch,telno; oper 902 has two rows, and the later one, ch 3 with
		// 13800138000, is the one the pop test expects.
		Files.writeString(calls.toPath(),"2009-05-21 08:00:00,902,1,13900000001\n"
			+"2009-05-22 09:15:00,902,3,13800138000\n"
			+"2009-05-23 10:00:00,803,4,13700000003\n");
		// Returns once the servers on their fixed local ports are started; their threads keep
		// serving the later tests.
		CallCenterStub.main(new String[]{calls.getPath()});
	}

	static String run(Runnable program){
		PrintStream old=System.out;
		ByteArrayOutputStream out=new ByteArrayOutputStream();
		System.setOut(new PrintStream(out,true));
		try{
			program.run();
		}finally{
			// Restored in finally so that a failing main does not leave System.out captured.
			System.setOut(old);
		}
		return out.toString();
	}

	// 登录并完成握手
	static LCSocket login(String oper){
		LCSocket lc=new LCSocket();
		assertEquals(0,lc.LClientStart("127.0.0.1","7628",oper,"-1"));
		// 7 is the length of the TRY_REQ handshake packet, which must be read before any later
		// packet.
		assertEquals(7,LCSocketTest.rcv(lc,lc.new DataOut()));
		return lc;
	}

	@Test
	public void getCustCallPrintsTheCallsSinceTheDate(){
		String out=run(()->GetCustCall.main(null));
		assertTrue(out,out.contains("xml=<calls><call ch=\"3\" date=\"2009-05-22 09:15:00\" oper=\"902\" telno=\"13800138000\"/>"));
		assertTrue(out,out.contains("telno=\"13700000003\""));
		assertFalse(out,out.contains("13900000001"));
	}

	@Test
	public void sendPopPopsTheLatestCallOfTheLoggedInOper() throws Exception{
		// No test logs in 902 before this line, so the server refuses the pop and sets rcode 1.
		assertTrue(run(()->SendPop.main(null)).contains("sendRequestWithTag error=1oper 902 not logged in"));

		LCSocket lc=login("902");
		String out=run(()->SendPop.main(null));
		assertTrue(out,out.contains("xml=<oper id=\"902\" sent=\"H=t1v5,ch=3,no=13800138000\"/>"));
		LCSocket.DataOut data=lc.new DataOut();
		assertTrue(LCSocketTest.rcv(lc,data)>0);
		File file=File.createTempFile("pop",".ini");
		lc.writeData(data.toString(),file.getPath());
		assertTrue(Files.readString(file.toPath()).contains("[TelMonitor]\r\nTelNUM=13800138000\r\n"));
		lc.LClientStop();
	}

	@Test
	public void setBusyClearsTheFlagOfTheLoggedInOper(){
		LCSocket lc=login("803");
		System.setProperty("vack.url","http://localhost:7070/v/vack");
		String out=run(()->SetBusy.main(null));
		assertTrue(out,out.contains("xml=<oper busy=\"false\" id=\"803\"/>"));
		lc.LClientStop();
	}
}
