/*
 * Declares a service contract for placing orders, fetching data and building request objects,
 * leaving all behavior to its implementers. Each fetch method takes a TradeSession and returns a
 * holder that wraps the result, such as a PriceRange, an EntryList, a string-keyed map of
 * SecurityGroup, or a list. The create and build methods turn an Order, a Date, login details, or
 * a session with OrderPreferences into typed holder objects that callers can pass on. Orders are
 * placed by two submit methods that share their leading parameters and both return a ValueHolder
 * of String.
 */
package app.instrument;

import app.trade.holder.DetailsHolder;
import app.trade.holder.GenericHolder;
import app.trade.holder.ItemHolder;
import app.trade.holder.OrderHolder;
import app.trade.holder.PortfolioHolder;
import app.trade.holder.PositionHolder;
import app.trade.holder.QuoteHolder;
import app.trade.holder.SimpleDetailsHolder;
import app.trade.holder.ValueDetailsHolder;
import app.trade.model.TradeSession;
import app.trade.model2.Order;
import holder.ValueHolder;
import app.trading.model.EntryList;
import app.trading.model.ExtendedOrder;
import app.trading.model.PriceRange;
import app.trading.model.SecurityGroup;
import app.trading.model.SymbolInfo;
import app.trading.model.UpdateListener;
import order.Contract;
import order.OrderTicket;
import order.Side;
import order.Validity;
import com.belmenex.android.globalMenkul.model.OrderPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public interface MarketDataService {
    /**
     * Takes the order's side, account number, symbol code, contract, price, quantity, validity and
     * date, plus an OrderTicket and a trailing int, and returns the String result wrapped in a
     * ValueHolder.
     */
    ValueHolder<String> submitOrder(TradeSession session, Side side, String accountNumber, String symbolCode, Contract contract, double price, int quantity, Validity validity, Date orderDate, OrderTicket order, int extra);
    ValueHolder<PriceRange> fetchResults(TradeSession session, ArrayList<UpdateListener> listeners);
    ValueHolder<EntryList> fetchOrders(TradeSession session);
    ValueHolder<HashMap<String, SecurityGroup>> fetchAccounts(TradeSession session);
    ValueHolder<ArrayList<ExtendedOrder>> fetchNotifications(TradeSession session);

    SimpleDetailsHolder createFilter(Order order);
    OrderHolder createFilterForDate(Date date);
    DetailsHolder createCancelRequest(Order order);
    DetailsHolder createTransferRequest(Order order, Instrument instrument, Order targetOrder);
    ItemHolder createCredentials(boolean useProxy, String accountNumber, String userName, String password);
    OrderHolder createDefaultFilter();
    PortfolioHolder createHistoryRequest(TradeSession session, OrderPreferences preferences, Date until);
    PositionHolder createSessionRequest(TradeSession session, OrderPreferences preferences);
    QuoteHolder createPriceRequest(TradeSession session, OrderPreferences preferences);

    GenericHolder<String, Object> fetchSettings(TradeSession session);
    ValueHolder<ArrayList<app.trading.model.Order>> fetchPositions(TradeSession session);
    /**
     * Has the same leading parameters as submitOrder, but takes an expiry string and a boolean
     * flag instead of the trailing int, and moves the OrderTicket to the end.
     */
    ValueHolder<String> submitOrderWithExpiry(TradeSession session, Side side, String accountNumber, String symbolCode, Contract contract, double price, int quantity, Validity validity, Date orderDate, String expiry, boolean flagA, OrderTicket order);
    ValueHolder<ArrayList<SymbolInfo>> fetchTransactions(TradeSession session);
    ValueDetailsHolder buildCustomQuery(Order order);
    ValueDetailsHolder buildQuery(Order order);
}
