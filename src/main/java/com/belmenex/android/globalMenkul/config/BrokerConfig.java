/*
 * Supplies fixed settings for the values that AppConfig declares, with every override returning a
 * constant literal, so nothing here reads state, needs a call order or changes at runtime. Code
 * that holds an AppConfig reference gets these values through overriding, so editing a literal
 * changes what that code sees for this build. The boolean switches turn off test mode, debug
 * logging, offline use and extended rows, and turn on required login, secure storage and the info,
 * default-setting, symbol-list and trading switches.
 */
package com.belmenex.android.globalMenkul.config;

public class BrokerConfig extends AppConfig {

    @Override
    public String getBrokerName() {
        return "GLOBALAND";
    }

    @Override
    public String getBrokerCode() {
        return "490";
    }

    @Override
    public int getDecimalDigits() {
        return 3;
    }

    @Override
    public String getStoreUrl() {
        return "https://play.google.com/store/apps/details?id=com.belmenex.android.globalMenkul";
    }

    @Override
    public int getMaxAccounts() {
        return 10;
    }

    @Override
    public int getFlags() {
        return 0;
    }

    @Override
    public String getVersion() {
        return "W20.30";
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public boolean isDebugLogging() {
        return false;
    }

    @Override
    public boolean isLoginRequired() {
        return true;
    }

    @Override
    public boolean isOfflineAllowed() {
        return false;
    }

    @Override
    public boolean isSecureStorage() {
        return true;
    }

    @Override
    public int getDatabaseVersion() {
        return 1;
    }

    @Override
    public int getMaxLanguageIndex() {
        return 1;
    }

    @Override
    public int getMaxNewsReminderCount() {
        return 10;
    }

    @Override
    public boolean isInfoFlagEnabled() {
        return true;
    }

    @Override
    public boolean isDefaultSettingEnabled() {
        return true;
    }

    @Override
    public boolean isSymbolListEnabled() {
        return true;
    }

    @Override
    public boolean isTradingEnabled() {
        return true;
    }

    @Override
    public boolean usesExtendedRows() {
        return false;
    }

}
