package app.trading.model;

/**
 * Empty callback hooks for value changes.
 */
public class UpdateListener {

    /**
     * All hooks do nothing unless overridden.
     */
    public void onCount(int val) { }

    public void onFlag(boolean b) { }

    public void onPrice(double val) { }

    public void onText(String txt) { }
}
