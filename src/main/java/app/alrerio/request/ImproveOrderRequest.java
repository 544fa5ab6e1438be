/*
 * Builds the message that changes an existing order's limit price. It writes the ViopRequest login
 * header and open request element, then the TransactionId, the new price, the validity code, the
 * end date, the quantity and the closing tags. Unlike the cancel message, it sends the quantity
 * given to the constructor.
 */
package app.alrerio.request;

import app.instrument.ErrorMessages;
import c.d.a.a.portfolio.SessionState;
import com.belmenex.android.globalMenkul.NetworkUtils;
import order.Contract;
import order.OrderTicket;
import order.RequestType2;
import order.Side;
import order.Validity;

import java.util.Date;

public class ImproveOrderRequest extends ViopRequest {

    private String transactionId;

    public ImproveOrderRequest(Side direction, String comment, String symbol, Contract orderType, double price, int quantity, Validity timeInForce, Date date, String transactionId, OrderTicket category) {
        super(direction, comment, symbol, orderType, price, quantity, timeInForce, date, category);
        setTransactionId(transactionId);
    }

    @Override
    public RequestType2 getRequestType() {
        return RequestType2.VIOP_IMPROVEORDER;
    }

    @Override
    public String getReference() {

        StringBuilder sb = new StringBuilder();
        sb.append("<TransactionId>" + getTransactionId() + "</TransactionId>\r\n");
        // Asks formatNumber for 4 decimals with a dot as the separator.
        sb.append("<LimitFiyat>" + ErrorMessages.formatNumber(getPrice(), 4, '.') + "</LimitFiyat>\r\n");
        sb.append("<EmirSuresi>" + getTimeInForce().getCode() + "</EmirSuresi>\r\n");

        Date sessionDate = SessionState.getSessionDate();
        // Falls back to today's date when no session date is known; the two branches format
        // through different helpers.
        String dateFormated = sessionDate == null ? ErrorMessages.currentDate("yyyy.MM.dd") : NetworkUtils.formatDate(sessionDate);
        // Target validity sends the order's own date, stored through ViopRequest.setDate; every
        // other validity sends the session or fallback date.
        if (getTimeInForce().isTarget()) {
            sb.append("<BitisValor>").append(getDate()).append("</BitisValor>").append("\r\n");
        } else {
            sb.append("<BitisValor>").append(dateFormated).append("</BitisValor>").append("\r\n");
        }
        sb.append("<Adet>").append(getQuantity()).append("</Adet>").append("\r\n");
        // Closes the request and hcp elements that ViopRequest.getReference leaves open.
        sb.append("\r\n</request>\r\n</hcp>\r\n");

        return super.getReference() + "\r\n" + sb.toString();
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

}
