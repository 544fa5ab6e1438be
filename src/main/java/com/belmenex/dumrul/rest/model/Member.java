/*
 * Realm-stored member record keyed by memberCode, with description, short name and type text, and
 * a helper that picks a name for display.
 */
package com.belmenex.dumrul.rest.model;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class Member extends RealmObject {

    private String description;
    @PrimaryKey
    private String memberCode;
    private String shortName;
    private String type;

    public String getDescription() {
        return description;
    }

    /**
     * Returns the first non-null of shortName, description and memberCode. For example, a null
     * shortName with a set description gives description. An empty string counts as present and is
     * returned as is.
     */
    public String getDisplayName() {
        if (shortName != null) {
            return shortName;
        } else if (description != null) {
            return description;
        } else {
            return memberCode;
        }
    }

    public String getMemberCode() {
        return memberCode;
    }

    public String getShortName() {
        return shortName;
    }

    public String getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setMemberCode(String memberCode) {
        this.memberCode = memberCode;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public void setType(String type) {
        this.type = type;
    }

}
