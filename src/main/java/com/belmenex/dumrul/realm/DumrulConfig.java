/*
 * A Realm-stored key/value pair holding one named setting; because key is the primary key, writing
 * the same key again replaces the stored value.
 */
package com.belmenex.dumrul.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class DumrulConfig extends RealmObject {

    @PrimaryKey
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
