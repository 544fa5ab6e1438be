/*
 * Holds one order's trigger settings: an instrument, a price, which market price to watch, and
 * whether the trigger fires on a rise or a fall. configure derives the watched price and the
 * direction from a buy or sell side. resolveQuoteType combines the two into a QuoteType that
 * carries a message showing the price, and toPriceBasis and toTrendDirection split a QuoteType
 * back into those parts. loadInstruments separately fills a reusable instrument list for a chosen
 * segment, from the application's pending trades or from the local database.
 */
package order;

import android.app.Activity;

import app.instrument.Instrument;
import app.trade.model2.InstrumentType;
import app.codes.PriceSort;
import app.codes.QuoteType;
import app.codes.TrendDirection;
import app.trading.model.TickSpec;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.activities.BaseActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

public class OrderTicket {
    private PriceSort priceBasis;
    private QuoteType side;
    private TrendDirection priceLimit;
    private Instrument instrument;
    private double price;

    /**
     * Buy watches the best offer for a rise and Sell watches the best bid for a fall, so Buy
     * resolves to AskHigh and Sell to BidLow. The label here uses String.valueOf(price), not the
     * instrument's precision format.
     */
    public void configure(Instrument instrument, double price, Side side) {
        this.setPriceBasis(side == Side.Buy ? PriceSort.BestOffer : PriceSort.BestBid);
        this.setPriceLimit(side == Side.Sell ? TrendDirection.Low : TrendDirection.High);
        this.setPrice(price);
        this.setSide(resolveQuoteType(getPriceBasis(), getPriceLimit(), String.valueOf(price)));
        this.setInstrument(instrument);
    }

    /**
     * Only the three High and three Low quote types map to a direction; None or anything else
     * gives TrendDirection.None.
     */
    public TrendDirection toTrendDirection(QuoteType s) {
        if (s.equals(QuoteType.AskHigh)
                || s.equals(QuoteType.BidHigh)
                || s.equals(QuoteType.LastHigh)) {
            return TrendDirection.High;
        } else if (s.equals(QuoteType.AskLow)
                || s.equals(QuoteType.BidLow)
                || s.equals(QuoteType.LastLow)) {
            return TrendDirection.Low;
        }
        return TrendDirection.None;
    }

    /**
     * Reused across loadInstruments calls, so callers holding the returned list see it cleared and
     * refilled.
     */
    private ArrayList<Instrument> instruments = new ArrayList<Instrument>();
    Collection<Instrument> candidates = null;

    /**
     * F and O segments copy matching pending trades in their existing order; any other segment
     * reads symbols from the local database and sorts them by symbol. An exception anywhere in
     * that branch is swallowed, leaving the list with whatever was added before it, possibly
     * empty.
     */
    public ArrayList<Instrument> loadInstruments(Activity activity, InstrumentType segment) {
        instruments.clear();
        if (segment.equals(InstrumentType.F)) {
            collectByType(InstrumentType.F);
        } else if (segment.equals(InstrumentType.O)) {
            collectByType(InstrumentType.O);
        } else {
            try {
                LocalDatabase db = new LocalDatabase(activity);
                db.reopen();
                this.candidates = db.getSymbolsByExchange("BIST Pay Piyasasi").values();
                // fall back to the older exchange name when the first lookup yields nothing
                if (this.candidates == null || this.candidates.size() == 0) {
                    this.candidates = db.getSymbolsByExchange("IMKB Hisse Senedi").values();
                }
                this.instruments.addAll(this.candidates);
                db.close();
                Comparator<Instrument> compare = new Comparator<Instrument>() {
                    @Override
                    public int compare(Instrument first, Instrument second) {
                        return first.getSymbol().compareTo(second.getSymbol());
                    }
                };
                Collections.sort(instruments, compare);
            } catch (Exception e) {
            }
        }
        return instruments;
    }

    private void collectByType(InstrumentType type) {
        for (TickSpec ticket : DefaultApplication.pendingTrades) {
            if (ticket.getType().equals(type))
                instruments.add(ticket);
        }
    }

    /**
     * Needs an instrument set, whose precision formats the price; the label is rebuilt from the
     * current basis and limit on each call.
     */
    public String getDisplayText() {
        String s = BaseActivity.createDecimalFormat(getInstrument().getPrecision()).format(price);
        QuoteType quoteType = resolveQuoteType(getPriceBasis(), getPriceLimit(), s);
        return quoteType.getLabel();
    }

    public Double getPrice() {
        return price;
    }

    public PriceSort getPriceBasis() {
        return priceBasis;
    }

    /**
     * Reverses resolveQuoteType's choice of price basis: BidLow gives BestBid, for example, and
     * None gives PriceSort.None.
     */
    public PriceSort toPriceBasis(QuoteType s) {
        if (s.equals(QuoteType.LastLow)
                || s.equals(QuoteType.LastHigh))
            return PriceSort.LastTrade;
        else if (s.equals(QuoteType.BidHigh)
                || s.equals(QuoteType.BidLow))
            return PriceSort.BestBid;
        else if (s.equals(QuoteType.AskHigh)
                || s.equals(QuoteType.AskLow))
            return PriceSort.BestOffer;
        return PriceSort.None;
    }

    public TrendDirection getPriceLimit() {
        return priceLimit;
    }

    public Instrument getInstrument() {
        return instrument;
    }

    public QuoteType getSide() {
        return side;
    }

    /**
     * Any limit other than High, including None, takes the low branch; a sort with no case, such
     * as PriceSort.None, leaves QuoteType.None without a label.
     */
    public QuoteType resolveQuoteType(PriceSort sort, TrendDirection limit, String priceValue) {
        QuoteType side = QuoteType.None;
        if (limit.equals(TrendDirection.High)) {
            switch (sort) {
                case LastTrade:
                    side = QuoteType.LastHigh;
                    break;
                case BestBid:
                    side = QuoteType.BidHigh;
                    break;
                case BestOffer:
                    side = QuoteType.AskHigh;
                    break;
            }
        } else {
            switch (sort) {
                case LastTrade:
                    side = QuoteType.LastLow;
                    break;
                case BestBid:
                    side = QuoteType.BidLow;
                    break;
                case BestOffer:
                    side = QuoteType.AskLow;
                    break;
            }
        }
        if (!side.equals(QuoteType.None)) {
            // The label is set on the shared QuoteType constant, so its text reflects the most
            // recent call for that constant.
            side.setLabel(String.format("NOT: %s fiyatı %s fiyatına eşit veya %s olduğunda emriniz aktifleşecektir. Şart emir ileri seçenekleri için tıklayınız...", sort.getLabel(), priceValue, limit.getLabel().toLowerCase()));
        }
        return side;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPriceBasis(PriceSort priceBasis) {
        this.priceBasis = priceBasis;
    }

    public void setPriceLimit(TrendDirection priceLimit) {
        this.priceLimit = priceLimit;
    }

    public void setInstrument(Instrument instrument) {
        this.instrument = instrument;
    }

    public void setSide(QuoteType side) {
        this.side = side;
    }
}
