/*
 * Process-wide holder for the session token, account and code. It is created lazily through
 * getInstance and filled by init, and clear resets the fields to null.
 */
package session;

import app.trading.ErrorLogger;

public class SessionInfo {
    private String token, account, code;
    private static SessionInfo instance;
    private static Object lock = new Object();

    private SessionInfo() {
    }

    /**
     * The second null check inside the lock keeps two racing first callers from each creating an
     * instance.
     */
    public static SessionInfo getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SessionInfo();
                }
            }
        }
        return instance;
    }

    public String getToken() {
        return token;
    }

    public String getAccount() {
        return account;
    }

    public String getCode() {
        return code;
    }

    public void onEvent(String s) {

    }

    public void init(String token, String code, String account, String s1) {

        // In debug mode the arguments are ignored and fixed test values are stored instead.
        if (ErrorLogger.debug) {
            this.token = "1";
            this.code = "test";
            this.account = "1";
        } else {

            this.token = token;
            this.code = code;
            this.account = account;
        }
    }

    public void clear() {
        token = null;
        code = null;
        account = null;
    }
}
