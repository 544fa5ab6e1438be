/*
 * Names each request kind and pairs it with a fixed string code in the public code field; there is
 * no lookup from a code back to a constant.
 */
package order;

public enum RequestType2 {
    /**
     * Short codes, several of them letters unrelated to the constant name, so the code must be
     * read from the field rather than derived from name().
     */
    SecurityList("x"),
    PositionList("AN"),
    OrderList("AF"),
    CollateralList("BB"),
    NewOrder("D"),
    OrderUpdate("G"),
    OrderCancel("F"),
    MarginCalculate("mx01"),
    RealizedOrderList("AD"),
    OrderHistory("mx03"),
    CashReport("mx04"),
    PortfolioMarginCalculate("mx05"),

    /**
     * In this group each code repeats the constant name exactly, spelling included.
     */
    VIOP_GETFILIST("VIOP_GETFILIST"),
    VIOP_GETPRICE("VIOP_GETPRICE"),
    VIOP_GETORDERDATETYPE("VIOP_GETORDERDATETYPE"),
    VIOP_GETORDERPRICETYPE("VIOP_GETORDERPRICETYPE"),
    VIOP_GETORDERTRANTYPE("VIOP_GETORDERTRANTYPE"),
    VIOP_SAVEFUTUREORDER("VIOP_SAVEFUTUREORDER"),
    VIOP_IMPROVEORDER("VIOP_IMPROVEORDER"),
    VIOP_GETAVALIABLEBUSSINESSDAY("VIOP_GETAVALIABLEBUSSINESSDAY"),
    VIOP_CANCELORDER("VIOP_CANCELORDER"),
    VIOP_GETACCOUNTSTATEMENT("VIOP_GETACCOUNTSTATEMENT"),
    VIOP_GETCUSTOMERTRANSACTIONS("VIOP_GETCUSTOMERTRANSACTIONS"),
    VIOP_GETPROFITLOSS("VIOP_GETPROFITLOSS"),
    VIOP_GET_TD_RPT_NONMONETARY_COLLATERAL_RECORDS("VIOP_GET_TD_RPT_NONMONETARY_COLLATERAL_RECORDS"),
    VIOP_GET_CASH_TRANSACTIONS_ABSTARCT("VIOP_GET_CASH_TRANSACTIONS_ABSTARCT"),
    VIOP_GET_TD_RPT_TOOLS_TRADE_CONFIRMATION_RECORDS("VIOP_GET_TD_RPT_TOOLS_TRADE_CONFIRMATION_RECORDS"),
    VIOP_GET_TD_RPT_SHORT_POSITION_RECORDS("VIOP_GET_TD_RPT_SHORT_POSITION_RECORDS"),
    VIOP_GETCOLLATERALINFO("VIOP_GETCOLLATERALINFO"),
    VIOP_GETCOMPLETEDORDERINFO("VIOP_GETCOMPLETEDORDERINFO"),
    VIOP_GETCUSTOMEROVERALL("VIOP_GETCUSTOMEROVERALL"),
    VIOP_GETORDERHISTORY("VIOP_GETORDERHISTORY"),

    /**
     * These constants use codes with a VIOP_ prefix that differ from their names.
     */
    gendeksCollateralList("VIOP_TEMINAT"),
    gendeksRealizedOrders("VIOP_GER"),
    gendeksPositionList("VIOP_POZ"),
    gendeksOrderList("VIOP_IZL"),
    gendeksOrderTransaction("VIOP_ISL"),

    /**
     * This group uses uppercase codes that share no text with the constant names.
     */
    globalSecurityList("VIPSOZLESMELER"),
    globalPositionList("VIPPOZISYONLAR"),
    globalCollateralList("VIPTEMINATLAR"),
    globalOrderList("VIPEMIRLER"),
    globalNewOrder("VIPEMIR"),
    globalOrderModify("VIPEMIRIYILESTIR"),
    globalOrderCancel("VIPEMIRIPTAL");

    public final String code;

    RequestType2(String code) {
        this.code = code;
    }
}
