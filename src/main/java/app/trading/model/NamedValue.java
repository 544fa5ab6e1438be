package app.trading.model;

/**
 * Generic name/value pair used as an entry payload.
 */
public class NamedValue {

    private String name;
    /**
     * Untyped, so readers must cast it to whatever type was stored.
     */
    private Object value;

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
