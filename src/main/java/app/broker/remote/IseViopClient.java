/*
 * Implements MarketDataService by turning each call into an HTTP query, parsing the XML reply into
 * a DOM and handing that document to a reader that fills a result holder. Query strings or request
 * objects come from ViopStrings.requestFactory, connections and parsing go through ErrorMessages,
 * and replies are read either by ViopStrings.orderTypeProvider (for Holding request objects) or by
 * ViopStrings.secondaryService (for plain query strings). Every method runs the same two phases:
 * fetch and parse, where an exception sets status 3 and returns at once, then reading, where an
 * exception sets status 4. The stream and connection are released in a finally block before
 * reading starts, so readers work only on the in-memory document. Several methods without a
 * session parameter take the selected account from SessionManager at call time, and
 * createSessionRequest chains a second query through queryPriceValue.
 */
package app.broker.remote;

import app.instrument.ErrorMessages;
import app.instrument.Instrument;
import app.instrument.MarketDataService;
import c.d.a.a.portfolio.DateHolder;
import c.d.a.a.portfolio.SessionState;
import app.trade.holder.DetailsHolder;
import app.trade.holder.GenericHolder;
import app.trade.holder.ItemHolder;
import app.trade.holder.OrderHolder;
import app.trade.holder.PortfolioHolder;
import app.trade.holder.PositionHolder;
import app.trade.holder.QuoteHolder;
import app.trade.holder.SimpleDetailsHolder;
import app.trade.holder.ValueDetailsHolder;
import c.d.a.a.portfolio.PortfolioSummary;
import app.trade.model.QueryType;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;
import app.trade.model2.Order;
import app.alrerio.common.ViopStrings;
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
import session.Holding;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.OrderPreferences;
import com.belmenex.android.globalMenkul.model.SessionManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.w3c.dom.Document;

/**
 * Declares no fields, so an instance carries no state between calls; each method creates its own
 * connection, stream and holder, and reaches shared collaborators only through static members of
 * ViopStrings, ErrorMessages, SessionManager and the logging classes.
 */
public class IseViopClient implements MarketDataService
{
    /**
     * Builds a Holding from updateListeners, sends its reference over the VIOP query type and
     * decodes the reply with a fixed ISO-8859-9 (Latin-5) charset instead of going through
     * ErrorMessages.getCharset. On success the holder returned by orderTypeProvider.parse is
     * returned in place of rv, so rv and its preset status reach the caller only when one of the
     * two phases fails.
     */
    @Override
    public ValueHolder<PriceRange> fetchResults(TradeSession session, ArrayList<UpdateListener> updateListeners)
    {
        ValueHolder<PriceRange> rv = new ValueHolder<>();

        HttpURLConnection connection = null;
        InputStream stream = null;
        // Status 1 is preset here; the catch blocks below overwrite it with 3 for a failed fetch
        // or parse and 4 for a failed reading, so the caller can tell which phase went wrong.
        rv.setType(new ServiceResult(null, 1));

        Holding request = ViopStrings.requestFactory.buildResult(updateListeners);

        Document doc;
        try
        {
            // Opening, reading and parsing share one try, so an exception from any of the three
            // ends the method with status 3 and the exception's message; an I/O error while the
            // body is still being read lands here, not in the second try.
            connection = ErrorMessages.openConnection(QueryType.VIOP, request.getReference());
            stream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(stream, "ISO-8859-9");
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getType().setStatus(3);
            rv.getType().setMessage(ex.getMessage());
            // Returning from this catch still runs the finally block, so the connection is
            // released on this early exit as well.
            return rv;
        } finally
        {
            // stream is still null if openConnection or getInputStream threw, and connection is
            // still null if openConnection threw, hence both null checks. A failing close is only
            // logged, because an exception thrown from finally would replace the result or
            // exception already on its way out.
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }
            if (connection != null)
            {
                // The document has been fully built by this point, so disconnecting here takes
                // nothing away from the reading phase below.
                connection.disconnect();
            }
        }

        try
        {
            // The code of the request's type goes to the parser with the document, so the reply is
            // read according to the same Holding whose reference was sent.
            return ViopStrings.orderTypeProvider.parse(request.getRequestType().code, "", doc);
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getType().setMessage(ex.getMessage());
            // rv is kept but marked with status 4: the reply arrived and parsed as XML, but the
            // parser threw while reading it.
            rv.getType().setStatus(4);
        }

        return rv;
    }

    /**
     * Validates before any network work. A null price, quantity, side, validity or contract, a
     * negative exchangePrice or a negative orderType throws IllegalArgumentException to the caller
     * rather than producing a status; for example exchangePrice 0.0 with orderType 0 passes, while
     * exchangePrice -1.0 throws. tarih and ticket are not checked and go to createOrderResult as
     * given. Unlike fetchResults, the charset is chosen through ErrorMessages.getCharset, with
     * ISO-8859-9 as its second argument.
     */
    @Override
    public ValueHolder<String> submitOrder(TradeSession session, Side side, String quantity, String price, Contract contract, double exchangePrice, int orderType, Validity validity, Date tarih, OrderTicket ticket, int dummy)
    {
        ValueHolder<String> rv = new ValueHolder<>();
        HttpURLConnection connection = null;
        InputStream stream = null;
        // The preset message is an empty string here, where the read-only VIOP queries preset
        // null.
        rv.setType(new ServiceResult("", 1));

        if (price == null || quantity == null || side == null || exchangePrice < 0.0D || orderType < 0 || validity == null || contract == null)
        {
            throw new IllegalArgumentException("Hatalı VIOP transaction argumenti");
        }

        Holding request = ViopStrings.requestFactory.createOrderResult(side, quantity, price, contract, exchangePrice, orderType, validity, tarih, ticket, dummy);

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.VIOP, request.getReference());
            stream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(stream, ErrorMessages.getCharset(connection, "ISO-8859-9"));
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getType().setStatus(3);
            rv.getType().setMessage(ex.getMessage());
            return rv;
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }

        }

        try
        {
            // As in fetchResults, a successful parse returns the parser's holder, and rv is
            // returned only after a failure.
            return ViopStrings.orderTypeProvider.parse(request.getRequestType().code, "", doc);
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getType().setMessage(ex.getMessage());
            rv.getType().setStatus(4);
        }

        return rv;
    }

    /**
     * Sends the Holding made by cancelledResult, which takes no arguments from this method, over
     * VIOP and lets orderTypeProvider read the reply into a map of SecurityGroup values keyed by
     * string. The charset goes through ErrorMessages.getCharset, as in submitOrder.
     */
    @Override
    public ValueHolder<HashMap<String, SecurityGroup>> fetchAccounts(TradeSession session)
    {
        ValueHolder<HashMap<String, SecurityGroup>> rv = new ValueHolder<>();

        HttpURLConnection connection = null;
        InputStream stream = null;
        rv.setType(new ServiceResult(null, 1));

        Holding request = ViopStrings.requestFactory.cancelledResult();

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.VIOP, request.getReference());
            stream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(stream, ErrorMessages.getCharset(connection, "ISO-8859-9"));
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getType().setStatus(3);
            rv.getType().setMessage(ex.getMessage());
            return rv;
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        try
        {
            return ViopStrings.orderTypeProvider.parse(request.getRequestType().code, "", doc);
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getType().setMessage(ex.getMessage());
            rv.getType().setStatus(4);
        }

        return rv;
    }

    /**
     * Sends an ISE_QUERRY query and lets secondaryService.appendRequestHeader fill sHolder in
     * place, which is why sHolder itself is returned rather than a parser result. No status is
     * preset on sHolder's details before the fetch; a failure writes 3 or 4 to them as elsewhere.
     */
    @Override
    public PortfolioHolder createHistoryRequest(TradeSession session, OrderPreferences pref, Date tarih)
    {
        PortfolioHolder sHolder = new PortfolioHolder();
        // The empty summary is set up front, so the holder carries a portfolio object even when a
        // phase fails and returns early; the parser fills it in place.
        sHolder.setPortfolio(new PortfolioSummary());
        boolean showAllAccounts = false;

        // A null pref is allowed and counts as not showing all accounts; for example pref == null
        // leads to formatAmount(session, false).
        if (pref != null)
        {
            showAllAccounts = pref.isShowAllAccounts();
        }

        String query = ViopStrings.requestFactory.formatAmount(session, showAllAccounts);

        HttpURLConnection connection = null;
        InputStream stream = null;

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.ISE_QUERRY, query);
            stream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(stream, ErrorMessages.getCharset(connection, "ISO-8859-9"));
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            sHolder.getDetails().setStatus(3);
            sHolder.getDetails().setMessage(ex.getMessage());
            return sHolder;
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }

        }

        try
        {
            ViopStrings.secondaryService.appendRequestHeader(doc, session, sHolder);
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            sHolder.getDetails().setMessage(ex.getMessage());
            sHolder.getDetails().setStatus(4);
        }

        return sHolder;

    }

    /**
     * Runs two queries in sequence: positions over ISE_QUERRY, then, only if reading them left the
     * status at 1, a numeric value from queryPriceValue that refreshes the balance before
     * finishDocument is called. pref is dereferenced without a null check, so callers must pass a
     * non-null pref; a null one throws NullPointerException before any query is sent.
     */
    @Override
    public PositionHolder createSessionRequest(TradeSession session, OrderPreferences pref)
    {
        PositionHolder sHolder = new PositionHolder();
        // The preset status 1 matters here: the check after appendPositionElements reads it to
        // decide whether to run the second query.
        sHolder.getDetails().setStatus(1);

        String query = ViopStrings.requestFactory.formatPrice(session, pref.isShowAllAccounts());

        HttpURLConnection connection = null;
        InputStream stream = null;

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.ISE_QUERRY, query);
            stream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(stream, ErrorMessages.getCharset(connection, "ISO-8859-9"));
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            sHolder.getDetails().setStatus(3);
            sHolder.getDetails().setMessage(ex.getMessage());
            return sHolder;
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }

        }

        try
        {
            ViopStrings.secondaryService.appendPositionElements(doc, session, sHolder);

            // If appendPositionElements changed the status away from 1, the price query and the
            // balance refresh are skipped and sHolder is returned as the reader left it.
            if (sHolder.getDetails().getStatus() == 1)
            {
                // The cast requires session to be a SessionState; any other TradeSession throws
                // ClassCastException, which the catch below turns into status 4. queryPriceValue
                // opens and closes its own connection and reports through its own holder.
                GenericHolder<Double, Object> hp = queryPriceValue((SessionState) session);

                // A failed price query leaves sHolder's status untouched, so the caller still
                // receives the positions with status 1, only without the balance refresh and
                // finishDocument.
                if (hp.getDetails().getStatus() == 1)
                {
                    sHolder.getBalance().refresh(hp.getValue());
                    ViopStrings.secondaryService.finishDocument(sHolder);
                }

            }

        } catch (Exception ex)
        {
            // Exceptions from the position reader, the cast, the second query and the refresh all
            // land in this single catch and give status 4.
            BaseActivity.logError(ex);
            sHolder.getDetails().setMessage(ex.getMessage());
            sHolder.getDetails().setStatus(4);
        }
        return sHolder;

    }

    /**
     * Builds an ISE query from the account selected at call time and the order, then lets
     * appendStatusElement read the reply under the EQ_CHAINORDER_UPDATE label into rv's details.
     * No argument check is made, and no status is preset before the fetch.
     */
    @Override
    public ValueDetailsHolder buildQuery(Order order)
    {
        TradeSession currAcc = SessionManager.getInstance().getSelectedAccount();
        ValueDetailsHolder rv = new ValueDetailsHolder();

        HttpURLConnection connection = null;
        InputStream stream = null;

        String query = ViopStrings.requestFactory.formatOrderTitle(currAcc, order);

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.ISE, query);
            stream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(stream, ErrorMessages.getCharset(connection, "ISO-8859-9"));
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getDetails().setStatus(3);
            rv.getDetails().setMessage(ex.getMessage());
            return rv;
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        try
        {
            ViopStrings.secondaryService.appendStatusElement(doc, "EQ_CHAINORDER_UPDATE", "", rv.getDetails());

            // The return inside the try and the one after the catch hand back the same rv; only
            // the status and message on its details differ.
            return rv;

        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getDetails().setMessage(ex.getMessage());
            rv.getDetails().setStatus(4);
        }
        return rv;

    }

    /**
     * Follows the same flow as submitOrder, but passes the expiry fields expiryDate, goodTillDate
     * and isGTC to createAmendResult and performs no argument check, so null values go straight to
     * the factory. Like fetchResults, it decodes the reply with a fixed ISO-8859-9 charset.
     */
    @Override
    public ValueHolder<String> submitOrderWithExpiry(TradeSession session, Side side, String quantity, String price, Contract contract, double exchangePrice, int orderType, Validity validity, Date expiryDate, String goodTillDate, boolean isGTC, OrderTicket ticket)
    {
        ValueHolder<String> rv = new ValueHolder<>();
        HttpURLConnection connection = null;
        InputStream stream = null;
        rv.setType(new ServiceResult("", 1));

        Holding request = ViopStrings.requestFactory.createAmendResult(side, quantity, price, contract, exchangePrice, orderType, validity, expiryDate, goodTillDate, isGTC, ticket);

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.VIOP, request.getReference());
            stream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(stream, "ISO-8859-9");
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getType().setStatus(3);
            rv.getType().setMessage(ex.getMessage());
            return rv;
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }

        }

        try
        {
            // On success the parser's holder is returned in place of rv.
            return ViopStrings.orderTypeProvider.parse(request.getRequestType().code, "", doc);
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getType().setMessage(ex.getMessage());
            rv.getType().setStatus(4);
        }

        return rv;
    }

    /**
     * Checks everything formatProfit is given before any network work. order must be non-null; a
     * null display symbol, side, detail object, branch or notify type, a negative price or net
     * amount, or no selected account throws IllegalArgumentException, which is not caught here.
     * The query is written to the debug log, sent over ISE, and the reply is read by
     * appendCurrencyElement under the EQUITY-ORDER label into rv. rv gets no preset status, unlike
     * the VIOP methods.
     */
    @Override
    public DetailsHolder createCancelRequest(Order order)
    {
        TradeSession currAcc = SessionManager.getInstance().getSelectedAccount();
        DetailsHolder rv = new DetailsHolder();

        HttpURLConnection connection = null;
        InputStream stream = null;
        // currAcc was read just above, so an account deselected between that read and this check
        // still counts as present; the check only sees the value captured at that moment.
        if (order.getDisplaySymbol() == null || order.getSide() == null || order.getPrice() < 0.0D || order.getNetAmount() < 0.0D || order.getDetailObject() == null || order.getBranch() == null || order.getNotifyType() == null || currAcc == null)
        {
            throw new IllegalArgumentException("Hatalı ise transaction argumenti");
        }

        String query = ViopStrings.requestFactory.formatProfit(currAcc, order);

        BaseActivity.logDebug(query);

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.ISE, query);
            stream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(stream, ErrorMessages.getCharset(connection, "ISO-8859-9"));
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getDetails().setStatus(3);
            rv.getDetails().setMessage(ex.getMessage());
            return rv;
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }

            if (connection != null)
            {
                connection.disconnect();
            }

        }

        try
        {
            ViopStrings.secondaryService.appendCurrencyElement(doc, "", "EQUITY-ORDER", rv);

            return rv;

        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getDetails().setMessage(ex.getMessage());
            rv.getDetails().setStatus(4);
        }
        return rv;
    }

    /**
     * Requests credentials for accountNumber, userName and password over ISE_QUERRY. demo is
     * passed only to the parser.
     */
    @Override
    public ItemHolder createCredentials(boolean demo, String accountNumber, String userName, String password)
    {
        ItemHolder holder = new ItemHolder();
        ServiceResult vrv = holder.getDetails();
        holder.getDetails().setStatus(1);

        String query = ViopStrings.requestFactory.formatRange(accountNumber, userName, password);

        HttpURLConnection connection = null;
        InputStream stream = null;
        // doc starts as null, but the parser below is reached only after a successful parse,
        // because the catch returns.
        Document doc = null;

        try
        {
            connection = ErrorMessages.openConnection(QueryType.ISE_QUERRY, query);
            stream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(stream, ErrorMessages.getCharset(connection, "ISO-8859-9"));
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            vrv.setStatus(3);
            vrv.setMessage(ex.getMessage());
            return holder;
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }

            if (connection != null)
            {
                connection.disconnect();
            }

        }

        try
        {
            // The credentials go to the reader as well as into the query string, so
            // appendOrderElement receives the same values that were sent.
            ViopStrings.secondaryService.appendOrderElement(doc, accountNumber, userName, password, holder, demo);
        } catch (Exception ex)
        {
            // This catch logs through DefaultApplication.logError, while the fetch phase above
            // logs through BaseActivity.logError; both write status 4 or 3 to the same details
            // through vrv.
            DefaultApplication.logError(ex);
            vrv.setMessage(ex.getMessage());
            vrv.setStatus(4);
        }

        return holder;
    }

    /**
     * Like createSessionRequest, this needs a non-null pref, whose showAllAccounts flag goes into
     * formatVolume. The ISE_QUERRY reply is read by appendOrderDetails into sHolder in place, with
     * status 1 preset so that it remains 1 unless the reader or a failure changes it.
     */
    @Override
    public QuoteHolder createPriceRequest(TradeSession session, OrderPreferences pref)
    {
        QuoteHolder sHolder = new QuoteHolder();
        sHolder.getDetails().setStatus(1);

        String query = ViopStrings.requestFactory.formatVolume(session, pref.isShowAllAccounts());

        HttpURLConnection connection = null;
        InputStream stream = null;

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.ISE_QUERRY, query);
            stream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(stream, ErrorMessages.getCharset(connection, "ISO-8859-9"));
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            sHolder.getDetails().setStatus(3);
            sHolder.getDetails().setMessage(ex.getMessage());
            return sHolder;
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }

            if (connection != null)
            {
                connection.disconnect();
            }

        }

        try
        {
            ViopStrings.secondaryService.appendOrderDetails(doc, session, sHolder);
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            sHolder.getDetails().setMessage(ex.getMessage());
            sHolder.getDetails().setStatus(4);
        }
        return sHolder;
    }

    /**
     * Builds a filter query from the selected account alone, writes it to the debug log, sends it
     * over ISE and lets appendFilterElements fill sHolder. The details are replaced by a fresh
     * ServiceResult holding status 1 rather than being set on the existing object, so any earlier
     * status is discarded.
     */
    @Override
    public OrderHolder createDefaultFilter()
    {
        TradeSession session = SessionManager.getInstance().getSelectedAccount();

        OrderHolder sHolder = new OrderHolder();
        sHolder.setDetails(new ServiceResult(null, 1));

        String query = ViopStrings.requestFactory.formatSide(session);

        BaseActivity.logDebug(query);

        HttpURLConnection connection = null;
        InputStream stream = null;

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.ISE, query);
            stream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(stream, ErrorMessages.getCharset(connection, "ISO-8859-9"));
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            sHolder.getDetails().setStatus(3);
            sHolder.getDetails().setMessage(ex.getMessage());
            return sHolder;
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        try
        {
            ViopStrings.secondaryService.appendFilterElements(doc, "", session, sHolder);
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            sHolder.getDetails().setMessage(ex.getMessage());
            sHolder.getDetails().setStatus(4);
        }

        return sHolder;
    }

    /**
     * Sends the Holding from emptyResult, which takes no arguments, over VIOP with a fixed
     * ISO-8859-9 charset; a successful parse returns the parser's holder of EntryList.
     */
    @Override
    public ValueHolder<EntryList> fetchOrders(TradeSession session)
    {
        ValueHolder<EntryList> rv = new ValueHolder<>();
        HttpURLConnection connection = null;
        InputStream stream = null;
        rv.setType(new ServiceResult(null, 1));

        Holding request = ViopStrings.requestFactory.emptyResult();

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.VIOP, request.getReference());
            stream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(stream, "ISO-8859-9");
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getType().setStatus(3);
            rv.getType().setMessage(ex.getMessage());
            return rv;
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        try
        {
            return ViopStrings.orderTypeProvider.parse(request.getRequestType().code, "", doc);
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getType().setMessage(ex.getMessage());
            rv.getType().setStatus(4);
        }

        return rv;
    }

    /**
     * Sends the Holding from failureResult over VIOP with a fixed charset. The element type is
     * written as app.trading.model.Order because the simple name Order is already taken by the
     * import of app.trade.model2.Order.
     */
    @Override
    public ValueHolder<ArrayList<app.trading.model.Order>> fetchPositions(TradeSession session)
    {
        ValueHolder<ArrayList<app.trading.model.Order>> rv = new ValueHolder<>();

        HttpURLConnection connection = null;
        InputStream stream = null;
        rv.setType(new ServiceResult(null, 1));

        Holding request = ViopStrings.requestFactory.failureResult();

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.VIOP, request.getReference());
            stream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(stream, "ISO-8859-9");
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getType().setStatus(3);
            rv.getType().setMessage(ex.getMessage());
            return rv;
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        try
        {
            return ViopStrings.orderTypeProvider.parse(request.getRequestType().code, "", doc);
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getType().setMessage(ex.getMessage());
            rv.getType().setStatus(4);
        }

        return rv;
    }

    /**
     * Reads a string result for session: the formatCode query goes over ISE_QUERRY and
     * appendStringElements fills dataHolder. No status is preset, so on success the details hold
     * whatever GenericHolder starts with or the reader sets; only failures write 3 or 4.
     */
    @Override
    public GenericHolder<String, Object> fetchSettings(TradeSession session)
    {
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        GenericHolder<String, Object> dataHolder = new GenericHolder<>();

        String query = ViopStrings.requestFactory.formatCode(session);

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.ISE_QUERRY, query);
            inputStream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(inputStream, ErrorMessages.getCharset(connection, "ISO-8859-9"));
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            dataHolder.getDetails().setStatus(3);
            dataHolder.getDetails().setMessage(ex.getMessage());
            return dataHolder;

        } finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }

            if (connection != null)
            {
                connection.disconnect();
            }
        }

        try
        {
            ViopStrings.secondaryService.appendStringElements(doc, session, dataHolder);
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            dataHolder.getDetails().setMessage(ex.getMessage());
            dataHolder.getDetails().setStatus(4);
        }

        return dataHolder;
    }

    /**
     * Only the instrument, its symbol and the selected account are checked; a null in any of them
     * throws IllegalArgumentException. entryToTransfer and exsistingOrder go to formatTransfer as
     * given. The logged query is sent over ISE, and appendQuantityElement reads the reply under
     * the EQUITY-ORDER label into rv.
     */
    @Override
    public DetailsHolder createTransferRequest(Order entryToTransfer, Instrument instrument, Order exsistingOrder)
    {
        TradeSession currAcc = SessionManager.getInstance().getSelectedAccount();
        DetailsHolder rv = new DetailsHolder();

        HttpURLConnection connection = null;
        InputStream stream = null;

        if (instrument == null || instrument.getSymbol() == null || currAcc == null)
        {
            throw new IllegalArgumentException("Hatalı ise transaction argumenti");
        }

        String query = ViopStrings.requestFactory.formatTransfer(entryToTransfer, currAcc, exsistingOrder);

        BaseActivity.logDebug(query);

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.ISE, query);
            stream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(stream, ErrorMessages.getCharset(connection, "ISO-8859-9"));
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getDetails().setStatus(3);
            rv.getDetails().setMessage(ex.getMessage());
            return rv;
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }

            if (connection != null)
            {
                connection.disconnect();
            }

        }

        try
        {
            ViopStrings.secondaryService.appendQuantityElement(doc, "", "EQUITY-ORDER", rv);

            return rv;

        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getDetails().setMessage(ex.getMessage());
            rv.getDetails().setStatus(4);
        }
        return rv;
    }

    /**
     * Builds its query with formatNetAmount from the account selected at call time and the order,
     * sends it over ISE, and lets appendErrorElement read the reply under the EQUITY-ORDER-MODIFY
     * label into rv's details. No argument check is made.
     */
    @Override
    public ValueDetailsHolder buildCustomQuery(Order order)
    {
        TradeSession currAcc = SessionManager.getInstance().getSelectedAccount();
        ValueDetailsHolder rv = new ValueDetailsHolder();

        HttpURLConnection connection = null;
        InputStream stream = null;

        String query = ViopStrings.requestFactory.formatNetAmount(currAcc, order);

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.ISE, query);
            stream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(stream, ErrorMessages.getCharset(connection, "ISO-8859-9"));
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getDetails().setStatus(3);
            rv.getDetails().setMessage(ex.getMessage());
            return rv;
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        try
        {
            ViopStrings.secondaryService.appendErrorElement(doc, "EQUITY-ORDER-MODIFY", rv.getDetails());

            return rv;

        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getDetails().setMessage(ex.getMessage());
            rv.getDetails().setStatus(4);
        }
        return rv;
    }

    /**
     * Sends the Holding from pendingResult over VIOP and returns the parser's list of
     * ExtendedOrder on success. Unlike fetchOrders, fetchPositions and fetchTransactions, it
     * chooses the charset through ErrorMessages.getCharset.
     */
    @Override
    public ValueHolder<ArrayList<ExtendedOrder>> fetchNotifications(TradeSession session)
    {
        ValueHolder<ArrayList<ExtendedOrder>> rv = new ValueHolder<>();

        HttpURLConnection connection = null;
        InputStream stream = null;
        rv.setType(new ServiceResult(null, 1));

        Holding request = ViopStrings.requestFactory.pendingResult();

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.VIOP, request.getReference());
            stream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(stream, ErrorMessages.getCharset(connection, "ISO-8859-9"));
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getType().setStatus(3);
            rv.getType().setMessage(ex.getMessage());
            return rv;
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        try
        {
            return ViopStrings.orderTypeProvider.parse(request.getRequestType().code, "", doc);
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getType().setMessage(ex.getMessage());
            rv.getType().setStatus(4);
        }

        return rv;
    }

    /**
     * Sends the commission query for entry over ISE, then reads the reply one of two ways: a
     * direct entry is read by appendPriceElement under EQ_ORDER_DELETE, and any other entry by
     * appendTextElement under EQUITY-ORDER-MODIFY. The isDirect check runs only after a successful
     * fetch, so a fetch failure returns status 3 whichever branch would have applied.
     */
    @Override
    public SimpleDetailsHolder createFilter(Order entry)
    {
        TradeSession currAcc = SessionManager.getInstance().getSelectedAccount();
        SimpleDetailsHolder rv = new SimpleDetailsHolder();

        HttpURLConnection connection = null;
        InputStream stream = null;

        String query = ViopStrings.requestFactory.formatCommission(currAcc, entry);

        BaseActivity.logDebug(query);

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.ISE, query);
            stream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(stream, ErrorMessages.getCharset(connection, "ISO-8859-9"));
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getDetails().setStatus(3);
            rv.getDetails().setMessage(ex.getMessage());
            return rv;
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        try
        {
            // Both the reader method and the label change together with isDirect; switching only
            // one of them would make the reader look for the wrong label.
            if (entry.isDirect())
            {
                ViopStrings.secondaryService.appendPriceElement(doc, "", "EQ_ORDER_DELETE", rv.getDetails());

            } else
            {
                ViopStrings.secondaryService.appendTextElement(doc, "", "EQUITY-ORDER-MODIFY", rv.getDetails());
            }

            return rv;

        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getDetails().setMessage(ex.getMessage());
            rv.getDetails().setStatus(4);
        }
        return rv;
    }

    /**
     * Sends the Holding from successResult over VIOP with a fixed ISO-8859-9 charset and returns
     * the parser's list of SymbolInfo on success.
     */
    @Override
    public ValueHolder<ArrayList<SymbolInfo>> fetchTransactions(TradeSession session)
    {
        ValueHolder<ArrayList<SymbolInfo>> rv = new ValueHolder<>();

        HttpURLConnection connection = null;
        InputStream stream = null;
        rv.setType(new ServiceResult(null, 1));

        Holding request = ViopStrings.requestFactory.successResult();

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.VIOP, request.getReference());
            stream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(stream, "ISO-8859-9");
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getType().setStatus(3);
            rv.getType().setMessage(ex.getMessage());
            return rv;
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        try
        {
            return ViopStrings.orderTypeProvider.parse(request.getRequestType().code, "", doc);
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            rv.getType().setMessage(ex.getMessage());
            rv.getType().setStatus(4);
        }

        return rv;
    }

    /**
     * Same flow as createDefaultFilter, but the query from formatExpiry also carries date, and the
     * reply is read by appendAccountElements. The fresh ServiceResult with status 1 again replaces
     * any earlier details.
     */
    @Override
    public OrderHolder createFilterForDate(Date date)
    {
        TradeSession session = SessionManager.getInstance().getSelectedAccount();

        OrderHolder sHolder = new OrderHolder();
        sHolder.setDetails(new ServiceResult(null, 1));

        String query = ViopStrings.requestFactory.formatExpiry(session, date);

        BaseActivity.logDebug(query);

        HttpURLConnection connection = null;
        InputStream stream = null;

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.ISE, query);
            stream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(stream, ErrorMessages.getCharset(connection, "ISO-8859-9"));
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            sHolder.getDetails().setStatus(3);
            sHolder.getDetails().setMessage(ex.getMessage());
            return sHolder;
        } finally
        {
            if (stream != null)
            {
                try
                {
                    stream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        try
        {
            ViopStrings.secondaryService.appendAccountElements(doc, "", session, sHolder);
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            sHolder.getDetails().setMessage(ex.getMessage());
            sHolder.getDetails().setStatus(4);
        }

        return sHolder;

    }

    /**
     * Public but not marked as an interface override. It sends the formatOrderDescription query
     * over VIOP rather than ISE_QUERRY, which the other two helpers below use, and reads a Date
     * for session through appendDateElements into dataHolder.
     */
    public GenericHolder<Date, Object> queryServerTime(TradeSession session)
    {
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        GenericHolder<Date, Object> dataHolder = new GenericHolder<>();

        String query = ViopStrings.requestFactory.formatOrderDescription(session);

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.VIOP, query);
            inputStream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(inputStream, ErrorMessages.getCharset(connection, "ISO-8859-9"));
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            dataHolder.getDetails().setStatus(3);
            dataHolder.getDetails().setMessage(ex.getMessage());
            return dataHolder;

        } finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }

            if (connection != null)
            {
                connection.disconnect();
            }
        }

        try
        {
            ViopStrings.secondaryService.appendDateElements(doc, session, dataHolder);
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            dataHolder.getDetails().setMessage(ex.getMessage());
            dataHolder.getDetails().setStatus(4);
        }

        return dataHolder;
    }

    /**
     * Package-private helper: sends the formatStatus query over ISE_QUERRY and lets
     * appendSymbolElements read the reply into a GenericHolder of DateHolder. As in the other
     * helpers, no status is preset; failures write 3 or 4.
     */
    GenericHolder<DateHolder, Object> queryPriceList(TradeSession session)
    {
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        GenericHolder<DateHolder, Object> dataHolder = new GenericHolder<>();

        String query = ViopStrings.requestFactory.formatStatus(session);

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.ISE_QUERRY, query);
            inputStream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(inputStream, ErrorMessages.getCharset(connection, "ISO-8859-9"));
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            dataHolder.getDetails().setStatus(3);
            dataHolder.getDetails().setMessage(ex.getMessage());
            return dataHolder;

        } finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }

            if (connection != null)
            {
                connection.disconnect();
            }
        }

        try
        {
            ViopStrings.secondaryService.appendSymbolElements(doc, session, dataHolder);
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            dataHolder.getDetails().setMessage(ex.getMessage());
            dataHolder.getDetails().setStatus(4);
        }

        return dataHolder;
    }

    /**
     * Supplies the Double that createSessionRequest applies to the balance; there it runs only
     * after positions were read with status 1, and its value is used only when this holder's
     * status is 1. It takes a SessionState, so that caller must cast its TradeSession first.
     */
    public GenericHolder<Double, Object> queryPriceValue(SessionState sessionState)
    {
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        GenericHolder<Double, Object> dataHolder = new GenericHolder<>();

        String query = ViopStrings.requestFactory.formatTime(sessionState);

        Document doc;
        try
        {
            connection = ErrorMessages.openConnection(QueryType.ISE_QUERRY, query);
            inputStream = connection.getInputStream();
            doc = ErrorMessages.parseDocument(inputStream, ErrorMessages.getCharset(connection, "ISO-8859-9"));
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            dataHolder.getDetails().setStatus(3);
            dataHolder.getDetails().setMessage(ex.getMessage());
            return dataHolder;

        } finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (IOException xe)
                {
                    BaseActivity.logError(xe);
                }
            }

            if (connection != null)
            {
                connection.disconnect();
            }
        }

        try
        {
            // Whether the caller's status check passes depends on what appendNumericElements
            // writes here or on GenericHolder's own initial status, since no status is preset in
            // this method.
            ViopStrings.secondaryService.appendNumericElements(doc, sessionState, dataHolder);
        } catch (Exception ex)
        {
            BaseActivity.logError(ex);
            dataHolder.getDetails().setMessage(ex.getMessage());
            dataHolder.getDetails().setStatus(4);
        }

        return dataHolder;
    }

}
