/*
 * Plain holder of one headline whose public fields are set by the constructor; getId returns that
 * same id field.
 */
package com.belmenex.android.globalMenkul;

/**
 * One news headline of the feed: its id, the time text (HH:MM) and the title.
 */
public class NewsItem {
    public int id;
    public String time;
    public String title;

    public NewsItem(int id, String time, String title) {
        this.id = id;
        this.time = time;
        this.title = title;
    }

    public int getId() {
        return id;
    }
}
