/*
 * Mutable bean filled through its setters; each field stays null until its setter is called.
 */
package com.belmenex.android.globalMenkul.model;

/**
 * One strategy report of the reports list: its name, date and file address.
 */
public class StrategyReport {
    private String name;
    private String date;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
