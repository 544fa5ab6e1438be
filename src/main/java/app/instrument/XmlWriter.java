/*
 * Declares operations that append elements to a W3C DOM Document from session and holder data.
 * Nearly every method takes the target Document as its first argument, followed by a TradeSession
 * or a tag name and the data to write, so one document can be filled by several appenders.
 * finishDocument is the exception: it takes only a PositionHolder and no Document.
 */
package app.instrument;

import c.d.a.a.portfolio.DateHolder;
import app.trade.holder.DetailsHolder;
import app.trade.holder.GenericHolder;
import app.trade.holder.ItemHolder;
import app.trade.holder.OrderHolder;
import app.trade.holder.PortfolioHolder;
import app.trade.holder.PositionHolder;
import app.trade.holder.QuoteHolder;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;

import java.util.Date;

import org.w3c.dom.Document;

public interface XmlWriter {
    void appendRequestHeader(Document doc, TradeSession session, PortfolioHolder portfolio);

    void appendAccountElements(Document doc, String tag, TradeSession session, OrderHolder accounts);

    void appendSymbolElements(Document doc, TradeSession session, GenericHolder<DateHolder, Object> data);

    void appendDateElements(Document doc, TradeSession session, GenericHolder<Date, Object> dates);

    void appendStringElements(Document doc, TradeSession session, GenericHolder<String, Object> strings);

    void appendNumericElements(Document doc, TradeSession session, GenericHolder<Double, Object> numbers);

    /**
     * Unlike the session-based appenders, this one takes the tag, order id and description as
     * plain strings, together with an ItemHolder and a boolean flag.
     */
    void appendOrderElement(Document doc, String tag, String orderId, String description, ItemHolder holder, boolean flag);

    void appendOrderDetails(Document doc, TradeSession session, QuoteHolder details);

    void appendPositionElements(Document doc, TradeSession session, PositionHolder positions);

    /**
     * Each single-value appender below pairs a tag and a string value with a ServiceResult or a
     * DetailsHolder as its last argument.
     */
    void appendTextElement(Document doc, String tag, String text, ServiceResult fault);

    void appendErrorElement(Document doc, String tag, ServiceResult fault);

    void appendPriceElement(Document doc, String tag, String price, ServiceResult fault);

    void appendQuantityElement(Document doc, String tag, String quantity, DetailsHolder details);

    void appendStatusElement(Document doc, String tag, String status, ServiceResult fault);

    void appendCurrencyElement(Document doc, String tag, String currency, DetailsHolder details);

    void appendFilterElements(Document doc, String tag, TradeSession session, OrderHolder filter);

    void finishDocument(PositionHolder output);
}
