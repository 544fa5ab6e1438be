/*
 * Builds a customer transactions request with no fields beyond the base reference, followed by a
 * line break and the closing request and hcp tags.
 */
package app.alrerio.request;

import c.d.a.a.xml.HcpRequest;
import order.RequestType2;

public class GetCustomerTransactionsRequest extends HcpRequest {

    public GetCustomerTransactionsRequest() {
        super();
    }

    @Override
    public RequestType2 getRequestType() {
        return RequestType2.VIOP_GETCUSTOMERTRANSACTIONS;
    }

    @Override
    public String getReference() {
        StringBuilder sb = new StringBuilder(super.getReference()).append("\r\n");
        sb.append("</request>\r\n</hcp>\r\n");
        return sb.toString();
    }

}
