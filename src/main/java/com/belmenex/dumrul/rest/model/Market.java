/*
 * Realm-stored market with a description, keyed by marketCode, which DumrulRealmHelper uses to
 * look up a single market.
 */
package com.belmenex.dumrul.rest.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Market extends RealmObject {

    private String description;
    @PrimaryKey
    private String marketCode;

    public String getDescription() {
        return description;
    }

    public String getMarketCode() {
        return marketCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMarketCode(String marketCode) {
        this.marketCode = marketCode;
    }

}
