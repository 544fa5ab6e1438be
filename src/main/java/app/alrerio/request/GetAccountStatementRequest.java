/*
 * Builds an account statement request. After the base reference it writes d1 and d2 elements that
 * both carry the current date, then the closing request and hcp tags.
 */
package app.alrerio.request;

import app.instrument.ErrorMessages;
import c.d.a.a.xml.HcpRequest;
import order.RequestType2;

public class GetAccountStatementRequest extends HcpRequest {

    public GetAccountStatementRequest() {
        super();
    }

    @Override
    public RequestType2 getRequestType() {
        return RequestType2.VIOP_GETACCOUNTSTATEMENT;
    }

    @Override
    public String getReference() {
        StringBuilder sb = new StringBuilder(super.getReference()).append("\r\n");
        // Read once, so both elements are identical even across midnight.
        String date = ErrorMessages.currentDate("yyyy.MM.dd");
        sb.append("<d1>" + date + "</d1>\r\n");
        sb.append("<d2>" + date + "</d2>\r\n");
        sb.append("</request>\r\n</hcp>\r\n");
        return sb.toString();
    }

}
