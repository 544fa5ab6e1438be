/*
 * Gives the app one shared settings object. getInstance creates a BrokerConfig on its first call
 * and returns that same object on every later call, and BrokerConfig answers all the abstract
 * getters. Callers read the broker's identity, limits, feature switches and version through this
 * object.
 */
package com.belmenex.android.globalMenkul.config;

/**
 * Settings of the broker this build is made for; the build's settings are those of BrokerConfig.
 */
public abstract class AppConfig {
    /**
     * Assigned only inside getInstance, and that method is synchronized, so two threads calling it
     * at once still get a single config.
     */
    private static AppConfig instance;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new BrokerConfig();
        }
        return instance;
    }

    public abstract String getBrokerName();

    public abstract String getBrokerCode();

    public abstract int getDecimalDigits();

    public abstract String getStoreUrl();

    public abstract int getMaxAccounts();

    public abstract int getFlags();

    public abstract String getVersion();

    public abstract boolean isTestMode();

    public abstract boolean isDebugLogging();

    public abstract boolean isLoginRequired();

    public abstract boolean isOfflineAllowed();

    public abstract boolean isSecureStorage();

    public abstract int getDatabaseVersion();

    public abstract int getMaxLanguageIndex();

    public abstract int getMaxNewsReminderCount();

    public abstract boolean isInfoFlagEnabled();

    public abstract boolean isDefaultSettingEnabled();

    public abstract boolean isSymbolListEnabled();

    public abstract boolean isTradingEnabled();

    public abstract boolean usesExtendedRows();
}
