/*
 * Builds the cancel message for an existing order. It writes the login header and open request
 * element from ViopRequest, then the order's TransactionId, a quantity of 0, the validity code,
 * today's date as BitisValor, and the closing request and hcp tags.
 */
package app.alrerio.request;

import app.instrument.ErrorMessages;
import order.Contract;
import order.OrderTicket;
import order.RequestType2;
import order.Side;
import order.Validity;

import java.util.Date;

public class CancelOrderRequest extends ViopRequest {

    /**
     * Identifies the order to cancel and is concatenated as is, so a null value is written as the
     * text null.
     */
    private String transactionId;

    public CancelOrderRequest(Side direction, String comment, String symbol, Contract orderType, double price, int quantity, Validity timeInForce, Date date, String transactionId, OrderTicket category) {
        super(direction, comment, symbol, orderType, price, quantity, timeInForce, date, category);
        setTransactionId(transactionId);
    }

    @Override
    public RequestType2 getRequestType() {
        return RequestType2.VIOP_CANCELORDER;
    }

    @Override
    public String getReference() {

        StringBuilder sb = new StringBuilder();
        sb.append("<TransactionId>" + getTransactionId() + "</TransactionId>\r\n");
        // Quantity is always sent as 0 here, whatever quantity the constructor received.
        sb.append("<Adet>0</Adet>\r\n");
        sb.append("<EmirSuresi>" + getTimeInForce().getCode() + "</EmirSuresi>\r\n");
        sb.append("<BitisValor>" + ErrorMessages.currentDate("yyyy.MM.dd") + "</BitisValor>\r\n");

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
