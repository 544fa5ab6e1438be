/*
 * Builds the plain-text request strings sent to an HCP server, and chooses which request objects
 * the trading layer gets back as Holding results. Each request is an "InBoundHcp=" line, an <hcp>
 * element, a <login> block filled from the TradeSession, and a <request> element whose <class>
 * names the operation, with every line ending in CRLF. Most format methods build only the request
 * body and pass it to buildEnvelope. formatPrice, formatAmount, formatVolume and formatCode write
 * the same envelope out by hand. The methods here keep no fields of their own, and order and
 * session values are concatenated into the markup directly.
 */
package app.broker.remote;

import app.instrument.ErrorMessages;
import c.d.a.a.portfolio.SessionState;
import app.trade.model.TradeSession;
import app.trade.model2.Branch;
import app.trade.model2.Instrument;
import app.trade.model2.NotifyType;
import app.trade.model2.Order;
import app.trade.model2.OrderSide;
import app.trade.model2.ShortSellingStatus;
import app.alrerio.request.CancelOrderRequest;
import app.alrerio.request.GetAccountStatementRequest;
import app.alrerio.request.GetCollateralInfoRequest;
import app.alrerio.request.GetCustomerOverallRequest;
import app.alrerio.request.GetCustomerTransactionsRequest;
import app.alrerio.request.GetFileListRequest;
import app.alrerio.request.ImproveOrderRequest;
import app.alrerio.request.SaveFutureOrderRequest;
import app.trading.model.UpdateListener;
import order.Contract;
import order.OrderTicket;
import order.Side;
import order.Validity;
import session.Holding;

import java.util.ArrayList;
import java.util.Date;

/**
 * A ReportFormatter whose overridden format methods each return a complete HCP request string,
 * ready to send and starting with the InBoundHcp= prefix.
 */
public class HcpRequestBuilder extends ReportFormatter {
    // Wraps a request body in the HCP envelope, optionally preceded by the login block.
    public static String buildEnvelope(boolean includeLogin, String accountId, String userName, String password,
                                        String subAccountNo, String clientType, String body) {
        // A null, empty or all-blank sub-account number falls back to "0", so "  " becomes "0".
        // Any other value is kept untrimmed, so " 3" is sent with its leading space.
        String subAccount = (subAccountNo == null || subAccountNo.trim().length() == 0) ? "0" : subAccountNo;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("InBoundHcp=\r\n");
        stringBuilder.append("<hcp>\r\n");
        // Only the login block depends on includeLogin. With false, the output is the prefix,
        // <hcp>, the body and </hcp>, and the credential and sub-account arguments are not read.
        // Every caller in this class passes true.
        if (includeLogin) {
            stringBuilder.append("<login>\r\n");
            stringBuilder.append("<account-number>" + accountId + "</account-number>\r\n");
            stringBuilder.append("<user-id>" + userName + "</user-id>\r\n");
            stringBuilder.append("<password>" + password + "</password>\r\n");
            stringBuilder.append("<hcp-client-type>" + clientType + "</hcp-client-type>\r\n");
            stringBuilder.append("<chosen-subaccount>" + subAccount + "</chosen-subaccount>\r\n");
            stringBuilder.append("</login>\r\n");
        }
        // The body goes in verbatim, so callers must supply complete <request> markup that already
        // has its own CRLF line endings.
        stringBuilder.append(body);
        stringBuilder.append("</hcp>");
        stringBuilder.append("\r\n");
        return stringBuilder.toString();
    }

    /**
     * Builds an INSTANT-POSITION request with Konsolide set to 1 and writes the envelope inline.
     * The sub-account is -2 when useSubAccountNo is true; otherwise it is session.getLabel() as
     * is, so a null label is sent as the text "null" rather than the "0" that buildEnvelope would
     * substitute.
     */
    @Override
    public String formatPrice(TradeSession session, boolean useSubAccountNo) {
        String stringBuilder = "InBoundHcp=\r\n" +
                "<hcp>\r\n" +
                "<login>\r\n" +
                "<account-number>" + session.getAccountNo() + "</account-number>" + "\r\n" +
                "<user-id>" + session.getSymbolCode() + "</user-id>" + "\r\n" +
                "<password>" + session.getBranch() + "</password>" + "\r\n" +
                "<hcp-client-type>" + "GlobalAndroid" + "</hcp-client-type>" + "\r\n" +
                "<chosen-subaccount>" + (useSubAccountNo ? -2 : session.getLabel()) + "</chosen-subaccount>" + "\r\n" +
                "</login>" + "\r\n" +

                "<request>\r\n" +
                "<class>INSTANT-POSITION</class>\r\n" +
                "<Konsolide>1</Konsolide>\r\n" +
                "</request>\r\n" +

                "</hcp>" + "\r\n";
        return stringBuilder;
    }


    /**
     * Same INSTANT-POSITION request as formatPrice but without the Konsolide element. The chosen
     * sub-account is always the literal 0, and useSubAccountNo is not read.
     */
    @Override
    public String formatAmount(TradeSession session, boolean useSubAccountNo) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("InBoundHcp=\r\n");
        stringBuilder.append("<hcp>\r\n");
        stringBuilder.append("<login>\r\n");
        stringBuilder.append("<account-number>" + session.getAccountNo() + "</account-number>\r\n");
        stringBuilder.append("<user-id>" + session.getSymbolCode() + "</user-id>\r\n");
        stringBuilder.append("<password>" + session.getBranch() + "</password>\r\n");
        stringBuilder.append("<hcp-client-type>" + "GlobalAndroid" + "</hcp-client-type>\r\n");
        stringBuilder.append("<chosen-subaccount>" + 0 + "</chosen-subaccount>\r\n");
        stringBuilder.append("</login>\r\n");
        stringBuilder.append("<request>\r\n");
        stringBuilder.append("<class>INSTANT-POSITION</class>\r\n");
        stringBuilder.append("</request>\r\n");
        stringBuilder.append("</hcp>\r\n");
        return stringBuilder.toString();

    }

    /**
     * Requests GET-AVAILABLE-DAY-INFO through buildEnvelope, so a blank or null session label is
     * sent as sub-account 0.
     */
    @Override
    public String formatStatus(TradeSession session) {
        return buildEnvelope(true, session.getAccountNo(), session.getSymbolCode(), session.getBranch(),
                session.getLabel(), "GlobalAndroid",
                "<request>\r\n<class>GET-AVAILABLE-DAY-INFO</class>\r\n</request>\r\n");
    }

    /**
     * Builds an EQ_CHAINORDER_UPDATE request for a chained order, using order.getNotes() as the
     * transaction id. The improve price comes from getFilledQuantity, and the unit fields are cast
     * to int, which drops fractions, so a remaining quantity of 12.9 is sent as 12.
     */
    @Override
    public String formatOrderTitle(TradeSession session, Order order) {

        double improvePrice = order.getFilledQuantity();
        double baseRate = improvePrice;
        // Derivative instruments always send an improve price of 0.0. A filled quantity of 105.5
        // is sent as 105.5 for other instruments but as 0.0 here. getDetailObject() must return
        // non-null for this call.
        if (order.getDetailObject().isDerivative()) {
            baseRate = 0.0;
        }

        String body = "<request>\r\n" +
                "<class>EQ_CHAINORDER_UPDATE</class>\r\n" +
                "<transactionId>" + order.getNotes() + "</transactionId>\r\n" +
                "<improvePrice>" + baseRate + "</improvePrice>\r\n" +
                "<improveUnits>" + ((int) order.getRemainingQuantity()) + "</improveUnits>\r\n" +
                "<oldUnit>" + ((int) order.getRate()) + "</oldUnit>\r\n" +
                "</request>\r\n";

        return buildEnvelope(true, session.getAccountNo(), session.getSymbolCode(), session.getBranch(),
                session.getLabel(), "GlobalAndroid", body);

    }

    /**
     * Adds one order to an existing chain. EQ_CHAINTOORDER_ADD points at the parent through
     * response.getNotes() as mainTransactionId and describes the new order inside a single <order>
     * element.
     */
    @Override
    public String formatTransfer(Order order, TradeSession session, Order response) {
        String instrumentCode = order.getDisplaySymbol();
        app.instrument.Instrument instr = new app.instrument.Instrument();
        // The display symbol is normalised through a new app.instrument.Instrument before it is
        // sent as the equity value.
        String instrumentName = instr.normalizeSymbol(instrumentCode);

        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("<request>\r\n");
        stringBuilder.append("<class>EQ_CHAINTOORDER_ADD</class>\r\n");
        stringBuilder.append("<mainTransactionId>" + response.getNotes() + "</mainTransactionId>\r\n");
        stringBuilder.append("<orders>\r\n");
        stringBuilder.append("<order>\r\n");

        stringBuilder.append("<equity>" + instrumentName + "</equity>\r\n");
        // A BUY side is sent as CREDIT, and any non-BUY side as DEBIT.
        String debitCredit = (order.getSide().equals(OrderSide.BUY)) ? "CREDIT" : "DEBIT";
        stringBuilder.append("<debitCredit>" + debitCredit + "</debitCredit>\r\n");
        // Unlike formatProfit, which casts units to int, the unit value is appended exactly as
        // getNetAmount returns it.
        stringBuilder.append("<unit>" + order.getNetAmount() + "</unit>\r\n");
        stringBuilder.append("<price>" + order.getPrice() + "</price>\r\n");


        // Orders on the DEN branch are sent with transaction type IO, and all others use the
        // detail instrument's code. The order's branch code is also sent as timeInForce.
        String transactionType = (order.getBranch().equals(Branch.findByCode("DEN"))) ? "IO" : order.getDetailObject().getCode();
        stringBuilder.append("<transactionType>" + transactionType + "</transactionType>\r\n");
        stringBuilder.append("<timeInForce>" + order.getBranch().getCode() + "</timeInForce>\r\n");
        // Only TAR-branch orders carry an expireDate, formatted from the settle date with
        // ErrorMessages pattern 1 and a "." separator.
        if (order.getBranch().equals(Branch.findByCode("TAR"))) {
            stringBuilder.append("<expireDate>" + ErrorMessages.formatDate(order.getSettleDate(), ".", 1) + "</expireDate>\r\n");
        }

        // The approval flag is added only for BUY orders whose comment is exactly "T". The null
        // test comes first, so an order with no comment skips the flag without an exception.
        if (order.getComment() != null && order.getComment().equals("T") && order.getSide().equals(OrderSide.BUY)) {
            stringBuilder.append("<approveNotification>" + 1 + "</approveNotification>\r\n");
        }

        stringBuilder.append("</order>\r\n");
        stringBuilder.append("</orders>\r\n");
        stringBuilder.append("</request>\r\n");

        return buildEnvelope(true, session.getAccountNo(), session.getSymbolCode(), session.getBranch(),
                session.getLabel(), "GlobalAndroid", stringBuilder.toString());

    }

    /**
     * Nothing is built from the update listeners; callers always receive null from this formatter.
     */
    @Override
    public Holding buildResult(ArrayList<UpdateListener> updateListenerList) {
        return null;
    }

    /**
     * Requests TODAYS-TRANSACTIONS through buildEnvelope, with the usual session credentials and
     * the "0" sub-account fallback.
     */
    @Override
    public String formatSide(TradeSession session) {
        return buildEnvelope(true, session.getAccountNo(), session.getSymbolCode(), session.getBranch(),
                session.getLabel(), "GlobalAndroid",
                "<request>\r\n<class>TODAYS-TRANSACTIONS</class>\r\n</request>\r\n");
    }

    /**
     * Builds an INSTANT-POSITION-SUMMARY request using formatPrice's sub-account rule: -2 when
     * useSubAccountNo is true, otherwise the label unchanged. The StringBuilder receives one
     * pre-concatenated string.
     */
    @Override
    public String formatVolume(TradeSession session, boolean useSubAccountNo) {
        StringBuilder stringBuilder = new StringBuilder();

        String accountNo = session.getAccountNo();

        stringBuilder.append("InBoundHcp=\r\n" +
                "<hcp>\r\n" +
                "<login>\r\n" +
                "<account-number>" + accountNo + "</account-number>" + "\r\n" +
                "<user-id>" + session.getSymbolCode() + "</user-id>" + "\r\n" +
                "<password>" + session.getBranch() + "</password>" + "\r\n" +
                "<hcp-client-type>" + "GlobalAndroid" + "</hcp-client-type>" + "\r\n" +
                "<chosen-subaccount>" + (useSubAccountNo ? -2 : session.getLabel()) + "</chosen-subaccount>" + "\r\n" +
                "</login>" + "\r\n" +

                "<request>\r\n" +
                "<class>INSTANT-POSITION-SUMMARY</class>\r\n" +
                "</request>\r\n" +

                "</hcp>" + "\r\n"
        );

        return stringBuilder.toString();
    }

    /**
     * Builds a delete request whose shape depends on order.isDirect(). Non-direct orders use
     * EQUITY-ORDER-MODIFY with a DELETE modify-request keyed by atp-ref. Direct orders use
     * EQ_ORDER_DELETE keyed by transactionId. Both take the id from getNotes().
     */
    @Override
    public String formatCommission(TradeSession session, Order order) {

        String body;
        if (!order.isDirect()) {
            body = "<request>\r\n" +
                    "<class>EQUITY-ORDER-MODIFY</class>\r\n" +
                    "<modify-request>\r\n" +
                    "<type>DELETE</type>\r\n" +
                    "<atp-ref>" + order.getNotes() + "</atp-ref>\r\n" +
                    "</modify-request>\r\n";
        } else {
            body = "<request>\r\n" +
                    "<class>EQ_ORDER_DELETE</class>\r\n" +
                    "<transactionId>" + order.getNotes() + "</transactionId>\r\n";
        }

        // The closing request tag is appended after the branch so both shapes share it. The modify
        // variant has already closed its inner modify-request element before this point.
        body += "</request>\r\n";


        return buildEnvelope(true, session.getAccountNo(), session.getSymbolCode(), session.getBranch(),
                session.getLabel(), "GlobalAndroid", body);

    }

    /**
     * Builds an EQUITY-ORDER-MODIFY REPRICE request. It follows formatOrderTitle's rules: filled
     * quantity as improve price, 0.0 for derivatives, and int-truncated unit fields. It adds the
     * old price and a timeInForce taken from order.getAccount().getCode().
     */
    @Override
    public String formatNetAmount(TradeSession session, Order order) {

        double improvePrice = order.getFilledQuantity();
        double baseRate = improvePrice;
        if (order.getDetailObject().isDerivative()) {
            baseRate = 0.0;
        }

        String body = "<request>\r\n" +
                "<class>EQUITY-ORDER-MODIFY</class>\r\n" +
                "<modify-request>\r\n" +
                "<type>REPRICE</type>\r\n" +
                "<atp-ref>" + order.getNotes() + "</atp-ref>\r\n" +
                "<improvePrice>" + baseRate + "</improvePrice>\r\n" +
                "<improveUnit>" + ((int) order.getRemainingQuantity()) + "</improveUnit>\r\n" +
                "<oldUnit>" + ((int) order.getRate()) + "</oldUnit>\r\n" +
                "<oldPrice>" + order.getPrice() + "</oldPrice>\r\n" +
                "<timeInForce>" + order.getAccount().getCode() + "</timeInForce>\r\n";

        // The expireDate is added only when the account equals the TAR branch. Here it is
        // formatted from getOrderDate, whereas formatTransfer and formatProfit use the settle
        // date.
        if (order.getAccount().equals(Branch.findByCode("TAR"))) {
            body += "<expireDate>" + ErrorMessages.formatDate(order.getOrderDate(), ".", 1) + "</expireDate>\r\n";
        }

        // maxFloor is sent only when getCommission() is positive, and its value is getStopPrice()
        // cast to int. With a commission of 1 and a stop price of 250.7, the request carries
        // maxFloor 250; with a commission of 0 the element is omitted.
        if (order.getCommission() > 0) {
            body += "<maxFloor>" + ((int) order.getStopPrice()) + "</maxFloor>\r\n";
        }

        // The inner modify-request must be closed before request, so these two closing tags stay
        // in this order.
        body += "</modify-request>\r\n" +
                "</request>\r\n";

        return buildEnvelope(true, session.getAccountNo(), session.getSymbolCode(), session.getBranch(),
                session.getLabel(), "GlobalAndroid", body);
    }

    /**
     * Lists chained orders through EQ_CHAINORDER_LIST, with the caller's baseDate supplying the
     * only filter element.
     */
    @Override
    public String formatExpiry(TradeSession session, Date baseDate) {

        // The transaction date uses ErrorMessages pattern 1, the same as the expireDate elements.
        String body = "<transactionDate>" + ErrorMessages.formatDate(baseDate, ".", 1) + "</transactionDate>\r\n";
        String request = "<request>\r\n" + "<class>EQ_CHAINORDER_LIST</class>\r\n" + body + "</request>\r\n";
        return buildEnvelope(true, session.getAccountNo(), session.getSymbolCode(), session.getBranch(),
                session.getLabel(), "GlobalAndroid", request);
    }

    /**
     * Sends an ECHO request built from explicit credentials instead of a session. The null
     * sub-account makes buildEnvelope send "0".
     */
    @Override
    public String formatRange(String accountNumber, String userName, String password) {
        return buildEnvelope(true, accountNumber, userName, password, null, "GlobalAndroid",
                "<request>\r\n<class>ECHO</class>\r\n</request>\r\n");
    }

    /**
     * Builds a new EQUITY-ORDER request. It first derives the price, the value date and the two
     * notification flags from the order. It then appends elements in a fixed order, because
     * optional elements such as the limit control, approval, expireDate and maxFloor are placed
     * between fixed ones. The body is wrapped by buildEnvelope like the other session-based
     * requests.
     */
    @Override
    public String formatProfit(TradeSession session, Order order) {


        boolean emailNotification;
        boolean smsNotification;
        String instrumentCode = order.getDisplaySymbol();
        app.instrument.Instrument instr = new app.instrument.Instrument();
        String instrumentName = instr.normalizeSymbol(instrumentCode);
        // The price is held as a Double so it can be replaced by 0D. With no detail instrument,
        // the order price is kept.
        Double baseRate = order.getPrice();
        Date baseDate = order.getExpiryDate();
        NotifyType baseType = order.getNotifyType();
        app.trade.model2.Instrument baseInstrument = order.getDetailObject();
        OrderSide baseSide = order.getSide();
        Branch baseBranch = order.getBranch();


        if (baseInstrument != null) {
            if (baseInstrument.isDerivative()) {
                baseRate = 0D;
            }
        }


        // A missing expiry date defaults to the date held by the shared SessionState. That date
        // then drives both the value-date and the limit-control comparison below.
        if (baseDate == null) {
            baseDate = SessionState.getSessionState().getDate();
        }


        // MAIL sets only the email flag, SMS only the SMS flag, MAIL_AND_SMS both, and any other
        // type neither. equals is called on baseType, so a null notify type throws here.
        if (baseType.equals(NotifyType.MAIL)) {
            smsNotification = false;
            emailNotification = true;
        } else if (baseType.equals(NotifyType.SMS)) {
            smsNotification = true;
            emailNotification = false;

        } else if (baseType.equals(NotifyType.MAIL_AND_SMS)) {
            smsNotification = true;
            emailNotification = true;
        } else {
            smsNotification = false;
            emailNotification = false;
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("<request>\r\n");
        stringBuilder.append("<class>EQUITY-ORDER</class>\r\n");
        stringBuilder.append("<equity>" + instrumentName + "</equity>\r\n");
        // BUY is encoded as A and any other side as S. Units are cast to int, so 10.7 is sent as
        // 10.
        stringBuilder.append("<buysell>" + ((baseSide.equals(OrderSide.BUY)) ? "A" : "S") + "</buysell>" + "\r\n");
        stringBuilder.append("<units>" + ((int) order.getNetAmount()) + "</units>\r\n");
        stringBuilder.append("<price>" + baseRate + "</price>\r\n");
        // value-date uses ErrorMessages pattern 5, while expireDate elements use pattern 1.
        stringBuilder.append("<value-date>" + ErrorMessages.formatDate(baseDate, ".", 5) + "</value-date>\r\n");

        stringBuilder.append("<emailNotification>");
        stringBuilder.append("" + ((emailNotification) ? 1 : 0));
        stringBuilder.append("</emailNotification>\r\n");

        Date currentDate = new Date();
        // The limit-control flag is only sent when the value date and the current time format
        // differently under ErrorMessages pattern 4, so it is omitted for orders valued on that same
        // period. It sits between the email and SMS flags, and moving it changes the element order
        // the server receives.
        if (!ErrorMessages.formatDate(baseDate, ".", 4).equals(ErrorMessages.formatDate(currentDate, ".", 4))) {
            stringBuilder.append("<checkUpperLowerLimitControl>0</checkUpperLowerLimitControl>\r\n");
        }

        stringBuilder.append("<smsNotification>");
        stringBuilder.append("" + ((smsNotification) ? 1 : 0));
        stringBuilder.append("</smsNotification>\r\n");


        // The shortfall element is always present. It is 1 only for a SELL whose getInstrument()
        // equals ShortSellingStatus.ACTIVE, and 0 for every other case, including all BUY orders.
        if (baseSide.equals(OrderSide.SELL)) {
            if (order.getInstrument().equals(ShortSellingStatus.ACTIVE)) {
                stringBuilder.append("<shortfall>" + 1 + "</shortfall>\r\n");
            } else {
                stringBuilder.append("<shortfall>" + 0 + "</shortfall>\r\n");
            }

        } else {
            stringBuilder.append("<shortfall>" + 0 + "</shortfall>\r\n");
        }

        if (order.getComment() != null && order.getComment().equals("T") && baseSide.equals(OrderSide.BUY)) {
            stringBuilder.append("<approveNotification>" + 1 + "</approveNotification>\r\n");
        }


        // For the IBG instrument, the transaction type is the code of the LMT instrument, and a
        // maxFloor is added further down. Every other instrument follows formatTransfer's rule: IO
        // for the DEN branch, otherwise the detail instrument's code.
        if (order.getDetailObject().equals(app.trade.model2.Instrument.findByCode("IBG"))) {
            stringBuilder.append("<transactionType>");
            stringBuilder.append(app.trade.model2.Instrument.findByCode("LMT").getCode());
            stringBuilder.append("</transactionType>");
            stringBuilder.append("\r\n");
        } else {
            String transactionType = (order.getBranch().equals(Branch.findByCode("DEN"))) ? "IO" : order.getDetailObject().getCode();
            stringBuilder.append("<transactionType>" + transactionType + "</transactionType>\r\n");
        }

        // Symbols for which isHedgeCode is true take the IKG branch code as timeInForce,
        // overriding the order's branch. The expireDate test below still checks the order's own
        // branch, so a hedge symbol on TAR gets IKG as timeInForce plus a TAR expiry date.
        if (app.instrument.Instrument.isHedgeCode(instrumentCode)) {
            stringBuilder.append("<timeInForce>" + Branch.findByCode("IKG").getCode() + "</timeInForce>\r\n");
        } else {
            stringBuilder.append("<timeInForce>" + baseBranch.getCode() + "</timeInForce>\r\n");
        }


        if (baseBranch.equals(Branch.findByCode("TAR"))) {
            stringBuilder.append("<expireDate>" + ErrorMessages.formatDate(order.getSettleDate(), ".", 1) + "</expireDate>\r\n");
        }


        // Only IBG orders carry maxFloor here, and the value is getCommission() cast to int.
        // formatNetAmount instead sends the stop price and gates it on a positive commission.
        if (order.getDetailObject().equals(app.trade.model2.Instrument.findByCode("IBG"))) {
            stringBuilder.append("<maxFloor>");
            stringBuilder.append((int) order.getCommission());
            stringBuilder.append("</maxFloor>");
            stringBuilder.append("\r\n");
        }

        stringBuilder.append("</request>\r\n");

        return buildEnvelope(true, session.getAccountNo(), session.getSymbolCode(), session.getBranch(),
                session.getLabel(), "GlobalAndroid", stringBuilder.toString());
    }

    /**
     * Builds a GET-TRADE-LIMIT-BY-TYPE request with no limit type. Because the envelope is written
     * inline, the label is sent unchanged, without the "0" fallback.
     */
    @Override
    public String formatCode(TradeSession session) {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("InBoundHcp=\r\n");
        stringBuilder.append("<hcp>\r\n");
        stringBuilder.append("<login>\r\n");
        stringBuilder.append("<account-number>" + session.getAccountNo() + "</account-number>\r\n");
        stringBuilder.append("<user-id>" + session.getSymbolCode() + "</user-id>\r\n");
        stringBuilder.append("<password>" + session.getBranch() + "</password>\r\n");
        stringBuilder.append("<hcp-client-type>" + "GlobalAndroid" + "</hcp-client-type>\r\n");
        stringBuilder.append("<chosen-subaccount>" + session.getLabel() + "</chosen-subaccount>\r\n");
        stringBuilder.append("</login>\r\n");
        stringBuilder.append("<request>\r\n");
        stringBuilder.append("<class>GET-TRADE-LIMIT-BY-TYPE</class>\r\n");
        stringBuilder.append("</request>\r\n");
        stringBuilder.append("</hcp>\r\n");
        return stringBuilder.toString();
    }

    /**
     * Same request class as formatCode, narrowed with the limittype Hisse-T2 and sent through
     * buildEnvelope, so a blank label becomes "0".
     */
    @Override
    public String formatTime(TradeSession session) {
        return buildEnvelope(true, session.getAccountNo(), session.getSymbolCode(), session.getBranch(),
                session.getLabel(), "GlobalAndroid",
                "<request>\r\n<class>GET-TRADE-LIMIT-BY-TYPE</class>\r\n<limittype>Hisse-T2</limittype>\r\n</request>\r\n");
    }

    /**
     * Each result factory returns a new request object typed as Holding, with a fixed mapping:
     * failure gives GetCustomerTransactionsRequest, pending gives GetAccountStatementRequest,
     * success gives GetCustomerOverallRequest, cancelled gives GetFileListRequest, and empty gives
     * GetCollateralInfoRequest.
     */
    @Override
    public Holding failureResult() {
        return new GetCustomerTransactionsRequest();
    }


    @Override
    public Holding pendingResult() {
        return new GetAccountStatementRequest();
    }


    @Override
    public Holding successResult() {
        return new GetCustomerOverallRequest();
    }


    @Override
    public Holding cancelledResult() {
        return new GetFileListRequest();
    }


    @Override
    public Holding emptyResult() {
        return new GetCollateralInfoRequest();
    }


    /**
     * Passes every argument straight to SaveFutureOrderRequest in the same order, including the
     * int branch.
     */
    @Override
    public Holding createOrderResult(Side orderSide, String orderNo, String message, Contract instrument, double price, int volume, Validity validity, Date expiryDate, OrderTicket ticket, int branch) {
        return new SaveFutureOrderRequest(orderSide, orderNo, message, instrument, price, volume, validity, expiryDate, ticket, branch);
    }


    /**
     * The delete flag alone decides the type: false builds an ImproveOrderRequest and true a
     * CancelOrderRequest, both from the same ten arguments.
     */
    @Override
    public Holding createAmendResult(Side tran, String accountNumber, String orderNumber, Contract instrument, double price, int volume, Validity validity, Date expiryDate, String notes, boolean delete, OrderTicket ticket) {
        if (!delete) {
            return new ImproveOrderRequest(tran, accountNumber, orderNumber, instrument, price, volume, validity, expiryDate, notes, ticket);
        }
        return new CancelOrderRequest(tran, accountNumber, orderNumber, instrument, price, volume, validity, expiryDate, notes, ticket);
    }
    /**
     * Requests VIOP_GETAVALIABLEBUSSINESSDAY with SeansTipi taken from session.getPageSize(),
     * wrapped by buildEnvelope with the session login.
     */
    @Override
    public String formatOrderDescription(TradeSession session) {
        String body ="<request>\r\n"+
                "<class>VIOP_GETAVALIABLEBUSSINESSDAY</class>\r\n"+
                "<SeansTipi>"+session.getPageSize()+"</SeansTipi>\r\n"+
                "</request>\r\n";

        return buildEnvelope(true, session.getAccountNo(), session.getSymbolCode(), session.getBranch(),
                session.getLabel(), "GlobalAndroid", body);
    }
}
