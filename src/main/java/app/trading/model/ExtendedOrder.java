package app.trading.model;

/**
 * {@link Order} variant with two extra owner fields, shown in its own row layout.
 */
public class ExtendedOrder extends Order {

    private String ownerName;
    private String ownerCode;

    public String getOwnerCode() {
        return ownerCode;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerCode(String ownerCode) {
        this.ownerCode = ownerCode;
    }

    @Override
    public Object[] toFullRow(int i) {
        // Uses its own ten-column layout and ignores the delayed-quote switch. Null fields go into
        // the row as null, without Order's placeholders.
        return new Object[]{getRefCode(), getOwnerName(),
                getSide() == null ? "" : getSide().toString(),
                getPrice(), getQuantity(), getNumber(), getOwnerCode(), getDescription(), getId(), getValidity()};
    }
}
