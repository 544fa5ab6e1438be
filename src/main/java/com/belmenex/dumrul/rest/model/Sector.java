/*
 * Realm-stored sector with a description and a numeric id, keyed by sectorCode. DumrulRealmHelper
 * replaces all sectors in one transaction and finds one by its code.
 */
package com.belmenex.dumrul.rest.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Sector extends RealmObject {

    private String description;
    @PrimaryKey
    private String sectorCode;
    private int sectorId;

    public String getDescription() {
        return description;
    }

    public String getSectorCode() {
        return sectorCode;
    }

    public int getSectorId() {
        return sectorId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSectorCode(String sectorCode) {
        this.sectorCode = sectorCode;
    }

    public void setSectorId(int sectorId) {
        this.sectorId = sectorId;
    }
}
