/*
 * Shared base for order requests. The constructor copies every order field through its setters.
 * getReference writes the InBoundHcp= prefix, the hcp element, a login block with session
 * credentials and the chosen subaccount, then opens the request element with the class code. The
 * request and hcp elements are left open, so each subclass calls super.getReference, appends its
 * own fields and writes both closing tags itself.
 */
package app.alrerio.request;

import c.d.a.a.xml.OrderRequest;
import com.belmenex.android.globalMenkul.model.SessionManager;
import order.Contract;
import order.OrderTicket;
import order.Side;
import order.Validity;
import session.SessionInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class ViopRequest extends OrderRequest {

    public ViopRequest(Side direction, String comment, String symbol, Contract orderType, double price,
                       int quantity, Validity timeInForce, Date date, OrderTicket category) {
        // Result is not used.
        SessionManager.getInstance().getSelectedAccount();
        setDirection(direction);
        setComment(comment);
        setSymbol(symbol);
        setOrderType(orderType);
        setPrice(price);
        setQuantity(quantity);
        setTimeInForce(timeInForce);
        setDate(date);
        setCategory(category);
    }

    @Override
    public String getReference() {
        StringBuilder requestBuilder = new StringBuilder();
        requestBuilder.append("InBoundHcp=");
        requestBuilder.append("\r\n");
        requestBuilder.append("<hcp>");
        requestBuilder.append("\r\n");
        requestBuilder.append("<login>");
        requestBuilder.append("\r\n");
        // Credentials and the subaccount label are read from the session singletons on every call,
        // so the message reflects the session when it is built, not when the request was
        // constructed.
        requestBuilder.append("<account-number>" + SessionInfo.getInstance().getToken() + "</account-number>");
        requestBuilder.append("\r\n");
        requestBuilder.append("<user-id>" + SessionInfo.getInstance().getCode() + "</user-id>");
        requestBuilder.append("\r\n");
        requestBuilder.append("<password>" + SessionInfo.getInstance().getAccount() + "</password>");
        requestBuilder.append("\r\n");
        requestBuilder.append("<hcp-client-type>GlobalAndroid</hcp-client-type>");
        requestBuilder.append("\r\n");
        String chosenAccount = SessionManager.getInstance().getSelectedAccount().getLabel();
        requestBuilder.append("<chosen-subaccount>" + chosenAccount + "</chosen-subaccount>");
        requestBuilder.append("\r\n");

        requestBuilder.append("</login>");
        requestBuilder.append("\r\n");

        StringBuilder sb = new StringBuilder();
        sb.append("<request>\r\n");
        // No line break follows the class element; each subclass starts its part with a line
        // break.
        sb.append("<class>").append(getRequestType().code).append("</class>");

        requestBuilder.append(sb.toString());

        return requestBuilder.toString();
    }

    @Override
    public void setDate(Date date) {
        super.setDate(date);
        // A null date leaves the stored date unchanged; otherwise the date field holds the text in
        // yyyy.MM.dd form, which subclasses send as BitisValor for target validity.
        if (date != null) {
            this.date = new SimpleDateFormat("yyyy.MM.dd").format(date);
        }
    }

}
