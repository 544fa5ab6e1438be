/*
 * Plain holder for the startup settings DumrulManager reads: the discovery URL that starts both
 * init paths, plus the auth URL, user id and password that build the token request.
 */
package com.belmenex.dumrul;

public class DumrulManagerOptions {

    /**
     * No defaults are set, so a field left unset stays null and is passed on as null.
     */
    private String authUrl;

    private String discoUrl;
    private String mtxUserId;
    private String mtxUserPassword;

    public String getDiscoUrl() {
        return discoUrl;
    }

    public void setDiscoUrl(String discoUrl) {
        this.discoUrl = discoUrl;
    }

    public String getMtxUserPassword() {
        return mtxUserPassword;
    }

    public void setMtxUserPassword(String mtxUserPassword) {
        this.mtxUserPassword = mtxUserPassword;
    }

    public String getMtxUserId() {
        return mtxUserId;
    }

    public void setMtxUserId(String mtxUserId) {
        this.mtxUserId = mtxUserId;
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }
}
