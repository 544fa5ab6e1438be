/*
 * Wraps a Retrofit client over OkHttp to call the market-data REST endpoints and hand each result
 * to a ResponseListener through onSuccess or onFail. Endpoint URLs are not fixed in the code: each
 * is read by key path from the discovery JSON that requestDiscovery stores in
 * DumrulManager.INSTANCE, so that call has to succeed before any other request. Most requests
 * first pass through renewTokenIfExpired, which fetches a fresh token with Basic credentials when
 * needed, and then send it in a "jwt " header. DumrulManager.INSTANCE is the shared state: it
 * holds the token, its expiry, the discovery document and several cached results.
 */
package com.belmenex.dumrul.rest;

import android.os.AsyncTask;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.belmenex.dumrul.DumrulManager;
import com.belmenex.dumrul.DumrulManagerOptions;
import com.belmenex.dumrul.JsonUtil;
import com.belmenex.dumrul.MtxLogger;
import com.belmenex.dumrul.rest.converter.IndexRealmListConverter;
import com.belmenex.dumrul.rest.exception.AuthenticationException;
import com.belmenex.dumrul.rest.exception.ServerException;
import com.belmenex.dumrul.rest.listener.CheckTokenListener;
import com.belmenex.dumrul.rest.listener.ResponseListener;
import com.belmenex.dumrul.rest.model.Bar;
import com.belmenex.dumrul.rest.model.BarPeriodType;
import com.belmenex.dumrul.rest.model.Exchange;
import com.belmenex.dumrul.rest.model.Index;
import com.belmenex.dumrul.rest.model.Market;
import com.belmenex.dumrul.rest.model.MarketCategory;
import com.belmenex.dumrul.rest.model.MarketViop;
import com.belmenex.dumrul.rest.model.Member;
import com.belmenex.dumrul.rest.model.News;
import com.belmenex.dumrul.rest.model.NewsLanguage;
import com.belmenex.dumrul.rest.model.NewsMeta;
import com.belmenex.dumrul.rest.model.PriceDistribution;
import com.belmenex.dumrul.rest.model.Sector;
import com.belmenex.dumrul.rest.model.Symbol;
import com.belmenex.dumrul.rest.model.Token;
import com.belmenex.dumrul.rest.model.akd.Akd;
import com.belmenex.dumrul.rest.request.NewsQuery;
import com.belmenex.dumrul.rest.request.TokenRequest;
import com.belmenex.android.globalMenkul.TlsOnlySocketFactory;
import com.belmenex.dumrul.rest.service.AkdService;
import com.belmenex.dumrul.rest.service.BarService;
import com.belmenex.dumrul.rest.service.DiscoveryService;
import com.belmenex.dumrul.rest.service.ExchangesService;
import com.belmenex.dumrul.rest.service.MarketService;
import com.belmenex.dumrul.rest.service.MarketSymbolListService;
import com.belmenex.dumrul.rest.service.MarketSymbolTitleListService;
import com.belmenex.dumrul.rest.service.MemberService;
import com.belmenex.dumrul.rest.service.NewsService;
import com.belmenex.dumrul.rest.service.PriceDistributionService;
import com.belmenex.dumrul.rest.service.SectorService;
import com.belmenex.dumrul.rest.service.SymbolService;
import com.belmenex.dumrul.rest.service.TokenService;
import com.belmenex.dumrul.rest.service.TopachService;
import com.belmenex.dumrul.rest.service.ViopMarketService;

import io.realm.RealmList;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Each instance owns one OkHttpClient and one Retrofit built on it. All requests made through the
 * instance share that client, so cancelAllCalls on it affects every pending request of that
 * instance.
 */
public class RestManager {
    /**
     * Built once in the constructor and then only read. Every request method creates its service
     * interface from it on each call.
     */
    private Retrofit retrofit;
    /**
     * Kept as a field so that cancelAllCalls can reach the client's dispatcher. It is either the
     * TLS-configured client from buildClient or the plain fallback client.
     */
    private OkHttpClient okHttpClient;

    /**
     * Convenience constructor that builds the client with HTTP logging turned off.
     */
    public RestManager() {
        this(HttpLoggingInterceptor.Level.NONE);
    }

    /**
     * Setup order matters: Gson and the Retrofit builder are configured first, then the OkHttp
     * client is built with a fallback, and only then is Retrofit built around it. The level
     * decides how much of each request and response the logging interceptor writes out.
     */
    public RestManager(HttpLoggingInterceptor.Level level) {
        //ayarlara gore logging yapmak icin
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(level);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Any response field declared as RealmList<Index> is parsed by IndexRealmListConverter.
        // All other types use Gson's default mapping.
        gsonBuilder.registerTypeAdapter(new TypeToken<RealmList<Index>>() {}.getType(), new IndexRealmListConverter());
        Gson gson = gsonBuilder.create();

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl("https://web1.matriksdata.com/");
        // Retrofit delivers callbacks on this executor's background pool instead of the Android
        // main thread, so every listener in this class is called off the UI thread and must post
        // UI work itself.
        builder.callbackExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        builder.addConverterFactory(GsonConverterFactory.create(gson));

        // If building the TLS client throws, for example because the trust manager cannot be set
        // up, the error is logged and a client with default settings is used. It keeps only the
        // logging interceptor and has none of the custom socket factory, timeouts or retry
        // setting.
        try {
            okHttpClient = buildClient(logging);
        } catch (Exception e) {
            MtxLogger.log(RestManager.class.getSimpleName(), e.getMessage(), e);
            final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder.addInterceptor(logging);
            okHttpClient = okHttpClientBuilder.build();
        }

        builder.client(okHttpClient);

        retrofit = builder.build();

    }

    /**
     * Builds the preferred client. It pairs the TlsOnlySocketFactory with the platform's default
     * X509 trust manager, sets 20-second connect, read and write timeouts, and turns on retries
     * after connection failures. Any exception is left to the constructor's fallback.
     */
    private OkHttpClient buildClient(HttpLoggingInterceptor logging) throws Exception {
        final TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Using null here initialises the TMF with the default trust store.
        trustManagerFactory.init((KeyStore) null);

        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // OkHttp's sslSocketFactory overload needs the matching trust manager. The first manager
        // returned by the factory is cast to X509TrustManager, so a ClassCastException here also
        // lands in the constructor's fallback path.
        okHttpClientBuilder.sslSocketFactory(new TlsOnlySocketFactory(), (X509TrustManager) trustManagerFactory.getTrustManagers()[0]);
        okHttpClientBuilder.connectTimeout(20, TimeUnit.SECONDS);
        okHttpClientBuilder.readTimeout(20, TimeUnit.SECONDS);
        okHttpClientBuilder.writeTimeout(20, TimeUnit.SECONDS);
        okHttpClientBuilder.retryOnConnectionFailure(true);
        okHttpClientBuilder.addInterceptor(logging);

        return okHttpClientBuilder.build();
    }

    /**
     * Generic helper that creates a Retrofit service proxy. requestAuthToken uses it, while the
     * other methods call retrofit.create directly.
     */
    private <T> T createService(Class<T> serviceClass) {
        return retrofit.create(serviceClass);
    }

    /**
     * Obtains a new token and, on success, stores it in DumrulManager before notifying the
     * listener. This order lets renewTokenIfExpired's callers read the new token as soon as
     * onTokenValid fires. This call makes no token check of its own.
     */
    public void requestAuthToken(TokenRequest token, final ResponseListener<Token> listener) {
        // Builds the HTTP Basic credential as base64 of "user:pass". NO_WRAP keeps the encoded
        // value on one line so that no line break ends up inside the header.
        String encoded = Base64.encodeToString((token.getUserName() + ":" + token.getUserPass()).getBytes(), Base64.NO_WRAP);
        TokenService tokenService = createService(TokenService.class);
        // The auth URL comes from the TokenRequest, not from discovery, so a token can be fetched
        // before discovery has loaded.
        Call<Token> tokenCall = tokenService.getToken("Basic " + encoded, "M", token.getUrl());
        tokenCall.enqueue(new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                if (response.isSuccessful()) {
                    // A 2xx reply can still reject the credentials. In that case the listener gets
                    // an AuthenticationException and the stored token is left unchanged.
                    if (response.body().isAuthenticated()) {
                        DumrulManager.INSTANCE.setToken(response.body().getToken());
                        listener.onSuccess(response.body());
                    } else {
                        listener.onFail("Not authenticated!", new AuthenticationException("Not authenticated!"));
                    }
                } else {
                    // Non-2xx replies are reported as a ServerException carrying the HTTP status
                    // code and message. Every request in this class follows the same pattern.
                    listener.onFail("Server error", new ServerException(response.code(), response.message()));
                }
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                // Transport errors such as timeouts, connection failures or cancellation reach the
                // listener as the raw Throwable.
                listener.onFail(t.getMessage(), t);
            }
        });
    }

    /**
     * Gate that runs before most requests. It either calls onTokenValid at once or renews the
     * token with the stored credentials and calls onTokenValid or onTokenRenewalFailed when
     * renewal finishes. The caller's real request is therefore always sent from inside that
     * callback.
     */
    private void renewTokenIfExpired(final CheckTokenListener listener) {
        Calendar expDate = DumrulManager.INSTANCE.getExpDate();
        // renew a minute before the token actually expires
        Calendar currentDate = Calendar.getInstance();
        // Renewal happens when the expiry falls before now plus one minute. For example, an expiry
        // of 10:00:30 checked at 09:59:45 compares against 10:00:45, so the token is renewed. The
        // same expiry checked at 09:58:00 compares against 09:59:00, so the current token is kept.
        currentDate.add(Calendar.MINUTE, 1);
        if (expDate.before(currentDate)) {//token expired, create new token
            DumrulManagerOptions options = DumrulManager.INSTANCE.getManagerOptions();
            // The credentials and auth URL come from DumrulManager's options, so the options must
            // be set before any request that might need a renewal.
            requestAuthToken(new TokenRequest(options.getMtxUserId(), options.getMtxUserPassword(), options.getAuthUrl()), new ResponseListener<Token>() {
                @Override
                public void onFail(String msg, Throwable throwable) {
                    listener.onTokenRenewalFailed(throwable);
                }

                @Override
                public void onSuccess(Token response) {
                    // By this point requestAuthToken has already stored the new token, so the
                    // caller's getToken() call picks it up.
                    listener.onTokenValid();
                }
            });
        } else {
            // The token is still valid, so the callback runs synchronously on the caller's thread,
            // not on the callback executor.
            listener.onTokenValid();
        }

    }

    /**
     * Fetches the market list. Like most request methods below, it checks the token first, then
     * resolves its URL from discovery and sends the token as "jwt <token>".
     */
    public void requestMarkets(final ResponseListener<List<Market>> listener) {
        renewTokenIfExpired(new CheckTokenListener() {
            @Override
            public void onTokenRenewalFailed(Throwable throwable) {
                listener.onFail(throwable.getMessage(), throwable);
            }

            @Override
            public void onTokenValid() {
                MarketService marketService = retrofit.create(MarketService.class);
                // The key path is walked from the root of the discovery JSON, here rest, then
                // metaData, then markets, then url.
                String url = getUrlFromDiscovery("rest", "metaData", "markets", "url");
                Call<List<Market>> onJsonReply = marketService.requestMarkets("jwt " + DumrulManager.INSTANCE.getToken(), url);
                onJsonReply.enqueue(new Callback<List<Market>>() {

                    @Override
                    public void onResponse(Call<List<Market>> call, Response<List<Market>> response) {
                        if (response.isSuccessful()) {
                            listener.onSuccess(response.body());
                        } else {
                            listener.onFail("Server error", new ServerException(response.code(), response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Market>> call, Throwable t) {
                        listener.onFail(t.getMessage(), t);
                    }
                });
            }
        });
    }

    /**
     * Fetches the whole category tree. It flattens nothing: it builds nested MarketCategory
     * objects, caches them in DumrulManager and returns the same list instance.
     */
    public void requestMarketSymbolTitleList(final ResponseListener<List<MarketCategory>> listener) {
        renewTokenIfExpired(new CheckTokenListener() {
            @Override
            public void onTokenRenewalFailed(Throwable throwable) {
                listener.onFail(throwable.getMessage(), throwable);
            }

            @Override
            public void onTokenValid() {
                MarketSymbolTitleListService marketSymbolTitleListService = retrofit.create(MarketSymbolTitleListService.class);
                String url = getUrlFromDiscovery("rest", "marketSymbolList", "url");
                Call<JsonObject> onJsonReply = marketSymbolTitleListService.requestMarketSymbolTitleList(
                        "jwt " + DumrulManager.INSTANCE.getToken(), url, true);
                onJsonReply.enqueue(new Callback<JsonObject>() {

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful()) {
                            JsonObject data = response.body();
                            // A 2xx reply with an empty body would otherwise break the tree walk,
                            // so it is reported as a ServerException with the status code.
                            if (data == null) {
                                listener.onFail("Server error", new ServerException(response.code(), "Json datası null"));
                                return;
                            }

                            List<MarketCategory> marketCategories = new ArrayList<>();
                            // The walk starts at the top-level "children" array with an empty
                            // parent key, so top-level paths come out as "/key".
                            fillCategories(marketCategories, data.getAsJsonArray("children"), "");
                            DumrulManager.INSTANCE.setMarketCategories(marketCategories);
                            listener.onSuccess(marketCategories);
                        } else {
                            listener.onFail("Server error", new ServerException(response.code(), response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        listener.onFail(t.getMessage(), t);
                    }
                });

            }
        });
    }

    /**
     * Walks the JSON tree depth first and appends one MarketCategory per node to the given list,
     * keeping JSON order. Inner nodes fill their own getSubCategory list recursively. Leaf nodes
     * take their symbol list from "value".
     */
    private void fillCategories(List<MarketCategory> list, JsonArray jsonArray, String parentKey) {
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonObject child = jsonArray.get(i).getAsJsonObject();
            MarketCategory marketCategory = new MarketCategory();
            // Each path is the parent path plus "/" plus this node's key. Keys "a" then "b" give
            // "/a" at the top and "/a/b" below it. These paths are what requestMarketSymbolList
            // appends to its base URL.
            marketCategory.setUrlPath(parentKey + "/" + JsonUtil.getValueAsString(child, "key"));
            marketCategory.setDesc(JsonUtil.getValueAsString(child, "desc"));
            // If a node has no "desc_tr", the plain "desc" is used for both descriptions, so
            // descTr is filled whenever desc is.
            if (child.has("desc_tr")) {
                marketCategory.setDescTr(JsonUtil.getValueAsString(child, "desc_tr"));
            } else {
                marketCategory.setDescTr(JsonUtil.getValueAsString(child, "desc"));
            }

            // A node with "children" is treated as a branch and gets no symbol list. Only nodes
            // without "children" read "value".
            if (child.has("children")) {
                JsonArray subChild = child.get("children").getAsJsonArray();
                fillCategories(marketCategory.getSubCategory(), subChild, marketCategory.getUrlPath());
            } else {
                // The leaf's "value" array is converted to a list of strings and set as the
                // category's symbols.
                JsonArray array = JsonUtil.getValueAsJsonArray(child, "value");
                List<String> symbols = JsonUtil.convertJsonArrayToList(array, String.class);
                marketCategory.setSymbolList(symbols);
            }

            // The node is added after its subtree is built, but the order of siblings still
            // follows the JSON array.
            list.add(marketCategory);
        }

    }

    /**
     * Fetches the exchange list from the discovery path rest, metaData, exchanges, url and passes
     * the body through unchanged.
     */
    public void requestExchanges(final ResponseListener<List<Exchange>> listener) {
        renewTokenIfExpired(new CheckTokenListener() {
            @Override
            public void onTokenRenewalFailed(Throwable throwable) {
                listener.onFail(throwable.getMessage(), throwable);
            }

            @Override
            public void onTokenValid() {
                ExchangesService exchangesService = retrofit.create(ExchangesService.class);
                String url = getUrlFromDiscovery("rest", "metaData", "exchanges", "url");
                Call<List<Exchange>> onJsonReply = exchangesService.requestExchanges("jwt " + DumrulManager.INSTANCE.getToken(), url);
                onJsonReply.enqueue(new Callback<List<Exchange>>() {

                    @Override
                    public void onResponse(Call<List<Exchange>> call, Response<List<Exchange>> response) {
                        if (response.isSuccessful()) {
                            listener.onSuccess(response.body());

                        } else {
                            listener.onFail("Server error", new ServerException(response.code(), response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Exchange>> call, Throwable t) {
                        listener.onFail(t.getMessage(), t);
                    }
                });
            }
        });
    }

    /**
     * Fetches symbols either in full or only those changed since a given date. The
     * lastModifiedDate string is passed through as is, with no format check.
     */
    public void requestAllSymbols(final String lastModifiedDate, final ResponseListener<List<Symbol>> listener) {
        renewTokenIfExpired(new CheckTokenListener() {
            @Override
            public void onTokenRenewalFailed(Throwable throwable) {
                listener.onFail(throwable.getMessage(), throwable);
            }

            @Override
            public void onTokenValid() {
                SymbolService symbolService = retrofit.create(SymbolService.class);
                String url = getUrlFromDiscovery("rest", "metaData", "symbols", "url");
                Call<List<Symbol>> onJsonReply;
                // A null date asks for the full list with the "Active" parameter. Any non-null
                // value, even an empty string, takes the modify-date route instead.
                if (lastModifiedDate == null) {
                    onJsonReply = symbolService.requestAllSymbols("jwt " + DumrulManager.INSTANCE.getToken(), url, "Active");
                } else {
                    onJsonReply = symbolService.requestSymbolsByModifyDate("jwt " + DumrulManager.INSTANCE.getToken(), url, lastModifiedDate);
                }

                onJsonReply.enqueue(new Callback<List<Symbol>>() {

                    @Override
                    public void onResponse(Call<List<Symbol>> call, Response<List<Symbol>> response) {
                        if (response.isSuccessful()) {
                            listener.onSuccess(response.body());
                        } else {
                            MtxLogger.log("Symbols", "response code: " + response.code() + " message: " + response.message());
                            listener.onFail("Server error", new ServerException(response.code(), response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Symbol>> call, Throwable t) {
                        listener.onFail(t.getMessage(), t);
                    }
                });
            }
        });
    }

    /**
     * Fetches sectors from the discovery path rest, metaData, sectors, url and returns the body as
     * received.
     */
    public void requestSectors(final ResponseListener<List<Sector>> listener) {
        renewTokenIfExpired(new CheckTokenListener() {
            @Override
            public void onTokenRenewalFailed(Throwable throwable) {
                listener.onFail(throwable.getMessage(), throwable);
            }

            @Override
            public void onTokenValid() {
                SectorService sectorService = retrofit.create(SectorService.class);
                String url = getUrlFromDiscovery("rest", "metaData", "sectors", "url");
                Call<List<Sector>> onJsonReply = sectorService.requestSectors("jwt " + DumrulManager.INSTANCE.getToken(), url);
                onJsonReply.enqueue(new Callback<List<Sector>>() {

                    @Override
                    public void onResponse(Call<List<Sector>> call, Response<List<Sector>> response) {
                        if (response.isSuccessful()) {
                            listener.onSuccess(response.body());

                        } else {
                            listener.onFail("Server error", new ServerException(response.code(), response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Sector>> call, Throwable t) {
                        listener.onFail(t.getMessage(), t);
                    }
                });
            }
        });
    }

    /**
     * Fetches the symbols of one category. urlPath is expected to be a path built by
     * fillCategories such as "/a/b". It is appended directly to the discovery URL, which shares
     * its base with requestMarketSymbolTitleList.
     */
    public void requestMarketSymbolList(final ResponseListener<List<String>> listener, final String urlPath) {
        renewTokenIfExpired(new CheckTokenListener() {
            @Override
            public void onTokenRenewalFailed(Throwable throwable) {
                listener.onFail(throwable.getMessage(), throwable);
            }

            @Override
            public void onTokenValid() {
                MarketSymbolListService marketSymbolListService = retrofit.create(MarketSymbolListService.class);
                String url = getUrlFromDiscovery("rest", "marketSymbolList", "url");
                Call<List<String>> onJsonReply = marketSymbolListService.requestMarketSymbolList(
                        "jwt " + DumrulManager.INSTANCE.getToken(), url + urlPath);
                onJsonReply.enqueue(new Callback<List<String>>() {

                    @Override
                    public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                        if (response.isSuccessful()) {
                            listener.onSuccess(response.body());
                        } else {
                            listener.onFail("Server error", new ServerException(response.code(), response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<String>> call, Throwable t) {
                        listener.onFail(t.getMessage(), t);
                    }
                });
            }
        });
    }

    /**
     * Fetches the ViopMarket list from the discovery path rest, metaData, viopMarkets, url.
     */
    public void requestViopMarkets(final ResponseListener<List<MarketViop>> listener) {
        renewTokenIfExpired(new CheckTokenListener() {
            @Override
            public void onTokenRenewalFailed(Throwable throwable) {
                listener.onFail(throwable.getMessage(), throwable);
            }

            @Override
            public void onTokenValid() {
                ViopMarketService viopMarketService = retrofit.create(ViopMarketService.class);
                String url = getUrlFromDiscovery("rest", "metaData", "viopMarkets", "url");
                Call<List<MarketViop>> onJsonReply = viopMarketService.requestViopMarkets("jwt " + DumrulManager.INSTANCE.getToken(), url);
                onJsonReply.enqueue(new Callback<List<MarketViop>>() {

                    @Override
                    public void onResponse(Call<List<MarketViop>> call, Response<List<MarketViop>> response) {
                        if (response.isSuccessful()) {
                            listener.onSuccess(response.body());

                        } else {
                            listener.onFail("Server error", new ServerException(response.code(), response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<MarketViop>> call, Throwable t) {
                        listener.onFail(t.getMessage(), t);
                    }
                });
            }
        });
    }

    /**
     * Fetches one page of results for a search. qid is the id returned by the search overload of
     * requestNews, so that call must finish first. pages, page and limit are passed to the service
     * without any checks.
     */
    public void requestNews(final ResponseListener<List<News>> listener, final String pages, final int page, final int limit, final String qid) {
        renewTokenIfExpired(new CheckTokenListener() {
            @Override
            public void onTokenRenewalFailed(Throwable throwable) {
                listener.onFail(throwable.getMessage(), throwable);
            }

            @Override
            public void onTokenValid() {
                NewsService newsService = retrofit.create(NewsService.class);
                String url = getUrlFromDiscovery("rest", "news", "page", "url");
                Call<List<News>> onJsonReply = newsService.requestNews(
                        "jwt " + DumrulManager.INSTANCE.getToken(), url, pages, page, limit, qid);
                onJsonReply.enqueue(new Callback<List<News>>() {

                    @Override
                    public void onResponse(Call<List<News>> call, Response<List<News>> response) {
                        if (response.isSuccessful()) {
                            listener.onSuccess(response.body());
                        } else {
                            listener.onFail("Server error", new ServerException(response.code(), response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<News>> call, Throwable t) {
                        listener.onFail(t.getMessage(), t);
                    }
                });
            }
        });
    }

    /**
     * Starts a news search and returns only its id, not the articles. The id is then passed as qid
     * to the paged requestNews to read the results.
     */
    public void requestNews(final ResponseListener<String> listener, final NewsLanguage lang, final NewsQuery newsQuery) {
        renewTokenIfExpired(new CheckTokenListener() {
            @Override
            public void onTokenRenewalFailed(Throwable throwable) {
                listener.onFail(throwable.getMessage(), throwable);
            }

            @Override
            public void onTokenValid() {
                NewsService newsService = retrofit.create(NewsService.class);
                String url = getUrlFromDiscovery("rest", "news", "search", "url");
                // The query body is the NewsQuery in its request-string form, sent along with the
                // language code of the chosen NewsLanguage.
                Call<JsonObject> onJsonReply = newsService.requestNews("jwt " + DumrulManager.INSTANCE.getToken(),
                        url, lang.getLangCode(), newsQuery.toRequestString());
                onJsonReply.enqueue(new Callback<JsonObject>() {

                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful()) {
                            // The search id is read from the "id" field of the JSON reply and
                            // logged before it is passed on.
                            String qid = response.body().get("id").getAsString();
                            MtxLogger.log("requestNews qid", qid);
                            listener.onSuccess(qid);
                        } else {
                            listener.onFail("Server error", new ServerException(response.code(), response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        listener.onFail(t.getMessage(), t);
                    }
                });
            }
        });
    }

    /**
     * Builds a query filtered by a single symbol and runs the search. The listener receives the
     * search id.
     */
    public void requestRelatedNews(ResponseListener<String> listener, NewsLanguage lang, String symbol) {
        NewsQuery.Builder builder = new NewsQuery.Builder();
        builder.symbol(symbol);
        requestNews(listener, lang, builder.build());
    }

    /**
     * Runs a search filtered to today's date. The listener receives the search id.
     */
    public void requestDailyNews(ResponseListener<String> listener, NewsLanguage lang) {
        // Today's date comes from Calendar.getInstance(), so it follows the device's clock and
        // default time zone. It is written as yyyy-MM-dd with a Turkish locale.
        String date = new SimpleDateFormat("yyyy-MM-dd", new Locale("tr", "TR")).format(Calendar.getInstance().getTime());
        requestNews(listener, lang, new NewsQuery.Builder().date(date).build());
    }

    /**
     * Fetches the news metadata, caches it in DumrulManager and returns it. Unlike the other news
     * calls it skips renewTokenIfExpired and sends only the discovery URL, with no token header.
     */
    public void requestNewsMeta(final ResponseListener<NewsMeta> listener) {
        NewsService newsService = retrofit.create(NewsService.class);
        String url = getUrlFromDiscovery("rest", "news", "meta", "url");
        Call<NewsMeta> call = newsService.requestNewsMeta(url);
        call.enqueue(new Callback<NewsMeta>() {

            @Override
            public void onResponse(Call<NewsMeta> call, Response<NewsMeta> response) {
                if (response.isSuccessful()) {
                    NewsMeta newsMeta = response.body();
                    DumrulManager.INSTANCE.setNewsMeta(newsMeta);
                    listener.onSuccess(newsMeta);
                } else {
                    listener.onFail("Server error", new ServerException(response.code(), response.message()));
                }
            }

            @Override
            public void onFailure(Call<NewsMeta> call, Throwable t) {
                listener.onFail(t.getMessage(), t);
            }
        });

    }

    /**
     * Fetches price bars for one symbol. Parameter checks run inside onTokenValid, so a token
     * renewal can happen even when the arguments are then rejected. Rejected calls are reported as
     * IllegalArgumentException and no request is sent.
     */
    public void requestBarData(final ResponseListener<List<Bar>> listener, final String symbol, final BarPeriodType period, final String from, final String to) {
        renewTokenIfExpired(new CheckTokenListener() {
            @Override
            public void onTokenRenewalFailed(Throwable throwable) {
                listener.onFail(throwable.getMessage(), throwable);
            }

            @Override
            public void onTokenValid() {
                // Both null and empty symbols are rejected before the request is built.
                if ("".equals(symbol) || symbol == null) {
                    listener.onFail("Hatalı parametre", new IllegalArgumentException("symbol bos veya null olamaz!!!"));
                    return;
                }

                // from is required and to is optional, but both are checked only for shape: four
                // digits, a dash, two digits, a dash and two digits. A to that is present but
                // badly formed fails the whole call rather than being dropped.
                if (from == null || !from.matches("\\d{4}-\\d{2}-\\d{2}") || to != null && !to.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    listener.onFail("Hatalı parametre", new IllegalArgumentException("Başlangic ve bitis tarihlerini kontrol et."));
                    return;
                }

                BarService service = retrofit.create(BarService.class);
                String url = getUrlFromDiscovery("rest", "bar", "url");
                Call<List<Bar>> barCall;
                // After the check above, to is either null or well formed. This branch only
                // decides whether the ranged or the open-ended service method is called.
                if (to != null && to.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    barCall = service.requestBar("jwt " + DumrulManager.INSTANCE.getToken(), url, symbol, period.getServiceParam(), from, to);
                } else {
                    barCall = service.requestBar("jwt " + DumrulManager.INSTANCE.getToken(), url, symbol, period.getServiceParam(), from);
                }
                barCall.enqueue(new Callback<List<Bar>>() {
                    @Override
                    public void onResponse(Call<List<Bar>> call, Response<List<Bar>> response) {
                        if (response.isSuccessful()) {
                            listener.onSuccess(response.body());
                        } else {
                            listener.onFail("Server error", new ServerException(response.code(), response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Bar>> call, Throwable t) {
                        listener.onFail(t.getMessage(), t);
                    }
                });
            }
        });
    }

    /**
     * Fetches the Topach JSON, stores it in DumrulManager and passes the stored object to the
     * listener.
     */
    public void requestTopach(final ResponseListener<JsonObject> listener) {
        renewTokenIfExpired(new CheckTokenListener() {
            @Override
            public void onTokenRenewalFailed(Throwable throwable) {
                listener.onFail(throwable.getMessage(), throwable);
            }

            @Override
            public void onTokenValid() {
                TopachService service = retrofit.create(TopachService.class);
                String url = getUrlFromDiscovery("rest", "topach", "url");
                Call<JsonObject> call = service.requestTopach("jwt " + DumrulManager.INSTANCE.getToken(), url);
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful()) {
                            // The body is stored first and then read back through getTopach for
                            // both the log line and the listener, so both see the cached value.
                            DumrulManager.INSTANCE.setTopach(response.body());
                            MtxLogger.log("TOPACH", DumrulManager.INSTANCE.getTopach().toString());
                            listener.onSuccess(DumrulManager.INSTANCE.getTopach());
                        } else {
                            listener.onFail("Server error", new ServerException(response.code(), response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        listener.onFail(t.getMessage(), t);
                    }
                });

            }
        });
    }

    /**
     * Cancels every running and queued call on this instance's OkHttp client. Under Retrofit a
     * cancelled call ends in onFailure, so pending listeners get onFail.
     */
    public void cancelAllCalls() {
        if (okHttpClient.dispatcher().runningCallsCount() > 0 || okHttpClient.dispatcher().queuedCallsCount() > 0) {
            okHttpClient.dispatcher().cancelAll();
        }
    }

    /**
     * Resolves an endpoint URL by following the given keys through the discovery JSON held by
     * DumrulManager and logs the result. It depends on requestDiscovery having stored that JSON
     * first.
     */
    private static String getUrlFromDiscovery(String... pathKey) {
        String url = JsonUtil.getValueAsString(DumrulManager.INSTANCE.getDiscovery(), pathKey);
        MtxLogger.log("DiscoUrl", url);
        return url;
    }

    /**
     * Loads the discovery document from an explicit URL and stores it in DumrulManager, where
     * getUrlFromDiscovery reads it. No token check is made and no token header is sent, so it can
     * run first.
     */
    public void requestDiscovery(String url, final ResponseListener<JsonObject> listener) {
        DiscoveryService discoveryService = retrofit.create(DiscoveryService.class);
        Call<JsonObject> call = discoveryService.requestDiscovery(url);
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    // The body is stored before the listener is notified, so requests started from
                    // onSuccess can already resolve their URLs.
                    DumrulManager.INSTANCE.setDiscovery(response.body());
                    listener.onSuccess(response.body());
                } else {
                    listener.onFail("Server error", new ServerException(response.code(), response.message()));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                listener.onFail(t.getMessage(), t);
            }
        });

    }

    /**
     * Overload with no date range. The null from and to make the full method send the request for
     * the symbol alone.
     */
    public void requestPriceDistrubition(ResponseListener<List<PriceDistribution>> listener, String symbol) {
        requestPriceDistrubition(listener, symbol, null, null);
    }

    /**
     * Fetches the member list from the discovery path rest, metaData, members, url after the token
     * check.
     */
    public void requestAkdMemberList(final ResponseListener<List<Member>> listener) {
        renewTokenIfExpired(new CheckTokenListener() {
            @Override
            public void onTokenValid() {
                MemberService symbolService = retrofit.create(MemberService.class);
                String url = getUrlFromDiscovery("rest", "metaData", "members", "url");
                Call<List<Member>> onJsonReply = symbolService.requestMembers("jwt " + DumrulManager.INSTANCE.getToken(), url);
                onJsonReply.enqueue(new Callback<List<Member>>() {

                    @Override
                    public void onResponse(Call<List<Member>> call, Response<List<Member>> response) {
                        if (response.isSuccessful()) {
                            listener.onSuccess(response.body());
                        } else {
                            listener.onFail("Server error", new ServerException(response.code(), response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<Member>> call, Throwable t) {
                        listener.onFail(t.getMessage(), t);
                    }
                });

            }

            @Override
            public void onTokenRenewalFailed(Throwable throwable) {
                listener.onFail(throwable.getMessage(), throwable);
            }
        });
    }

    /**
     * Fetches Akd data for one symbol. An empty or null symbol is rejected, the member filter
     * falls back to a default, and the date range is used only when both dates are well formed.
     */
    public void requestAkd(final ResponseListener<Akd> listener, final String symbol, final String from, final String to, final String members) {
        renewTokenIfExpired(new CheckTokenListener() {
            @Override
            public void onTokenRenewalFailed(Throwable throwable) {
                listener.onFail(throwable.getMessage(), throwable);
            }

            @Override
            public void onTokenValid() {
                if ("".equals(symbol) || symbol == null) {
                    listener.onFail("Hatalı parametre", new IllegalArgumentException("symbol bos veya null olamaz!!!"));
                    return;
                }

                // When members is null or empty, the literal "5" is sent in its place.
                String membersList = "5";
                if (members != null && !"".equals(members)) {
                    membersList = members;
                }

                AkdService service = retrofit.create(AkdService.class);
                String url = getUrlFromDiscovery("rest", "akd", "url");
                Call<Akd> akdCall;
                // Unlike requestBarData, a missing or malformed from or to is not an error here.
                // The call quietly falls back to the request without dates.
                if (from != null && from.matches("\\d{4}-\\d{2}-\\d{2}") && to != null && to.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    akdCall = service.requestAkd("jwt " + DumrulManager.INSTANCE.getToken(), url, symbol, from, to, membersList);
                } else {
                    akdCall = service.requestAkd("jwt " + DumrulManager.INSTANCE.getToken(), url, symbol, membersList);
                }
                akdCall.enqueue(new Callback<Akd>() {
                    @Override
                    public void onResponse(Call<Akd> call, Response<Akd> response) {
                        if (response.isSuccessful()) {
                            listener.onSuccess(response.body());
                        } else {
                            listener.onFail("Server error", new ServerException(response.code(), response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<Akd> call, Throwable t) {
                        listener.onFail(t.getMessage(), t);
                    }
                });
            }
        });
    }

    /**
     * Fetches the price distribution for one symbol from the discovery path rest, tpd, url. The
     * symbol and date rules are the same as in requestAkd: an empty or null symbol fails, and the
     * range is used only when both dates are valid.
     */
    public void requestPriceDistrubition(final ResponseListener<List<PriceDistribution>> listener, final String symbol, final String from, final String to) {
        renewTokenIfExpired(new CheckTokenListener() {
            @Override
            public void onTokenRenewalFailed(Throwable throwable) {
                listener.onFail(throwable.getMessage(), throwable);
            }

            @Override
            public void onTokenValid() {
                if ("".equals(symbol) || symbol == null) {
                    listener.onFail("Hatalı parametre", new IllegalArgumentException("symbol bos veya null olamaz!!!"));
                    return;
                }

                PriceDistributionService service = retrofit.create(PriceDistributionService.class);
                String url = getUrlFromDiscovery("rest", "tpd", "url");
                Call<List<PriceDistribution>> priceDistCall;
                // Both dates must match the yyyy-MM-dd shape for the ranged call. If either one is
                // null or badly formed, the request is sent for the symbol alone.
                if (from != null && from.matches("\\d{4}-\\d{2}-\\d{2}") && to != null && to.matches("\\d{4}-\\d{2}-\\d{2}")) {
                    priceDistCall = service.requestPriceDistribution("jwt " + DumrulManager.INSTANCE.getToken(), url, symbol, from, to);
                } else {
                    priceDistCall = service.requestPriceDistribution("jwt " + DumrulManager.INSTANCE.getToken(), url, symbol);
                }

                priceDistCall.enqueue(new Callback<List<PriceDistribution>>() {
                    @Override
                    public void onResponse(Call<List<PriceDistribution>> call, Response<List<PriceDistribution>> response) {
                        if (response.isSuccessful()) {
                            listener.onSuccess(response.body());
                        } else {
                            listener.onFail("Server error", new ServerException(response.code(), response.message()));
                        }
                    }

                    @Override
                    public void onFailure(Call<List<PriceDistribution>> call, Throwable t) {
                        listener.onFail(t.getMessage(), t);
                    }
                });
            }
        });
    }
}
