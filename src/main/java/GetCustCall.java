/*
 * Sends one getCustCall request, filtered from a start call date, to a local HTTP endpoint through
 * MyHttpPost and prints the returned xml or the error.
 */
import com.lhw.util.CRequest;
import com.lhw.util.CResponse;
import com.lhw.util.MyHttpPost;

public class GetCustCall {
	public GetCustCall(){
	}
	public void  test() throws Exception{
		MyHttpPost mh = new MyHttpPost();
		CRequest pramas=new CRequest();
		pramas.setParameter("vo_id","getCustCall");
	
		pramas.setParameter("_secs_","lcall");
		pramas.setParameter("call_date_start","2009-05-22");
	
		CResponse cr= mh.sendRequest_XML_V4(pramas,"http://localhost:7627/v/vack");
		int r=cr.getRCode(); 
		
		// Any nonzero result code is an error, and the xml parameter is read only on success.
		if( r != 0 ){
			System.out.println("sendRequestWithTag error="+r+cr.getmsg());
			return;
		}
		System.out.println("xml="+cr.getParameter("xml")); 
	
	}
	public static void main(String[] args){
		try{
		GetCustCall insurance= new GetCustCall();
		insurance.test();
		}catch(Exception ex)  {
			System.out.println("e="+ex.getMessage());
		}
	}
}
