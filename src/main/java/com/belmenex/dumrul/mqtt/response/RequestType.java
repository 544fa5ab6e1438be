/*
 * Lists the subscription stream kinds, each tagged with a category string; kinds can share a
 * category, as all three stats kinds return "stats".
 */
package com.belmenex.dumrul.mqtt.response;

public enum RequestType {
    MXSYMBOLUPDATE("market"),
    MXSTATSLOW("stats"),
    MXSTATSHIGH("stats"),
    MXSTATSVOLUME("stats"),
    MXNEWS("news"),
    MXNEWSCOMMENT("newsComment"),
    MXNEWSKAP("newsKap"),
    MXDEPTH("depth"),
    MXTRADE("trade"),
    COMPUTEDVALUES("analytics");


    private String category;

    RequestType(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }
}
