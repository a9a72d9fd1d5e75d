/*
 * Sends one setBusyAj request with setBusy false for oper 803 through MyHttpPost411. It prints a
 * timestamp before and after the call, so the round trip can be read off, then prints the xml
 * reply or the error code.
 */
import com.lhw.qo.util.DateHelper;
import com.lhw.util.CRequest;
import com.lhw.util.CResponse;
import com.lhw.util.MyHttpPost411;

public class SetBusy {

	public SetBusy(){
	}
	public void  test() throws Exception{
		MyHttpPost411 mh = new MyHttpPost411();
		CRequest pramas=new CRequest();
		pramas.setParameter("vo_id","setBusyAj");
		pramas.setParameter("_secs_","lcall");
		pramas.setParameter("setBusy","false");
		pramas.setParameter("oper","803");

		// The vack.url system property, set with -D on the command line, overrides the default
		// endpoint.
		String url=System.getProperty("vack.url","http://192.168.0.13:7070/v/vack");
		System.out.println("开始  "+DateHelper.getCurDateLongestString2());

		CResponse cr= mh.sendRequest_XML_V4(pramas,url);
		int r=cr.getRCode(); 
		System.out.println("结束  "+DateHelper.getCurDateLongestString2());
		
		if( r != 0 ){
			System.out.println(" error="+r+cr.getmsg());
			return;
		}
		System.out.println("xml="+cr.getParameter("xml")); 
	
	}
	public static void main(String[] args){
		try{
		SetBusy insurance= new SetBusy();
		insurance.test();
		}catch(Exception ex)  {
			System.out.println("e="+ex.getMessage());
		}
	}
}
