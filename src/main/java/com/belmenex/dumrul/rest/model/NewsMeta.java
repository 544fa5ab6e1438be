/*
 * Gson-mapped lists of news category and source names. The SerializedName values fix the JSON keys
 * even if the fields are renamed, and a list stays null when its key is absent.
 */
package com.belmenex.dumrul.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * News categories and sources that can be used for filtering news.
 */
public class NewsMeta {

    @SerializedName("categories")
    private List<String> categories;

    @SerializedName("sources")
    private List<String> sources;

    public List<String> getCategories() {
        return categories;
    }

    public List<String> getSources() {
        return sources;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public void setSources(List<String> sources) {
        this.sources = sources;
    }
}
