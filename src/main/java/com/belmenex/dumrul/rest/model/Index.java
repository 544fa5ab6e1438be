package com.belmenex.dumrul.rest.model;

import io.realm.RealmObject;

/**
 * A single index name stored as a {@link RealmObject}, so that lists of indices can be persisted.
 */

public class Index extends RealmObject {
    /**
     * Holds the JSON text of one array element, as set by IndexRealmListConverter.
     */
    private String index;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
