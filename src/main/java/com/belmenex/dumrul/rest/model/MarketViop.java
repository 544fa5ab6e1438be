/*
 * Realm-stored VIOP market with a description and a numeric id, keyed by marketCode. It lives in
 * its own table apart from Market, so the same code may appear in both.
 */
package com.belmenex.dumrul.rest.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class MarketViop extends RealmObject {

    private String description;
    @PrimaryKey
    private String marketCode;
    private int marketId;

    public String getDescription() {
        return description;
    }

    public String getMarketCode() {
        return marketCode;
    }

    public int getMarketId() {
        return marketId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

}
