/*
 * Builds the request text sent to the server. It starts with an "InBoundHcp=" prefix, then an hcp
 * element holding a login block filled from SessionInfo and the selected subaccount label, then an
 * opened request element with the class code of getRequestType(). Every line ends in CRLF except
 * the class element.
 */
package c.d.a.a.xml;

import session.Holding;
import session.SessionInfo;

import com.belmenex.android.globalMenkul.model.SessionManager;

public abstract class HcpRequest extends Holding
{

	public HcpRequest(){
      SessionManager.getInstance().getSelectedAccount();
	}

	@Override
	public String getReference()
	{
		// The request part is built first but is appended after the login block.
		String request = "<request>"+"\r\n";
				request += "<class>"+getRequestType().code+"</class>";
         String toReturn = "InBoundHcp="+"\r\n";
         toReturn += "<hcp>"+"\r\n";
         toReturn += "<login>"+"\r\n";
         toReturn += "<account-number>"+SessionInfo.getInstance().getToken()+"</account-number>"+"\r\n";
         toReturn += "<user-id>"+SessionInfo.getInstance().getCode()+"</user-id>"+"\r\n";
         toReturn += "<password>"+SessionInfo.getInstance().getAccount()+"</password>"+"\r\n";
         toReturn += "<hcp-client-type>GlobalAndroid</hcp-client-type>"+"\r\n";
         toReturn += "<chosen-subaccount>"+SessionManager.getInstance().getSelectedAccount().getLabel()+"</chosen-subaccount>"+"\r\n";
         toReturn += "</login>"+"\r\n";
         toReturn += request;

        // The text ends after the class element, and the request and hcp elements opened here are
        // not closed in this method.
        return toReturn;
	}
}
