/*
 * Builds a customer overall request that adds one OveralTarih element holding the current date in
 * yyyy.MM.dd form, then closes the request and hcp elements after the base reference.
 */
package app.alrerio.request;

import app.instrument.ErrorMessages;
import c.d.a.a.xml.HcpRequest;
import order.RequestType2;

public class GetCustomerOverallRequest extends HcpRequest {

    public GetCustomerOverallRequest() {
        super();
    }

    @Override
    public RequestType2 getRequestType() {
        return RequestType2.VIOP_GETCUSTOMEROVERALL;
    }

    @Override
    public String getReference() {
        StringBuilder sb = new StringBuilder(super.getReference()).append("\r\n");
        sb.append("<OveralTarih>" + ErrorMessages.currentDate("yyyy.MM.dd") + "</OveralTarih>\r\n");
        sb.append("</request>\r\n</hcp>\r\n");
        return sb.toString();
    }

}
