/*
 * Static gateway to the library's local Realm database, which caches reference data (exchanges,
 * markets, VIOP markets, members, sectors, symbols) and one config entry for the symbol list's
 * last-modified value. Each query or write opens an instance from one shared configuration, runs a
 * query or a single transaction, and closes the instance before returning normally. Reads return
 * detached copies made with copyFromRealm, or a plain string, so callers can use results after the
 * close. Most list writes replace every row of a type, while symbols are upserted and then pruned
 * of rows flagged as deleted.
 */
package com.belmenex.dumrul.realm;

import com.belmenex.dumrul.rest.model.Exchange;
import com.belmenex.dumrul.rest.model.Market;
import com.belmenex.dumrul.rest.model.MarketViop;
import com.belmenex.dumrul.rest.model.Member;
import com.belmenex.dumrul.rest.model.Sector;
import com.belmenex.dumrul.rest.model.Symbol;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;
import io.realm.RealmQuery;

import java.util.List;

public class DumrulRealmHelper {

    private static final String DB_NAME = "library.dumrul.realm";
    private static final int DB_VERSION = 1;
    /**
     * Primary key of the DumrulConfig row that holds the symbol list's last-modified value.
     */
    private static final String KEY_SYMBOL_LIST_MODIFIED_DATE = "KEY_SYMBOL_LIST_MODIFIED_DATE";

    /**
     * Built once when the class loads and shared by every getRealmInstance call, so all methods
     * work on the same named file, limited to the classes in DumrulLibraryRealmModule.
     */
    private static final RealmConfiguration realmConfig = new RealmConfiguration.Builder()
            .name(DB_NAME)
            .schemaVersion(DB_VERSION)
            .modules(new DumrulLibraryRealmModule())
            .build();

    /**
     * Returns detached copies of every Symbol whose deleted flag is false, in no set order.
     */
    public static List<Symbol> getActiveSymbols() {
        Realm realm = getRealmInstance();
        RealmQuery<Symbol> query = realm.where(Symbol.class);
        query.equalTo("deleted", false);

        // Copying must happen before close, because managed results become unusable once their
        // instance is closed.
        List<Symbol> symbols = realm.copyFromRealm(query.findAll());
        realm.close();

        return symbols;
    }

    public static Exchange getExchangeByExchangeCode(String exchangeCode) {
        return getObjectBy("exchangeCode", exchangeCode, Exchange.class);
    }

    public static List<Exchange> getExchanges() {
        return getObjects(Exchange.class);
    }

    public static Market getMarketByMarketCode(String marketCode) {
        return getObjectBy("marketCode", marketCode, Market.class);
    }

    /**
     * Searches the MarketViop table, which is separate from Market even though both are keyed by
     * marketCode.
     */
    public static MarketViop getMarketViopByMarketCode(String marketCode) {
        return getObjectBy("marketCode", marketCode, MarketViop.class);
    }

    public static List<Market> getMarkets() {
        return getObjects(Market.class);
    }

    public static Member getMemberByMemberCode(String memberCode) {
        return getObjectBy("memberCode", memberCode, Member.class);
    }

    public static List<Member> getMemberList() {
        return getObjects(Member.class);
    }

    /**
     * Returns a detached copy of the first object whose field equals value, or null when none
     * matches. The field must be a Realm field name of clazz, as Realm rejects an unknown field
     * when the query is built.
     */
    public static <T extends RealmObject> T getObjectBy(String field, String value, Class<T> clazz) {

        Realm realm = getRealmInstance();
        RealmQuery<T> query = realm.where(clazz);
        query.equalTo(field, value);
        T result = query.findFirst();

        // findFirst gives null on no match; the check keeps copyFromRealm from being handed a
        // missing result.
        T managedObject = result == null ? null : realm.copyFromRealm(result);
        realm.close();

        return managedObject;
    }

    /**
     * Returns detached copies of all stored objects of clazz; an empty table gives an empty list.
     */
    public static <T extends RealmObject> List<T> getObjects(Class<T> clazz) {
        Realm realm = getRealmInstance();

        List<T> results = realm.copyFromRealm(realm.where(clazz).findAll());
        realm.close();

        return results;
    }

    /**
     * Like getObjectBy but returns every match as detached copies, or an empty list when nothing
     * matches.
     */
    public static <T extends RealmObject> List<T> getObjectsBy(String field, String value, Class<T> clazz) {
        Realm realm = getRealmInstance();
        RealmQuery<T> query = realm.where(clazz);
        query.equalTo(field, value);

        List<T> results = realm.copyFromRealm(query.findAll());
        realm.close();

        return results;
    }

    /**
     * Matches rows whose field equals any entry of values; for example, values {"A", "B"} returns
     * the rows whose field is A or B.
     */
    public static <T extends RealmObject> List<T> getObjectsIn(String field, String[] values, Class<T> clazz) {
        Realm realm = getRealmInstance();
        RealmQuery<T> query = realm.where(clazz);
        query.in(field, values);

        List<T> results = realm.copyFromRealm(query.findAll());
        realm.close();

        return results;
    }

    /**
     * Every caller here closes the instance it opens before it returns normally.
     */
    private static Realm getRealmInstance() {
        return Realm.getInstance(realmConfig);
    }

    public static Sector getSectorBySectorCode(String sectorCode) {
        return getObjectBy("sectorCode", sectorCode, Sector.class);
    }

    public static List<Sector> getSectors() {
        return getObjects(Sector.class);
    }

    public static Symbol getSymbol(String symbolCode) {
        return getObjectBy("symbolCode", symbolCode, Symbol.class);
    }

    /**
     * Returns the value stored under KEY_SYMBOL_LIST_MODIFIED_DATE, or null if it was never
     * written. The string is read while the instance is still open, because the found object is
     * managed rather than copied.
     */
    public static String getSymbolListLastModifiedDate() {
        String symbolListModifiedDate = null;

        Realm realm = getRealmInstance();
        RealmQuery<DumrulConfig> query = realm.where(DumrulConfig.class);
        query.equalTo("key", KEY_SYMBOL_LIST_MODIFIED_DATE);
        DumrulConfig dumrulConfig = query.findFirst();

        if (dumrulConfig != null) {
            symbolListModifiedDate = dumrulConfig.getValue();
        }
        realm.close();

        return symbolListModifiedDate;
    }

    /**
     * Returns detached copies of one market's symbols, sorted ascending by symbolCode.
     */
    public static List<Symbol> getSymbolsByMarketCode(String marketCode) {
        Realm realm = getRealmInstance();
        RealmQuery<Symbol> query = realm.where(Symbol.class);
        query.equalTo("marketCode", marketCode);

        List<Symbol> symbols = realm.copyFromRealm(query.findAll().sort("symbolCode"));
        realm.close();

        return symbols;
    }

    public static List<MarketViop> getViopMarkets() {
        return getObjects(MarketViop.class);
    }

    public static void insertExchanges(List<Exchange> exchanges) {
        insertObjects(exchanges, Exchange.class);
    }

    public static void insertMarkets(List<Market> markets) {
        insertObjects(markets, Market.class);
    }

    public static void insertMembers(List<Member> members) {
        insertObjects(members, Member.class);
    }

    /**
     * Replaces the whole table for clazz inside one transaction by deleting every row and then
     * writing the given objects, so rows missing from the list disappear. An empty list therefore
     * leaves the table empty.
     */
    public static <T extends RealmObject> void insertObjects(List<T> objects, Class<T> clazz) {

        Realm realm = getRealmInstance();
        realm.beginTransaction();
        realm.delete(clazz);
        // copyToRealmOrUpdate needs a primary key on clazz, and each model passed by the insert
        // wrappers above declares one.
        realm.copyToRealmOrUpdate(objects);
        realm.commitTransaction();
        realm.close();
    }

    public static void insertSectors(List<Sector> sectors) {
        insertObjects(sectors, Sector.class);
    }

    /**
     * Upserts the given symbols by primary key without clearing the table, so stored symbols
     * missing from the list are kept. Then, in the same transaction, every row whose deleted flag
     * is true is removed, whether it was just written or already stored. For example, an incoming
     * symbol marked deleted is written and then dropped at once.
     */
    public static void insertSymbols(List<Symbol> symbols) {
        Realm realm = getRealmInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(symbols);
        RealmQuery<Symbol> symbolQuery = realm.where(Symbol.class);
        symbolQuery.equalTo("deleted", true);
        symbolQuery.findAll().deleteAllFromRealm();
        realm.commitTransaction();
        realm.close();
    }

    public static void insertViopMarkets(List<MarketViop> marketViops) {
        insertObjects(marketViops, MarketViop.class);
    }

    /**
     * Upserts one symbol in its own transaction and inserts it if no row has its primary key.
     */
    public static void updateSymbol(Symbol symbol) {
        Realm realm = getRealmInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(symbol);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Writes the value under the fixed config key; since key is the primary key, a later call
     * overwrites the earlier value instead of adding a row.
     */
    public static void updateSymbolListLastModifiedDate(String lastModifiedDate) {
        DumrulConfig dumrulConfig = new DumrulConfig();
        dumrulConfig.setKey(KEY_SYMBOL_LIST_MODIFIED_DATE);
        dumrulConfig.setValue(lastModifiedDate);

        Realm realm = getRealmInstance();
        realm.beginTransaction();
        realm.copyToRealmOrUpdate(dumrulConfig);
        realm.commitTransaction();
        realm.close();
    }
}
