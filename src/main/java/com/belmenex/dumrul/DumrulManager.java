/*
 * Runs startup as a chain of asynchronous REST requests, each started from the previous one's
 * success callback, and reports the outcome to one DumrulInitListener. init walks through
 * discovery, news meta, token, topach, market categories and the symbol list, while initBasic
 * stops after discovery and the token. Any failure ends the chain with onInitFail, carrying the
 * InitializationStep that failed. After the symbol list, a device with no stored exchanges fetches
 * exchanges, markets, VIOP markets, members and sectors one by one before completing. A device
 * that already has them completes at once and refreshes them in parallel. The singleton also
 * exposes the token, its expiry and cached discovery, topach, category and news data through
 * setters and getters.
 */
package com.belmenex.dumrul;

import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belmenex.dumrul.realm.DumrulRealmHelper;
import com.belmenex.dumrul.rest.RestManager;
import com.belmenex.dumrul.rest.exception.InitializationException;
import com.belmenex.dumrul.rest.exception.InitializationStep;
import com.belmenex.dumrul.rest.listener.ResponseListener;
import com.belmenex.dumrul.rest.model.Exchange;
import com.belmenex.dumrul.rest.model.Market;
import com.belmenex.dumrul.rest.model.MarketCategory;
import com.belmenex.dumrul.rest.model.MarketViop;
import com.belmenex.dumrul.rest.model.Member;
import com.belmenex.dumrul.rest.model.NewsMeta;
import com.belmenex.dumrul.rest.model.Sector;
import com.belmenex.dumrul.rest.model.Symbol;
import com.belmenex.dumrul.rest.model.Token;
import com.belmenex.dumrul.rest.request.TokenRequest;

import java.util.Calendar;
import java.util.List;

/**
 * Single-constant enum, so INSTANCE is the one process-wide manager and every field below is
 * shared by all callers.
 */
public enum DumrulManager {

    INSTANCE;
    private static final String TAG = "DumrulManager";

    private DumrulManagerOptions managerOptions;
    private RestManager restManager;
    /**
     * Receives the outcome of the current init or initBasic run. A second call before a run ends
     * replaces it, so the earlier run's remaining callbacks report to the new listener. Set to
     * null once a full init completes.
     */
    private DumrulInitListener listener;
    private JsonObject discovery;
    private List<MarketCategory> marketCategories;
    private JsonObject topach;
    /**
     * Both token and expDate stay null until setToken runs, and setToken always updates them
     * together.
     */
    private String token;
    private Calendar expDate;
    private NewsMeta newsMeta;


    /**
     * Chooses the branch taken in requestToken: true ends the run after the token, false goes on
     * to topach. Each init entry point sets it before its first request.
     */
    private boolean initBasic = false;

    /**
     * One RestManager serves the singleton for its whole life; every request below and
     * cancelHtppCalls go through it.
     */
    DumrulManager() {
        restManager = new RestManager();
    }

    public JsonObject getDiscovery() {
        return discovery;
    }

    public void setDiscovery(JsonObject discovery) {
        this.discovery = discovery;
    }

    public void setMarketCategories(List<MarketCategory> marketCategories) {
        this.marketCategories = marketCategories;
    }

    public void setTopach(JsonObject topach) {
        this.topach = topach;
    }

    /**
     * Stores the token and computes expDate from the exp claim in its second dot-separated
     * segment. The token needs at least two segments and a numeric exp. Otherwise the index into
     * the split result fails, a missing exp leaves jsonElement null so toString throws, or
     * parseLong throws.
     */
    public void setToken(String token) {
        this.token = token;
        String tokenData = token.split("\\.")[1];
        // The segment is URL-safe Base64 text holding a JSON object; decoding it gives the JSON
        // searched for exp.
        tokenData = new String(Base64.decode(tokenData, Base64.URL_SAFE));
        JsonElement jsonElement = JsonUtil.getValue(tokenData, "exp");
        Calendar cal = Calendar.getInstance();
        // exp counts seconds since the epoch while Calendar takes milliseconds, hence the factor
        // 1000: exp 60 becomes 60000 ms after the epoch.
        cal.setTimeInMillis(Long.parseLong(jsonElement.toString()) * 1000);
        expDate = cal;
    }

    /**
     * Full startup: discovery, then requestNewsMeta, requestToken, requestTopach,
     * requestMarketCategories and requestSymbolList, each started from the previous success. The
     * listener gets onInitComplete from requestSymbolList or requestSectors, or onInitFail from
     * the first step that fails.
     */
    public void init(DumrulManagerOptions managerOptions, final DumrulInitListener listener) {
        this.managerOptions = managerOptions;
        this.listener = listener;
        // Reset here because the flag survives from an earlier initBasic call and would otherwise
        // end this run after the token.
        this.initBasic = false;

        restManager.requestDiscovery(managerOptions.getDiscoUrl(), new ResponseListener<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                requestNewsMeta();
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                DumrulManager.this.listener.onInitFail(new InitializationException(InitializationStep.GET_DISCOVERY, throwable));
            }
        });
    }

    /**
     * Short startup: discovery then token, after which requestToken calls onInitComplete because
     * initBasic is true.
     */
    public void initBasic(DumrulManagerOptions managerOptions, final DumrulInitListener listener) {
        this.managerOptions = managerOptions;
        this.listener = listener;
        this.initBasic = true;

        restManager.requestDiscovery(managerOptions.getDiscoUrl(), new ResponseListener<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                requestToken();
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                DumrulManager.this.listener.onInitFail(new InitializationException(InitializationStep.GET_DISCOVERY, throwable));
            }
        });
    }

    public void cancelHtppCalls(){
        restManager.cancelAllCalls();
    }

    /**
     * Sends the stored symbol-list last-modified date with the request, saves the returned
     * symbols, and then picks how init ends.
     */
    private void requestSymbolList() {
        String symbolListLastModifiedDate = DumrulRealmHelper.getSymbolListLastModifiedDate();
        restManager.requestAllSymbols(symbolListLastModifiedDate, new ResponseListener<List<Symbol>>() {
            @Override
            public void onSuccess(List<Symbol> symbols) {
                // The new last-modified date is the current time in milliseconds as a decimal
                // string, written before the symbols are inserted.
                DumrulRealmHelper.updateSymbolListLastModifiedDate(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                DumrulRealmHelper.insertSymbols(symbols);
                MtxLogger.log("Symbols","success. symbol size :" + symbols.size());
                // When no exchanges are stored yet, the chain continues through requestExchanges
                // up to requestSectors before completing. Otherwise init completes now and
                // startExtraTasks refreshes that data without holding up the caller.
                if (DumrulRealmHelper.getExchanges().isEmpty()){
                    requestExchanges();
                } else {
                    listener.onInitComplete();
                    // Cleared right after onInitComplete so the manager keeps no reference to the
                    // caller's listener once init is done.
                    listener = null;
                    startExtraTasks();
                }
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                listener.onInitFail(new InitializationException(InitializationStep.GET_SYMBOL_LIST, throwable));
            }
        });
    }


    /**
     * Sits between requestExchanges and requestViopMarkets; saves markets before moving on.
     */
    private void requestMarkets() {
        MtxLogger.log(TAG,"requestMarkets start");
        restManager.requestMarkets(new ResponseListener<List<Market>>() {
            @Override
            public void onSuccess(List<Market> markets) {
                MtxLogger.log(TAG,"requestMarkets success");

                DumrulRealmHelper.insertMarkets(markets);
                requestViopMarkets();
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                listener.onInitFail(new InitializationException(InitializationStep.GET_MARKETS, throwable));
            }
        });
    }

    /**
     * Second step of full init after discovery; on success it hands over to requestToken.
     */
    private void requestNewsMeta() {
        restManager.requestNewsMeta(new ResponseListener<NewsMeta>() {
            @Override
            public void onSuccess(NewsMeta newsMeta) {
                requestToken();
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                listener.onInitFail(new InitializationException(InitializationStep.GET_NEWS_META, throwable));
            }
        });
    }

    /**
     * Last link of the sequential chain. It completes init instead of calling startExtraTasks,
     * since the chain has just fetched everything that method would refresh.
     */
    private void requestSectors() {
        MtxLogger.log(TAG,"requestSectors start");
        restManager.requestSectors(new ResponseListener<List<Sector>>() {
            @Override
            public void onSuccess(List<Sector> sectors) {
                MtxLogger.log(TAG,"requestSectors success");

                DumrulRealmHelper.insertSectors(sectors);
                listener.onInitComplete();
                listener = null;
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                listener.onInitFail(new InitializationException(InitializationStep.GET_SECTORS, throwable));
            }
        });
    }

    /**
     * Starts the sequential chain used when no exchanges are stored: exchanges, markets, VIOP
     * markets, members, sectors. Each link saves its list to Realm before starting the next, and a
     * failure reports that link's own InitializationStep.
     */
    private void requestExchanges() {
        MtxLogger.log(TAG,"requestExchanges start");
        restManager.requestExchanges(new ResponseListener<List<Exchange>>() {
            @Override
            public void onSuccess(List<Exchange> exchanges) {
                MtxLogger.log(TAG,"requestExchanges success");
                DumrulRealmHelper.insertExchanges(exchanges);
                requestMarkets();
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                listener.onInitFail(new InitializationException(InitializationStep.GET_EXCHANGES, throwable));
            }
        });
    }

    /**
     * Builds the TokenRequest from the user id, password and auth URL in managerOptions, so init
     * or initBasic must have stored the options first.
     */
    private void requestToken() {
        TokenRequest tokenRequest = new TokenRequest(managerOptions.getMtxUserId(), managerOptions.getMtxUserPassword(), managerOptions.getAuthUrl());
        restManager.requestAuthToken(tokenRequest, new ResponseListener<Token>() {
            @Override
            public void onSuccess(Token token) {
                // initBasic runs end here; full init runs continue to topach.
                if (initBasic) {
                    listener.onInitComplete();
                } else {
                    requestTopach();
                }
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                listener.onInitFail(new InitializationException(InitializationStep.GET_TOKEN, throwable));
            }
        });
    }

    /**
     * Fourth step of full init, leading to requestMarketCategories.
     */
    private void requestTopach() {
        restManager.requestTopach(new ResponseListener<JsonObject>() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                requestMarketCategories();
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                listener.onInitFail(new InitializationException(InitializationStep.GET_TOPACH, throwable));
            }
        });
    }

    /**
     * Fetches the market symbol title list, then moves on to requestSymbolList.
     */
    private void requestMarketCategories() {
        restManager.requestMarketSymbolTitleList(new ResponseListener<List<MarketCategory>>() {
            @Override
            public void onSuccess(List<MarketCategory> marketCategories) {
                requestSymbolList();
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                listener.onInitFail(new InitializationException(InitializationStep.GET_MARKET_CATEGORIES, throwable));
            }
        });
    }

    /**
     * Fourth link of the sequential chain, between VIOP markets and sectors.
     */
    private void requestMembers() {
        MtxLogger.log(TAG,"requestMembers start");
        restManager.requestAkdMemberList(new ResponseListener<List<Member>>() {
            @Override
            public void onSuccess(List<Member> akdMembers) {
                MtxLogger.log(TAG,"requestMembers success");

                DumrulRealmHelper.insertMembers(akdMembers);
                requestSectors();
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                listener.onInitFail(new InitializationException(InitializationStep.GET_MEMBERS, throwable));
            }
        });
    }

    /**
     * Third link of the sequential chain; saves VIOP markets, then calls requestMembers.
     */
    private void requestViopMarkets() {

        MtxLogger.log(TAG,"requestViopMarkets start");
        restManager.requestViopMarkets(new ResponseListener<List<MarketViop>>() {
            @Override
            public void onSuccess(List<MarketViop> markets) {
                MtxLogger.log(TAG,"requestViopMarkets success");

                DumrulRealmHelper.insertViopMarkets(markets);
                requestMembers();
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                listener.onInitFail(new InitializationException(InitializationStep.GET_VIOP_MARKETS, throwable));
            }
        });
    }

    public DumrulManagerOptions getManagerOptions() {
        return managerOptions;
    }

    public String getToken() {
        return token;
    }

    public Calendar getExpDate() {
        return expDate;
    }

    public List<MarketCategory> getMarketCategories() {
        return marketCategories;
    }

    /**
     * Background refresh run after init has completed. It fires the same five reference-data
     * requests as the sequential chain without waiting between them. Each saves its own list to
     * Realm when it succeeds, and no request depends on another.
     */
    private void startExtraTasks() {
        MtxLogger.log(TAG,"requestExchanges start");
        restManager.requestExchanges(new ResponseListener<List<Exchange>>() {
            @Override
            public void onSuccess(List<Exchange> exchanges) {
                MtxLogger.log(TAG,"requestExchanges success");
                DumrulRealmHelper.insertExchanges(exchanges);
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                // Failures are only logged at ERROR level, because the listener has already been
                // told that init completed and is null by now.
                MtxLogger.log(TAG, errorMessage, throwable);
            }
        });
        MtxLogger.log(TAG,"requestMarkets start");
        restManager.requestMarkets(new ResponseListener<List<Market>>() {
            @Override
            public void onSuccess(List<Market> markets) {
                MtxLogger.log(TAG,"requestMarkets success");
                DumrulRealmHelper.insertMarkets(markets);
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                MtxLogger.log(TAG, errorMessage, throwable);
            }
        });
        MtxLogger.log(TAG,"requestViopMarkets start");
        restManager.requestViopMarkets(new ResponseListener<List<MarketViop>>() {
            @Override
            public void onSuccess(List<MarketViop> marketViops) {
                MtxLogger.log(TAG,"requestViopMarkets success");
                DumrulRealmHelper.insertViopMarkets(marketViops);
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                MtxLogger.log(TAG, errorMessage, throwable);
            }
        });
        MtxLogger.log(TAG,"requestAkdMemberList start");
        restManager.requestAkdMemberList(new ResponseListener<List<Member>>() {
            @Override
            public void onSuccess(List<Member> akdMembers) {
                MtxLogger.log(TAG,"requestAkdMemberList success");
                DumrulRealmHelper.insertMembers(akdMembers);
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                MtxLogger.log(TAG, errorMessage, throwable);
            }
        });
        MtxLogger.log(TAG,"requestSectors start");
        restManager.requestSectors(new ResponseListener<List<Sector>>() {
            @Override
            public void onSuccess(List<Sector> sectors) {
                MtxLogger.log(TAG,"requestSectors success");
                DumrulRealmHelper.insertSectors(sectors);
            }

            @Override
            public void onFail(String errorMessage, Throwable throwable) {
                MtxLogger.log(TAG, errorMessage, throwable);
            }
        });
    }

    public NewsMeta getNewsMeta() {
        return newsMeta;
    }

    public void setNewsMeta(NewsMeta newsMeta) {
        this.newsMeta = newsMeta;
    }

    public JsonObject getTopach() {
        return topach;
    }
}
