/*
 * Plain tree node for market categories, holding a default and a TR description, a URL path, child
 * categories and an optional symbol list. The text fields and subCategory start as empty non-null
 * values, while symbolList stays null until set.
 */
package com.belmenex.dumrul.rest.model;

import java.util.ArrayList;
import java.util.List;

public class MarketCategory {

    private String desc = "";
    private String descTr = "";
    private String urlPath = "";

    private List<MarketCategory> subCategory = new ArrayList<>();

    private List<String> symbolList;

    public String getDesc() {
        return desc;
    }

    public String getDescTr() {
        return descTr;
    }

    public List<MarketCategory> getSubCategory() {
        return subCategory;
    }

    public List<String> getSymbolList() {
        return symbolList;
    }

    /**
     * Returns descTr only for exactly "TR"; the comparison is case-sensitive and null-safe, so
     * null or "tr" gives desc.
     */
    public String getTitle(String lang) {
        return "TR".equals(lang) ? descTr : desc;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setDescTr(String descTr) {
        this.descTr = descTr;
    }

    public void setSubCategory(List<MarketCategory> subCategory) {
        this.subCategory = subCategory;
    }

    public void setSymbolList(List<String> symbolList) {
        this.symbolList = symbolList;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    @Override
    public String toString() {
        // For example, desc "A" and urlPath "b" give "A -- b".
        return desc + " -- " + urlPath;
    }
}
