/*
 * Carries one order's identity, side, prices, quantities, status and texts as mutable fields
 * behind getters and setters, plus an OrderTicket holding execution details. splitByStatus
 * partitions a list into waiting, filled and canceled arrays by status. toFullRow and toSummaryRow
 * flatten an order into an Object array for a table, replacing missing or zero values with
 * placeholder strings and reading the execution's instrument, price, basis and limit. toFullRow
 * adds a session column only when DefaultApplication allows delayed quotes.
 */
package app.trading.model;

import app.trade.model.SessionMode;
import order.Contract;
import order.OrderStatus;
import order.OrderTicket;
import order.Side;
import order.Validity;

import com.belmenex.android.globalMenkul.DefaultApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/**
 * Order entry with its status, prices, quantities and texts, plus an
 * {@link OrderTicket} execution payload. Can render itself as a table row.
 */
public class Order {

    private Double price;
    private String symbol;
    private int quantity;
    private OrderStatus status;
    private String message;
    private String note, id, validity, account, exchangeRef, refCode;
    private int number, filledQuantity;
    private Side side;
    private String description;
    private double avgPrice;
    private Date date;
    /**
     * Starts at 0.0 rather than null, so getCommission returns a number until setCommission is
     * given null.
     */
    private Double commission = 0.0;
    /**
     * Starts as an empty ticket because both row methods call getExecution() and dereference the
     * result without a null check; replacing it with null makes them throw.
     */
    private OrderTicket execution = new OrderTicket();
    private Contract trigger;
    private Validity extra;
    /**
     * Defaults to the Intraday code; toFullRow turns it back into a SessionMode with fromCode for
     * the optional session column.
     */
    private int marketType = SessionMode.Intraday.getCode();
    private TickSpec parent;

    /**
     * Splits the input list into three buckets by {@link OrderStatus}.
     * <ul>
     *   <li>0 → {@code Waiting} bucket</li>
     *   <li>1 → {@code Filled} bucket</li>
     *   <li>2 → {@code Canceled} bucket</li>
     * </ul>
     */
    public final static Order[][] splitByStatus(ArrayList<Order> orders) {
        // Vectors keep each bucket in input order, so orders sharing a status keep their relative
        // order.
        Vector<Order> waitingOrders = new Vector<Order>();
        Vector<Order> canceledOrders = new Vector<Order>();
        Vector<Order> filledOrders = new Vector<Order>();

        // A null list, or a null entry in it, throws here. The catch ends the scan:
        // orders sorted so far are kept and later ones are dropped. A null list yields three empty
        // arrays.
        try {
            int c = 0;
            while (c < orders.size()) {
                // Calling equals on the constant means a null status compares false instead of
                // throwing.
                if (OrderStatus.Waiting.equals(orders.get(c).getStatus())) {
                    waitingOrders.add(orders.get(c));
                } else if (OrderStatus.Canceled.equals(orders.get(c).getStatus())) {
                    canceledOrders.add(orders.get(c));
                } else if (OrderStatus.Filled.equals(orders.get(c).getStatus())) {
                    filledOrders.add(orders.get(c));
                }
                // Orders with any other status, or with no status, go into no bucket.
                c++;
            }
        } catch (Exception e) {
        }

        // Example: input Filled A, Waiting B, Canceled C, Filled D gives result[0] = {B},
        // result[1] = {A, D}, result[2] = {C}; the slot order differs from the order of the checks
        // above.
        Order[][] result = new Order[3][];
        result[0] = new Order[waitingOrders.size()];
        // The target array has exactly the bucket's size, so toArray fills it in place and that
        // same array is what result holds.
        waitingOrders.toArray(result[0]);
        result[1] = new Order[filledOrders.size()];
        filledOrders.toArray(result[1]);
        result[2] = new Order[canceledOrders.size()];
        canceledOrders.toArray(result[2]);

        return result;
    }

    public int getNumber() {
        return number;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setExecution(OrderTicket execution) {
        this.execution = execution;
    }

    public void setAvgPrice(double avgPrice) {
        this.avgPrice = avgPrice;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * A null price is allowed; the row methods show it as an empty string.
     */
    public void setPrice(Double price) {
        this.price = price;
    }


    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }


    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }


    public void setStatus(OrderStatus status) {
        this.status = status;
    }


    public void setMessage(String message) {
        this.message = message;
    }


    public void setSide(Side side) {
        this.side = side;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setFilledQuantity(int filledQuantity) {
        this.filledQuantity = filledQuantity;
    }

    /**
     * Can replace the 0.0 default with null, which getCommission then returns as is.
     */
    public void setCommission(Double commission) {
        this.commission = commission;
    }

    public void setExchangeRef(String exchangeRef) {
        this.exchangeRef = exchangeRef;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }

    public void setMarketType(int marketType) {
        this.marketType = marketType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTrigger(Contract trigger) {
        this.trigger = trigger;
    }

    public void setExtra(Validity extra) {
        this.extra = extra;
    }

    public void setParent(TickSpec parent) {
        this.parent = parent;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getId() {
        return id;
    }


    public String getAccount() {
        return account;
    }


    public OrderTicket getExecution() {
        return execution;
    }

    public double getAvgPrice() {
        return avgPrice;
    }


    public String getValidity() {
        return validity;
    }

    /**
     * Builds the full table row and ignores its argument. The row has 19 cells when delayed quotes
     * are allowed and 18 otherwise, the extra cell holding the session name.
     */
    public Object[] toFullRow(int unused) {
        Object[] row;
        if (DefaultApplication.isDelayedQuoteAllowed()) {
            row = new Object[19];
        } else {
            row = new Object[18];
        }

        row[0] = getRefCode() == null ? "" : getRefCode();
        row[1] = getSide() == null ? "" : getSide().toString();
        // Zero and missing values get different placeholders per column: quantity 0 shows a space,
        // number 0 and average price 0 show an empty string, and absent execution fields show a
        // dash.
        row[2] = getQuantity() == 0 ? " " : getQuantity();
        row[3] = getTrigger() == null ? " " : getTrigger().getName(0);
        row[4] = getExtra() == null ? "" : getExtra().getName(0);
        row[5] = getPrice() == null ? "" : getPrice();
        row[6] = getNumber() == 0 ? "" : getNumber();
        row[7] = getMessage() == null ? " " : getMessage();
        row[8] = getAvgPrice() == 0 ? "" : getAvgPrice();
        // getDateText gives an empty string for a null date and null only when formatting throws;
        // both end up as an empty cell.
        row[9] = getDateText() == null ? "" : getDateText();
        row[10] = getDescription() != null ? getDescription() : "";
        row[11] = getNote() == null ? " " : getNote();
        row[12] = getSymbol() == null ? " " : getSymbol();
        row[13] = getValidity() != null ? getValidity() : " ";
        // These four cells read the execution ticket; each null sub-field becomes a dash, but the
        // ticket itself must be non-null.
        row[14] = getExecution().getInstrument() == null ? "-" : getExecution().getInstrument().getSymbolText();
        row[15] = getExecution().getPrice() == null ? "-" : getExecution().getPrice();
        row[16] = getExecution().getPriceBasis() == null ? "-" : getExecution().getPriceBasis().getLabel();
        row[17] = getExecution().getPriceLimit() != null ? getExecution().getPriceLimit().getLabel() : "-";

        // Same check as the one that sized the array, so the last cell is written only when it
        // exists.
        if (DefaultApplication.isDelayedQuoteAllowed()) {
            // fromCode maps the stored code, Intraday by default, to the mode whose text fills the
            // last cell.
            row[18] = SessionMode.fromCode(marketType).toString();
        }

        return row;
    }

    /**
     * Always returns 18 cells whatever the delayed-quote setting, and ignores its argument; the
     * trailing comma in the initializer adds no element.
     */
    public Object[] toSummaryRow(int unused) {
        // Same columns as toFullRow, without the session column
        return new Object[]{
                getRefCode() == null ? "" : getRefCode(),
                getSide() == null ? "" : getSide().toString(),
                getQuantity() == 0 ? " " : getQuantity(),
                getTrigger() == null ? " " : getTrigger().getName(0),
                getExtra() == null ? "" : getExtra().getName(0),
                getPrice() == null ? "" : getPrice(),
                getNumber() == 0 ? "" : getNumber(),
                getMessage() == null ? " " : getMessage(),
                getAvgPrice() == 0 ? "" : getAvgPrice(),
                getDateText() == null ? "" : getDateText(),
                getDescription() != null ? getDescription() : "",
                getNote() == null ? " " : getNote(),
                getSymbol() == null ? " " : getSymbol(),
                getValidity() != null ? getValidity() : " ",
                getExecution().getInstrument() == null ? "-" : getExecution().getInstrument().getSymbolText(),
                getExecution().getPrice() == null ? "-" : getExecution().getPrice(),
                getExecution().getPriceBasis() == null ? "-" : getExecution().getPriceBasis().getLabel(),
                getExecution().getPriceLimit() != null ? getExecution().getPriceLimit().getLabel() : "-",
        };
    }

    /**
     * Does nothing here; it has an effect only when a subclass overrides it.
     */
    public void onUpdateText(String str) {
    }

    public Date getDate() {
        return date;
    }

    public void onUpdateNote(String str) {
    }

    /**
     * Builds a new SimpleDateFormat on each call, so no formatter state is shared; the pattern
     * gives two-digit day, two-digit month and four-digit year separated by dots.
     */
    public String getDateText() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
            return getDate() == null ? "" : sdf.format(getDate());
        } catch (Exception e) {
            return null;
        }
    }

    public Double getPrice() {
        return price;
    }

    public String getSymbol() {
        return symbol;
    }

    public int getQuantity() {
        return quantity;
    }

    public OrderStatus getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public Side getSide() {
        return side;
    }

    public String getNote() {
        return note;
    }

    public int getFilledQuantity() {
        return filledQuantity;
    }

    public Double getCommission() {
        return commission;
    }

    public String getExchangeRef() {
        return exchangeRef;
    }

    public String getRefCode() {
        return refCode;
    }

    public int getMarketType() {
        return marketType;
    }

    public String getDescription() {
        return description;
    }

    public Contract getTrigger() {
        return trigger;
    }

    public Validity getExtra() {
        return extra;
    }

    public TickSpec getParent() {
        return parent;
    }


}
