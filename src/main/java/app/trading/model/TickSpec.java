package app.trading.model;

import app.instrument.Instrument;
import app.trade.model2.InstrumentType;
import order.ExerciseStyle;
import order.OptionType;
import order.SettlementType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

/**
 * Tradeable instrument with tick size, decimals, reference and base values,
 * and helpers for stepping prices and building a price ladder.
 */
public class TickSpec extends Instrument {

    private String code;
    private String priceGroup;
    private String exchange;
    private Boolean enabled;
    private OptionType unit;
    private Double tickSize, referencePrice;
    private Integer decimals;
    /**
     * Public, so it can also be written directly, bypassing setBaseValue.
     */
    public double baseValue;

    /**
     * Unboxes; throws NullPointerException until setDecimals is called. The same applies to
     * getTickSize and isEnabled.
     */
    public int getDecimals() {
        return decimals;
    }

    public double getTickSize() {
        return tickSize;
    }

    public OptionType getUnit() {
        return unit;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public double getReferencePrice() {
        return referencePrice == null ? 0.0d : referencePrice;
    }

    public String getCode() {
        return code;
    }

    public String getPriceGroup() {
        return priceGroup;
    }

    public String getExchange() {
        return exchange;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    public void setReferencePrice(Double referencePrice) {
        this.referencePrice = referencePrice;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPriceGroup(String priceGroup) {
        this.priceGroup = priceGroup;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public void setUnit(OptionType unit) {
        this.unit = unit;
    }

    public void setTickSize(double tickSize) {
        this.tickSize = tickSize;
    }


    @Override
    public double roundToTick(boolean raw, double price) {
        if (getType().equals(InstrumentType.O)) {
            // Snaps to the nearest tick, then moves one tick up when raw is true, otherwise down.
            // Example with tick 0.25 and price 10.1: the snap gives 10.0, up gives 10.25, and down
            // gives 9.75, which the check below raises back to 10.0.
            double divided = Math.round(price / tickSize) * tickSize;
            double stepped = raw ? (divided + tickSize) : (divided - tickSize);
            // Only the lower limit applies here; below it the price stays unchanged
            if (stepped + 1.0e-11d < getLowerLimit()) return price;
            // If the step lands more than one tick from the input, it is pulled one tick back
            // toward the input. The 1e-11 margin absorbs floating-point error.
            if (stepped - price > 1.0e-11d + tickSize) return stepped - tickSize;
            if (Math.abs(stepped - price) > 1.0e-11d + tickSize) return stepped + tickSize;
            return stepped;
        }

        // Non-option prices are clamped into the limits before stepping.
        if (price > getUpperLimit()) {
            price = getUpperLimit();
        } else if (price < getLowerLimit()) {
            price = getLowerLimit();
        }

        // After clamping, this fires only when the lower limit exceeds the upper limit or a limit
        // is NaN.
        if (price < getLowerLimit() || price > getUpperLimit()) return price;
        // Zero or negative limits disable stepping, and the clamped price is returned as is.
        if (getLowerLimit() <= 0.0d || getUpperLimit() <= 0.0d) return price;

        double divided = Math.round(price / tickSize) * tickSize;
        double stepped = raw ? (divided + tickSize) : (divided - tickSize);
        // A step past either limit is rejected, so at the upper limit an upward step returns the
        // limit itself.
        if (stepped + 1.0e-11d < getLowerLimit() || stepped - 1.0e-11d > getUpperLimit()) return price;
        if (stepped - price > 1.0e-11d + tickSize) return stepped - tickSize;
        if (Math.abs(stepped - price) > 1.0e-11d + tickSize) return stepped + tickSize;
        return stepped;
    }

    private static final int LADDER_CAP = 400;           // more steps than this get narrowed to a window
    private static final int LADDER_WINDOW_TICKS = 200;  // half-span around the anchor price

    /**
     * Builds the per-tick price ladder between {@link #getLowerLimit()}
     * and {@link #getUpperLimit()}. When the full ladder has more than
     * {@value #LADDER_CAP} steps, only {@value #LADDER_WINDOW_TICKS} ticks
     * on each side of an anchor price are kept. Returns {@code null} on error.
     */
    @Override
    public ArrayList<Double> getPriceLevels() {
        try {
            ArrayList<Double> items = new ArrayList<Double>();
            // An empty list means no usable tick or limits. A null tickSize makes the method
            // return null through the catch.
            if (tickSize <= 0.0d || getLowerLimit() <= 0.0d || getUpperLimit() < getLowerLimit()) {
                return items;
            }
            // Example with limits 10 to 12 and tick 0.5: (2 / 0.5) + 1 = 5 levels, namely 10,
            // 10.5, 11, 11.5 and 12. The 1e-6 of a tick absorbs the binary rounding of the limits:
            // 607.44 to 607.93 at 0.01 is 48.99999999998954 ticks, still 50 levels.
            int steps = (int) (((getUpperLimit() - getLowerLimit()) / tickSize) + 1.0d + 1.0e-6d);
            double base = getLowerLimit(), topLimit = getUpperLimit();
            double step = tickSize;
            if (steps > LADDER_CAP) {
                // Anchor on the last price, then the reference price, then the
                // base value, else the middle of the range; the window is kept
                // inside the limits.
                double anchor;
                if (getLastPrice() > 0) {
                    anchor = getLastPrice();
                } else if (referencePrice != null && referencePrice > 0) {
                    anchor = referencePrice;
                } else if (getBaseValue() > 0) {
                    anchor = getBaseValue();
                } else {
                    anchor = base + (step * (steps / 2));
                }
                double windowBottom = anchor - (LADDER_WINDOW_TICKS * tickSize);
                double windowTop = anchor + (LADDER_WINDOW_TICKS * tickSize);
                if (windowBottom < base) windowBottom = base;
                if (windowTop > topLimit) windowTop = topLimit;
                base = windowBottom;
                // The window's top is not included. Example with tick 0.01, anchor 5.00 and limits
                // 1 to 100: the window is 3.00 to 7.00, giving 400 levels from 3.00 to 6.99.
                steps = (int) Math.round((windowTop - base) / getTickSize());
            }
            int i = 0;
            while (i < steps) {
                // Each level is computed from the index rather than by adding step repeatedly, so
                // rounding error does not build up.
                items.add(Double.valueOf(base + (i * step)));
                i++;
            }
            return items;
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Returns 0 if {@code fee} divided by the tick size is a whole number,
     * otherwise the tick size. {@code fee} must be non-null.
     */
    @Override
    public double getTickIncrement(BigDecimal fee) {
        double val = getTickSize();
        // Exact BigDecimal remainder by the tick. Fee 1.50 with tick 0.25 leaves 0, so 0 is
        // returned; fee 1.60 leaves 0.10, so the tick is returned.
        BigDecimal multiple = fee.remainder(BigDecimal.valueOf(val));
        return multiple.signum() == 0 ? 0.0d : val;
    }

    public void onSourceChanged(ExerciseStyle src) {
    }

    public void onStateChanged(SettlementType st) {
    }

    public void onToggle(boolean en) {
    }

    public void onPriceChanged(double price) {
    }

    public void onNameChanged(String name) {
    }

    public void onDescriptionChanged(String description) {
    }

    public void onDateChanged(Date date) {
    }

    public void onQuantityChanged(double quantity) {
    }

    public void onExpiryChanged(Date maturity) {
    }

    public void onSymbolChanged(String symbol) {
    }

    public void onNoteChanged(String exchange) {
    }

    public void onTagChanged(String tag) {
    }

    public void onLimitChanged(double lowLimit) {
    }

    public void onFlagChanged(boolean flag) {
    }

    public void onRateChanged(double lowLimit) {
    }

    public void onCommentChanged(String optionType) {
    }

    public void onCodeChanged(String code) {
    }

    /**
     * The note is discarded; super.setNote is not called.
     */
    @Override
    public void setNote(String note) {
    }

    public void onCountChanged(int count) {
    }

    public void onValueChanged(double value) {
    }
}
