/*
 * Plain news item holding a headline, content, language, a list of category names, two
 * identifiers, a text date and a numeric timestamp. It does not extend RealmObject, so it lies
 * outside the library's Realm schema, and every field starts as null, false or zero until set. The
 * flag field is named isFlash, while its accessors are isFlash and setFlash.
 */
package com.belmenex.dumrul.rest.model;

import java.util.List;

public class News {

    private List<String> category;
    private String content;
    private String dailyNewsNo;
    private String date;
    private String headline;
    private String id;
    private boolean isFlash;
    private String language;
    private long timestamp;

    public List<String> getCategory() {
        return category;
    }

    public String getContent() {
        return content;
    }

    public String getDailyNewsNo() {
        return dailyNewsNo;
    }

    public String getDate() {
        return date;
    }

    public String getHeadline() {
        return headline;
    }

    public String getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isFlash() {
        return isFlash;
    }

    public void setCategory(List<String> category) {
        this.category = category;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDailyNewsNo(String dailyNewsNo) {
        this.dailyNewsNo = dailyNewsNo;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setFlash(boolean flash) {
        isFlash = flash;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
