/*
 * Sends one sendpopreq request with oper 902, asking for an xml reply, to a local HTTP endpoint
 * and prints the returned xml or the nonzero result code with its message.
 */
import com.lhw.util.CRequest;
import com.lhw.util.CResponse;
import com.lhw.util.MyHttpPost;

public class SendPop {

	public SendPop(){
	}
	public void  test() throws Exception{
		MyHttpPost mh = new MyHttpPost();
		CRequest pramas=new CRequest();
		pramas.setParameter("vo_id","sendpopreq");
		pramas.setParameter("_secs_","lcall");
		pramas.setParameter("vtype","V");
		pramas.setParameter("repType","xml");
	
		pramas.setParameter("oper","902");
		
		CResponse cr= mh.sendRequest_XML_V4(pramas,"http://localhost:8627/v/vack");
		int r=cr.getRCode(); 
		
		// A nonzero code ends the run after printing. main reports only exceptions.
		if( r != 0 ){
			System.out.println("sendRequestWithTag error="+r+cr.getmsg());
			return;
		}
		System.out.println("xml="+cr.getParameter("xml")); 
	
	}
	public static void main(String[] args){
		try{
		SendPop insurance= new SendPop();
		insurance.test();
		}catch(Exception ex)  {
			System.out.println("e="+ex.getMessage());
		}
	}
}
