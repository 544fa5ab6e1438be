/*
 * Process-wide holder of the trading session: login flag, customer and account codes, session key,
 * the account list with its selected entry, members keyed by code, and symbol rules loaded from
 * LocalDatabase. getInstance creates the single instance lazily under LOCK; creation also turns
 * off HTTP keep-alive process-wide and starts a ServerDateTask whose success stores the server
 * date. setAccounts drives the logged-in flag and the selected account, while loadSymbols and
 * reloadSymbols refill tradingRules.
 */
package com.belmenex.android.globalMenkul.model;

import android.app.Activity;
import android.content.Context;

import app.instrument.Callback;
import app.instrument.Instrument;
import app.market.quote.Quote;
import app.trading.model.TickSpec;
import app.network.task.ServerDateTask;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;

import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.dumrul.rest.model.Member;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SessionManager {
    public static int sessionTimeout = 900000;
    private static SessionManager instance;
    private static Object LOCK = new Object();
    private static int sessionCount;
    private static TickSpec client = null;
    private String accountCode;
    private TradeSession[] accounts;
    private String customerCode;
    public boolean flagged;
    private boolean loggedIn = false;
    private Date lastRefresh;
    private Map<String, Member> members;
    private TradeSession selectedAccount;
    private String sessionKey;
    private HashMap<String, Instrument> tradingRules = null;

    public static int getSessionCount() {
        return sessionCount;
    }

    /**
     * Both the null check and the creation run under LOCK, so concurrent first calls still get one
     * instance.
     */
    public static SessionManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new SessionManager();
                return instance;
            }
            return instance;
        }
    }

    private SessionManager() {
        // These system properties apply to the whole process, so connections opened by any other
        // code also stop reusing sockets.
        System.setProperty("http.keepAlive", "false");
        System.setProperty("https.keepAlive", "false");
        Calendar c = Calendar.getInstance();
        c.getTime();
        try {
            new ServerDateTask(new Callback<Object, Object>() {
                @Override
                public void invoke(ServiceResult result, Object state, Object[] arguments) {
                    // Only status 1 records the result, with the date carried in state; any other
                    // status leaves lastRefresh as it was, null until a first success.
                    if (result.getStatus() == 1) {
                        SessionManager.this.lastRefresh = (Date) state;
                    }
                }
            }).execute(new String[0]);
        } catch (Exception e) {
            BaseActivity.logError(e);
        }
    }

    public static TickSpec getClient() {
        return client;
    }

    public HashMap<String, Instrument> getTradingRules() {
        return this.tradingRules;
    }

    public TradeSession getSelectedAccount() {
        return this.selectedAccount;
    }

    public String getCustomerCode() {
        return this.customerCode;
    }

    public String getAccountCode() {
        return this.accountCode;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    /**
     * One fixed key returns a new Member carrying that same text as its short name instead of a
     * map lookup. Other keys need setMembers to have run first, or the null map throws
     * NullPointerException; an unknown code returns null, and a null key throws.
     */
    public Member getMember(String key) {
        if (key.equals("Diğerleri")) {
            Member m = new Member();
            m.setShortName("Diğerleri");
            return m;
        }
        return this.members.get(key);
    }

    public Map<String, Member> getMembers() {
        return this.members;
    }

    public TradeSession[] getAccounts() {
        return this.accounts;
    }

    public void loadSymbols(Context context) {
        LocalDatabase symbolDb = new LocalDatabase(context);
        try {
            // The second exchange name is tried only when the first yields null or an empty map.
            // An exception is logged and skips the fallback; the database is closed either way.
            this.tradingRules = symbolDb.getSymbolsByExchange("BIST Pay Piyasasi");
            if (this.tradingRules == null || this.tradingRules.size() == 0) {
                this.tradingRules = symbolDb.getSymbolsByExchange("IMKB Hisse Senedi");
            }
        } catch (Exception ex) {
            BaseActivity.logError(ex);
        }
        symbolDb.close();
    }

    /**
     * Refills tradingRules with a null exchange filter, then asks the activity to rebuild its
     * symbol list even if the query failed. The activity must be a BaseActivity or the cast throws
     * ClassCastException.
     */
    public void reloadSymbols(Activity activity) {
        LocalDatabase symbolDb = new LocalDatabase(activity);
        try {
            this.tradingRules = symbolDb.getSymbolsByExchange(null);
        } catch (Exception ex) {
            BaseActivity.logError(ex);
        }
        symbolDb.close();
        ((BaseActivity) activity).loadSymbolList();
    }

    public boolean isLoggedIn() {
        return this.loggedIn;
    }

    /**
     * Only writes a debug log; no session field changes here.
     */
    public void logout() {
        BaseActivity.logDebug("Trader Logout!");
    }

    public void setSelectedAccount(TradeSession selectedAccount) {
        this.selectedAccount = selectedAccount;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setCustomerCode(String customerCode) {
        this.customerCode = customerCode;
    }

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Builds a new map keyed by member code, so a later member with a duplicate code replaces the
     * earlier one; a null list throws.
     */
    public void setMembers(List<Member> members) {
        this.members = new HashMap();
        for (Member member : members) {
            this.members.put(member.getMemberCode(), member);
        }
    }

    /**
     * A null array logs the session out and clears the selection. Otherwise the session counts as
     * logged in: when the array is a Quote[], the last delayed quote becomes selected; failing
     * that, an earlier selection is kept, and only with none does accounts[0] get chosen, which
     * throws on an empty array.
     */
    public void setAccounts(TradeSession[] accounts) {
        this.accounts = accounts;
        if (accounts == null) {
            this.loggedIn = false;
            this.selectedAccount = null;
            return;
        }
        this.loggedIn = true;
        int i;
        if (accounts instanceof Quote[]) {
            Quote[] quotes = (Quote[]) accounts;
            for (i = 0; i < quotes.length; i++) {
                if (quotes[i].isDelayed()) {
                    this.selectedAccount = quotes[i];
                }
            }
        }
        if (this.selectedAccount == null) {
            this.selectedAccount = accounts[0];
        }
    }
}
