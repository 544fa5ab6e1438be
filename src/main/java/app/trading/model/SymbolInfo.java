/*
 * Holds one symbol's lot limits, price limits, tick size, decimals, identifiers and texts as plain
 * fields, and flattens them into an 11-cell table row through toRow, which reads every value
 * through its getter.
 */
package app.trading.model;

/**
 * Per-symbol reference values: lot limits, price limits, tick size,
 * decimals and descriptive texts.
 */
public class SymbolInfo {

    private Integer minLot;
    private Integer lotStep;
    private Double maxPrice;
    /**
     * Primitive, so it reads 0.0 until setLowLimit is called, unlike the wrapper price fields.
     */
    private double lowLimit;
    private Double minPrice;
    private int decimals;
    private Double tick;
    private Integer maxLot;
    private String characteristic;
    private String isin;
    private String exchange;
    private String name;
    private String code;

    /**
     * Cells come from the getters, so the lotStep cell is the stored field; a null market becomes
     * an empty string, while null lot values and a null max price stay null in the row.
     */
    public Object[] toRow(int lotStep) {
        return new Object[]{getIsin(), getMinLot(), getMaxLot(), getLotStep(),
                getMaxPrice(), getTick(), getMinPrice(),
                getMarket() == null ? "" : getMarket().toString(),
                getSession(), getName(), getCode()};
    }

    public Integer getMinLot() {
        return minLot;
    }

    public Integer getLotStep() {
        return lotStep;
    }

    public double getLowLimit() {
        return lowLimit;
    }

    public double getMinPrice() {
        return minPrice;
    }

    public String getName() {
        return name;
    }

    public Double getMaxPrice() {
        return maxPrice;
    }

    public String getMarket() {
        return exchange;
    }

    /**
     * Unboxes tick, so this throws NullPointerException until setTick has run; toRow calls it too.
     */
    public double getTick() {
        return tick;
    }

    public Integer getMaxLot() {
        return maxLot;
    }

    public String getIsin() {
        return isin;
    }

    public String getSession() {
        return characteristic;
    }

    public int getDecimals() {
        return decimals;
    }

    public String getCode() {
        return code;
    }

    public void setLowLimit(double lowLimit) {
        this.lowLimit = lowLimit;
    }

    public void setTick(double tick) {
        this.tick = tick;
    }

    public void setMinLot(Integer minLot) {
        this.minLot = minLot;
    }

    /**
     * The int is boxed into the Integer field, so after this call getLotStep no longer returns
     * null.
     */
    public void setLotStep(int lotStep) {
        this.lotStep = lotStep;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMaxPrice(Double maxPrice) {
        this.maxPrice = maxPrice;
    }

    public void setMaxLot(Integer maxLot) {
        this.maxLot = maxLot;
    }

    public void setIsin(String isin) {
        this.isin = isin;
    }

    public void setSession(String characteristic) {
        this.characteristic = characteristic;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }
}
