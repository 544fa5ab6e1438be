/*
 * Builds a collateral info request that adds no fields of its own: the base reference, a line
 * break, then the closing request and hcp tags.
 */
package app.alrerio.request;

import c.d.a.a.xml.HcpRequest;
import order.RequestType2;

public class GetCollateralInfoRequest extends HcpRequest {

    public GetCollateralInfoRequest() {
        super();
    }

    @Override
    public RequestType2 getRequestType() {
        return RequestType2.VIOP_GETCOLLATERALINFO;
    }

    @Override
    public String getReference() {
        StringBuilder sb = new StringBuilder(super.getReference()).append("\r\n");
        sb.append("</request>\r\n</hcp>\r\n");
        return sb.toString();
    }

}
