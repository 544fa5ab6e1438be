package com.belmenex.dumrul.rest.model;

import io.realm.RealmObject;

/**
 * A single index name stored as a {@link RealmObject}, so that lists of indices can be persisted.
 */

public class Index extends RealmObject {
    /**
     * Holds one array element as set by IndexRealmListConverter: the plain value of a string,
     * number or boolean, the JSON text of an object or array.
     */
    private String index;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }
}
