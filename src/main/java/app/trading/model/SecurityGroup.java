package app.trading.model;

import app.trade.model2.InstrumentType;

import java.util.ArrayList;

/**
 * Security group definition.
 * Holds a group {@link #code}, display {@link #name}, declared {@link #type}, and the list of
 * {@link TickSpec} instruments the group contains.
 */
public class SecurityGroup {

    private String code;
    private String name;
    /**
     * Starts empty and has no setter. getLegs returns this same list, so it is filled in place.
     */
    private ArrayList<TickSpec> legs = new ArrayList<>();
    private InstrumentType type;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public ArrayList<TickSpec> getLegs() {
        return legs;
    }

    public InstrumentType getType() {
        return type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(InstrumentType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Returns only the code, which is null until setCode is called.
        return code;
    }
}
