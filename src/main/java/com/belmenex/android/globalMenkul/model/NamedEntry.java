/*
 * Mutable holder pairing a code and a name with an enabled flag and an untyped payload, reached
 * only through getters and setters. The flag starts false; the other fields stay null until set.
 */
package com.belmenex.android.globalMenkul.model;

public class NamedEntry {
    private String code;
    private boolean enabled = false;
    private String name;
    private Object payload;

    public Object getPayload() {
        return this.payload;
    }

    public String getName() {
        return this.name;
    }

    public String getCode() {
        return this.code;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
