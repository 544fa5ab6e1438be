/*
 * Models the prices an instrument may take as a double array, either filled in numbered chunks or
 * generated from per-market tick tiers. The four-argument constructor allocates the array for
 * fillValues; the ten-argument constructor stores limits and, when ready, lets buildSteps compute
 * the array from DefaultApplication.priceSteps. Both constructors look up the market name through
 * LocalDatabase. The ladder is Parcelable, with writeToParcel and the Parcel constructor sharing
 * one field order.
 */
package com.belmenex.android.globalMenkul.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.instrument.ErrorMessages;
import app.instrument.Instrument;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.LocalDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class PriceLadder implements Parcelable {
    /**
     * Lets Android rebuild a ladder from a Parcel through the Parcel constructor.
     */
    public static final Creator<PriceLadder> CREATOR = new Creator<PriceLadder>() {
        @Override
        public PriceLadder createFromParcel(Parcel in) {
            return new PriceLadder(in);
        }

        @Override
        public PriceLadder[] newArray(int size) {
            return new PriceLadder[size];
        }
    };
    private int fillCount;
    private int fillIndex;
    private double highLimit;
    private String label;
    private double lowLimit;
    private String market;
    private double maximum;
    private double minimum;
    private boolean ready = false;
    private boolean selectedFlag;
    private int size;
    private double stepBase;
    private double stepSize;
    private String symbol;
    private double[] values;

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later read. label, ready and selectedFlag are not in the parcel, so a restored ladder
     * is not ready and has a null label.
     */
    public PriceLadder(Parcel in) {
        this.symbol = in.readString();
        this.size = in.readInt();
        this.minimum = in.readDouble();
        this.maximum = in.readDouble();
        this.values = in.createDoubleArray();
        this.fillIndex = in.readInt();
        this.fillCount = in.readInt();
        this.stepBase = in.readDouble();
        this.lowLimit = in.readDouble();
        this.highLimit = in.readDouble();
        this.stepSize = in.readDouble();
        this.market = in.readString();
    }

    /**
     * Chunks must come in sequence: fillCount starts at 1 and rises by one per accepted call, so
     * the first call needs count 1, the next 2, and any other count throws before anything is
     * written. Values append at fillIndex: with size 10, a 4-value chunk 1 fills slots 0 to 3 and
     * a 6-value chunk 2 fills 4 to 9. Values beyond the array's length throw
     * ArrayIndexOutOfBoundsException after the earlier ones in that chunk are stored, and
     * fillCount is then not advanced.
     */
    public void fillValues(int count, String[] data) throws Exception {
        if (this.fillCount != count) {
            throw new Exception();
        }
        for (int i = 0; i < data.length; i++) {
            this.values[this.fillIndex] = ErrorMessages.parseDouble(data[i]);
            this.fillIndex++;
        }
        this.fillCount++;
    }

    /**
     * Starts at the ladder's lowLimit and, tier by tier, adds that tier's step as many times as
     * fit between its bounds clipped to the ladder's limits. Example: limits 9.5 to 10.5 with
     * tiers (lowLimit 0, step 0.01) and (lowLimit 10, step 0.02) give 9.5, then 50 ticks up to
     * 10.00, then 25 ticks up to 10.50, 76 values in all. Nothing happens unless ready is true,
     * and exceptions are printed rather than thrown, leaving values as before.
     */
    public synchronized void buildSteps() {
        try {
            double startVal = this.lowLimit;
            if (isReady()) {
                ArrayList<Double> tempList = new ArrayList();
                tempList.add(Double.valueOf(startVal));
                // With no tier list for this market the method returns and values keeps its
                // earlier content, which after the ten-argument constructor is null.
                ArrayList<HashMap<String, Object>> steps = DefaultApplication.priceSteps.get(this.market);
                if (steps == null) {
                    return;
                }
                int index = 0;
                while (true) {
                    HashMap<String, Object> temp = steps.get(index);
                    HashMap<String, Object> next = null;
                    index++;
                    // Reading one past the last tier throws and is swallowed, leaving next null; a
                    // null next marks the final tier, whose upper bound is the ladder's highLimit.
                    try {
                        next = steps.get(index);
                    } catch (Exception e) {
                    }
                    Double min = Double.valueOf(temp.get("step").toString());
                    Double lowLimit = Double.valueOf(temp.get("lowLimit").toString());
                    // A tier starting below the ladder's low limit is clipped up to it, so a tier
                    // whose range lies wholly below the limits ends with low at or above high and
                    // adds no ticks.
                    if (lowLimit.doubleValue() < getLowLimit()) {
                        lowLimit = Double.valueOf(getLowLimit());
                    }
                    Double highLimit = Double.valueOf(getHighLimit());
                    if (next != null) {
                        highLimit = Double.valueOf(next.get("lowLimit").toString());
                    }
                    if (lowLimit.doubleValue() < highLimit.doubleValue()) {
                        if (highLimit.doubleValue() > getHighLimit()) {
                            highLimit = Double.valueOf(getHighLimit());
                        }
                        // Math.round absorbs floating-point error in the division: 0.5 / 0.01 may
                        // come out just off 50 but still yields 50 ticks.
                        int size = (int) Math.round((highLimit.doubleValue() - lowLimit.doubleValue()) / min.doubleValue());
                        for (int i = 0; i < size; i++) {
                            // startVal runs across tiers instead of restarting at each tier's low
                            // bound, so every tier continues from the last value added.
                            startVal += min.doubleValue();
                            tempList.add(Double.valueOf(startVal));
                        }
                        // Stop once the last step range or the upper limit has been reached
                        if (next == null || highLimit.doubleValue() >= getHighLimit()) {
                            // values is replaced by a fresh array and size is set to its length,
                            // so size matches the generated ladder rather than any earlier value.
                            this.values = new double[tempList.size()];
                            this.size = this.values.length;
                            for (int i = 0; i < tempList.size(); i++) {
                                this.values[i] = tempList.get(i).doubleValue();
                            }
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public double getMinimum() {
        return this.minimum;
    }

    public double[] getValues() {
        return this.values;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel written here carries no file descriptors.
        return 0;
    }

    /**
     * stepSize is set only by the ten-argument constructor or read from a parcel; otherwise it is
     * 0.0.
     */
    public double getDefaultValue() {
        return this.stepSize;
    }

    /**
     * Warrant symbols use minimum; others use the first element of values. Any exception, such as
     * a null or empty values array, yields 0.0.
     */
    public double getFirstValue() {
        try {
            if (Instrument.isWarrant(this.symbol)) {
                return this.minimum;
            }
            return this.values[0];
        } catch (Exception e) {
            return 0.0d;
        }
    }

    /**
     * Mirror of getFirstValue: warrants use maximum, others the last element of values, and any
     * exception yields 0.0.
     */
    public double getLastValue() {
        try {
            if (Instrument.isWarrant(this.symbol)) {
                return this.maximum;
            }
            return this.values[this.values.length - 1];
        } catch (Exception e) {
            return 0.0d;
        }
    }

    public String getLabel() {
        return this.label;
    }

    public double getMaximum() {
        return this.maximum;
    }

    public String getSymbol() {
        return this.symbol;
    }

    public double getLowLimit() {
        return this.lowLimit;
    }

    public double getHighLimit() {
        return this.highLimit;
    }

    public boolean isSelected() {
        return this.selectedFlag;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setSelected(boolean isSelected) {
        this.selectedFlag = isSelected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.symbol);
        dest.writeInt(this.size);
        dest.writeDouble(this.minimum);
        dest.writeDouble(this.maximum);
        dest.writeDoubleArray(this.values);
        dest.writeInt(this.fillIndex);
        dest.writeInt(this.fillCount);
        dest.writeDouble(this.stepBase);
        dest.writeDouble(this.lowLimit);
        dest.writeDouble(this.highLimit);
        dest.writeDouble(this.stepSize);
        dest.writeString(this.market);
    }

    /**
     * Prepares a ladder for fillValues: values gets size zeroed slots, fillCount starts at 1 and
     * ready stays false, so buildSteps is neither called here nor able to run later. The market
     * name comes from the symbol's type in LocalDatabase; a failed lookup is printed and leaves
     * market null.
     */
    public PriceLadder(String symbol, double minimum, double maximum, int size) {
        this.fillIndex = 0;
        this.minimum = minimum;
        this.maximum = maximum;
        this.symbol = symbol;
        this.fillCount = 1;
        this.size = size;
        this.values = new double[size];
        LocalDatabase ldb = new LocalDatabase(DefaultApplication.getAppContext());
        try {
            this.market = ldb.getSymbol(symbol).getType().name();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores limits and step fields and, only if ready is true, generates values at once through
     * buildSteps; otherwise values stays null, so getFirstValue and getLastValue return 0.0 for
     * non-warrants.
     */
    public PriceLadder(String symbol, double minimum, double maximum, double lowLimit, double highLimit, double stepBase, double stepSize, boolean ready, String market, String label) {
        this.fillIndex = 0;
        LocalDatabase ldb = new LocalDatabase(DefaultApplication.getAppContext());
        try {
            this.market = ldb.getSymbol(symbol).getType().name();
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.market = market;
        this.minimum = minimum;
        this.maximum = maximum;
        this.symbol = symbol;
        this.stepBase = stepBase;
        this.lowLimit = lowLimit;
        this.highLimit = highLimit;
        this.stepSize = stepSize;
        this.fillCount = 1;
        this.ready = ready;
        this.label = label;
        buildSteps();
    }
}
