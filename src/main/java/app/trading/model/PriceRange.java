package app.trading.model;

/**
 * A pair of price limits.
 */
public class PriceRange {

    /**
     * Both limits are boxed, may be null, and have no setters here.
     */
    private Double high;
    private Double low;

    public Double getHigh() {
        return high;
    }

    public Double getLow() {
        return low;
    }
}
