/*
 * Each constant carries the two-letter code returned by getLangCode: TR or EN.
 */
package com.belmenex.dumrul.rest.model;

/**
 * Allowed news languages.
 */
public enum NewsLanguage {
    TURKISH("TR"),
    ENGLISH("EN");

    private String langCode;

    NewsLanguage(String langCode) {
        this.langCode = langCode;
    }

    public String getLangCode() {
        return langCode;
    }

}
