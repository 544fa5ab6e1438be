/*
 * Builds a file list request that sends an empty SubMarketName element after the base reference
 * and then closes the request and hcp elements.
 */
package app.alrerio.request;

import c.d.a.a.xml.HcpRequest;
import order.RequestType2;

public class GetFileListRequest extends HcpRequest {
    @Override
    public RequestType2 getRequestType() {
        return RequestType2.VIOP_GETFILIST;
    }

    @Override
    public String getReference() {
        StringBuilder sb = new StringBuilder(super.getReference()).append("\r\n");
        sb.append("<SubMarketName></SubMarketName>\r\n");
        sb.append("</request>\r\n</hcp>\r\n");
        return sb.toString();
    }
}
