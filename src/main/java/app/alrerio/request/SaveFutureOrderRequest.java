/*
 * Assembles a new futures order message on top of the ViopRequest header. It writes the validity
 * and order type codes, the buy or sell side, the contract from the tick spec for the symbol, the
 * quantity, the limit and trigger prices, the value and end dates, the trigger symbol and trigger
 * price type, and a session type for higher subscription levels. Order types marked special take
 * their trigger data from the OrderTicket category, so that category must be set for them.
 */
package app.alrerio.request;

import app.codes.QuoteType;
import app.instrument.ErrorMessages;
import c.d.a.a.portfolio.SessionState;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.tradeactivities.TradeActivity;
import order.Contract;
import order.OrderTicket;
import order.RequestType2;
import order.Side;
import order.Validity;

import java.util.Date;

/**
 * Builds a new futures order. Its fields follow the login block and the open request element
 * written by ViopRequest.getReference.
 */
public class SaveFutureOrderRequest extends ViopRequest {

    /**
     * Written to the message only when the subscription level is above 2; otherwise it is kept but
     * not sent.
     */
    private int sessionType = 0;

    public SaveFutureOrderRequest(Side direction, String comment, String symbol, Contract orderType, double price, int quantity, Validity timeInForce, Date date, OrderTicket category, int sessionType) {
        super(direction, comment, symbol, orderType, price, quantity, timeInForce, date, category);
        this.sessionType = sessionType;
    }

    @Override
    public RequestType2 getRequestType() {
        return RequestType2.VIOP_SAVEFUTUREORDER;
    }

    @Override
    public String getReference() {

        StringBuilder sb = new StringBuilder();
        sb.append("<EmirSuresi>" + getTimeInForce().getCode() + "</EmirSuresi>\r\n");
        sb.append("<EmirTipi>" + getOrderType().getCode() + "</EmirTipi>\r\n");

        // Sell maps to DEBIT and Buy to CREDIT; any other side leaves out IslemTipi entirely.
        if (getDirection().equals(Side.Sell)) {
            sb.append("<IslemTipi>DEBIT</IslemTipi>\r\n");
        } else if (getDirection().equals(Side.Buy)) {
            sb.append("<IslemTipi>CREDIT</IslemTipi>\r\n");
        }

        // The contract element comes from the tick spec's price group, not from the symbol text
        // itself.
        sb.append("<FinInstIdSozlesme>" + TradeActivity.findTickSpec(getSymbol()).getPriceGroup() + "</FinInstIdSozlesme>\r\n");
        sb.append("<Adet>" + getQuantity() + "</Adet>\r\n");

        // Alternate order types send a limit price of 0; all others send the price with 4
        // decimals.
        if (!getOrderType().isAlternate()) {
            sb.append("<LimitFiyat>" + ErrorMessages.formatNumber(getPrice(), 4, '.') + "</LimitFiyat>\r\n");
        } else if (getOrderType().isAlternate()) {
            sb.append("<LimitFiyat>0</LimitFiyat>\r\n");
        }

        // Special types send the category's trigger price at 2 decimals; others send 0 formatted
        // the same way.
        if (getOrderType().isSpecial()) {
            sb.append("<SartFiyat>" + ErrorMessages.formatNumber(getCategory().getPrice().doubleValue(), 2, '.') + "</SartFiyat>\r\n");
        } else {
            sb.append("<SartFiyat>" + ErrorMessages.formatNumber(0.0, 2, '.') + "</SartFiyat>\r\n");
        }

        Date sessionDate = SessionState.getSessionDate();
        String dateFormated = sessionDate == null ? ErrorMessages.currentDate("yyyy.MM.dd") : NetworkUtils.formatDate(sessionDate);
        // Valor is always the session date, or today when none is known.
        sb.append("<Valor>" + dateFormated + "</Valor>\r\n");
        if (getTimeInForce().isTarget()) {
            sb.append("<BitisValor>" + getDate() + "</BitisValor>\r\n");
        } else {
            sb.append("<BitisValor>" + dateFormated + "</BitisValor>\r\n");
        }

        // Both stay empty unless the order type is special; the elements are still sent, but
        // blank.
        String sartSembol = "";
        String sartFiyatTipi = "";
        if (getOrderType().isSpecial()) {
            sartSembol = getCategory().getInstrument().formatCode(getCategory().getInstrument().getSymbol());
            QuoteType side = getCategory().getSide();
            // The code is a digit for the quote (Ask 1, Last 2, Bid 3) plus U for a High side or D
            // for a Low side; any other side leaves it empty.
            if (side == QuoteType.BidHigh) {
                sartFiyatTipi = "3U";
            } else if (side == QuoteType.BidLow) {
                sartFiyatTipi = "3D";
            } else if (side == QuoteType.AskHigh) {
                sartFiyatTipi = "1U";
            } else if (side == QuoteType.AskLow) {
                sartFiyatTipi = "1D";
            } else if (side == QuoteType.LastHigh) {
                sartFiyatTipi = "2U";
            } else if (side == QuoteType.LastLow) {
                sartFiyatTipi = "2D";
            }
        }
        sb.append("<SartSembol>").append(sartSembol).append("</SartSembol>").append("\r\n");
        sb.append("<SartFiyatTipi>").append(sartFiyatTipi).append("</SartFiyatTipi>").append("\r\n");
        int lev = DefaultApplication.getSubscriptionLevel();
        // This is the same above-2 test that adds the Seans column in
        // ViopStrings.getContractHeaders.
        if (lev > 2) {
            sb.append("<SeansTipi>").append(sessionType).append("</SeansTipi>").append("\r\n");
        }

        // Closes the request and hcp elements that ViopRequest.getReference leaves open.
        sb.append("\r\n</request>\r\n</hcp>\r\n");
        return super.getReference() + "\r\n" + sb.toString();
    }

}
