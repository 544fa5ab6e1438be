/*
 * Holds a code, a String array of values and an enabled flag, all set in the constructor.
 * getValues returns that same array, so changes made to it show through.
 */
package com.belmenex.android.globalMenkul;

public class ServerEntry {
    private int code;
    private String[] values;
    private boolean enabled;

    public ServerEntry(int code, String[] values, boolean enabled) {
        this.code = code;
        this.values = values;
        this.enabled = enabled;
    }

    public String[] getValues() {
        return values;
    }

    public int getCode() {
        return code;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
