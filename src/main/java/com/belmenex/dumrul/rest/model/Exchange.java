/*
 * Realm-stored exchange with a description and a numeric id, keyed by exchangeCode.
 * DumrulRealmHelper replaces all exchanges at once and looks one up by its code.
 */
package com.belmenex.dumrul.rest.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Exchange extends RealmObject {

    private String description;
    /**
     * As the primary key, an upsert with an existing code overwrites that row instead of adding
     * one.
     */
    @PrimaryKey
    private String exchangeCode;
    private int exchangeId;

    public String getDescription() {
        return description;
    }

    public String getExchangeCode() {
        return exchangeCode;
    }

    public int getExchangeId() {
        return exchangeId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExchangeCode(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    public void setExchangeId(int exchangeId) {
        this.exchangeId = exchangeId;
    }

}
