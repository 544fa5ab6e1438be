/*
 * Holds one symbol record as a Realm model: each column is a private field, and every public
 * getter and setter reaches its field only through a matching realmGet$ or realmSet$ method. In a
 * plain instance those accessors read and write the fields directly, so the object behaves as an
 * ordinary bean. A subclass that implements RealmObjectProxy and overrides the accessors receives
 * every get and set instead, and the constructor has such an instance inject its object context
 * first. symbolCode is the primary key.
 */
package com.belmenex.dumrul.rest.model;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_belmenex_dumrul_rest_model_SymbolRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

/**
 * Fields, public accessors and realmGet$/realmSet$ methods come in matching sets. Adding a column
 * means adding the field, its getter and setter, and both realmGet$ and realmSet$ methods, so that
 * the public API keeps routing through the overridable pair.
 */
public class Symbol extends RealmObject implements com_belmenex_dumrul_rest_model_SymbolRealmProxyInterface {

    /**
     * Fields keep Java defaults until set: Strings and indexes are null, numbers are 0 and deleted
     * is false. A new plain Symbol therefore returns 0 from getExchangeId() and null from
     * getIndexes().
     */
    private String contractGroupId;
    private String contractGroupName;
    /**
     * A plain flag: nothing in this class hides or skips a Symbol whose deleted is true, so
     * callers must check isDeleted themselves.
     */
    private boolean deleted;
    private String description;
    private String exchangeCode;
    private int exchangeId;
    private int fraction;
    /**
     * Typed as RealmList rather than List. Its realmGet$/realmSet$ pair uses the raw RealmList
     * type, so the Index element type is checked only at the public getter and setter.
     */
    private RealmList<Index> indexes;
    private String marketCode;
    private String maturity;
    /**
     * Stored as a long with no unit conversion anywhere in this class; any value set is returned
     * unchanged.
     */
    private long modifiedAt;
    private double multiplier;
    private String openingDate;
    private String optionClass;
    private String optionType;
    private String preSettlementCode;
    private int sectorId;
    private String settlementType;
    private String stockSymbolCode;
    private double strikePrice;
    private String submarketCode;
    /**
     * Marks symbolCode as the Realm primary key: values must be unique among stored Symbols, and
     * key lookups and updates match on this field.
     */
    @PrimaryKey
    private String symbolCode;
    private String symbolGroup;
    private int symbolId;
    private String symbolType;
    private int tradableStatus;
    private int tradeFraction;
    private int tradeStatus;
    private String underlying;

    /**
     * Reads go through realmGet$contractGroupId() rather than the field, so an overriding subclass
     * answers the call; returning this.contractGroupId here directly would bypass it. Every other
     * getter follows the same rule.
     */
    public String getContractGroupId() {
        return realmGet$contractGroupId();
    }

    /**
     * Writes are routed the same way: each setter calls its realmSet$ method, never the field, and
     * does no validation, so null or any number is stored as given.
     */
    public void setContractGroupId(String contractGroupId) {
        this.realmSet$contractGroupId(contractGroupId);
    }

    public String getContractGroupName() {
        return realmGet$contractGroupName();
    }

    public void setContractGroupName(String contractGroupName) {
        this.realmSet$contractGroupName(contractGroupName);
    }

    public boolean isDeleted() {
        return realmGet$deleted();
    }

    public void setDeleted(boolean deleted) {
        this.realmSet$deleted(deleted);
    }

    public String getDescription() {
        return realmGet$description();
    }

    public void setDescription(String description) {
        this.realmSet$description(description);
    }

    public String getExchangeCode() {
        return realmGet$exchangeCode();
    }

    public void setExchangeCode(String exchangeCode) {
        this.realmSet$exchangeCode(exchangeCode);
    }

    public int getExchangeId() {
        return realmGet$exchangeId();
    }

    public void setExchangeId(int exchangeId) {
        this.realmSet$exchangeId(exchangeId);
    }

    public int getFraction() {
        return realmGet$fraction();
    }

    public void setFraction(int fraction) {
        this.realmSet$fraction(fraction);
    }

    /**
     * On a plain instance this returns null until setIndexes has been called, so callers iterating
     * the result need a null check.
     */
    public RealmList<Index> getIndexes() {
        return realmGet$indexes();
    }

    /**
     * In a plain Symbol the given list itself is kept, not a copy, so later changes to the
     * caller's list show through getIndexes.
     */
    public void setIndexes(RealmList<Index> indexes) {
        this.realmSet$indexes(indexes);
    }

    public String getMarketCode() {
        return realmGet$marketCode();
    }

    public void setMarketCode(String marketCode) {
        this.realmSet$marketCode(marketCode);
    }

    public String getMaturity() {
        return realmGet$maturity();
    }

    public void setMaturity(String maturity) {
        this.realmSet$maturity(maturity);
    }

    public long getModifiedAt() {
        return realmGet$modifiedAt();
    }

    public void setModifiedAt(long modifiedAt) {
        this.realmSet$modifiedAt(modifiedAt);
    }

    public double getMultiplier() {
        return realmGet$multiplier();
    }

    public void setMultiplier(double multiplier) {
        this.realmSet$multiplier(multiplier);
    }

    public String getOpeningDate() {
        return realmGet$openingDate();
    }

    public void setOpeningDate(String openingDate) {
        this.realmSet$openingDate(openingDate);
    }

    public String getOptionClass() {
        return realmGet$optionClass();
    }

    public void setOptionClass(String optionClass) {
        this.realmSet$optionClass(optionClass);
    }

    public String getOptionType() {
        return realmGet$optionType();
    }

    public void setOptionType(String optionType) {
        this.realmSet$optionType(optionType);
    }

    public String getPreSettlementCode() {
        return realmGet$preSettlementCode();
    }

    public void setPreSettlementCode(String preSettlementCode) {
        this.realmSet$preSettlementCode(preSettlementCode);
    }

    public int getSectorId() {
        return realmGet$sectorId();
    }

    public void setSectorId(int sectorId) {
        this.realmSet$sectorId(sectorId);
    }

    public String getSettlementType() {
        return realmGet$settlementType();
    }

    public void setSettlementType(String settlementType) {
        this.realmSet$settlementType(settlementType);
    }

    public String getStockSymbolCode() {
        return realmGet$stockSymbolCode();
    }

    public void setStockSymbolCode(String stockSymbolCode) {
        this.realmSet$stockSymbolCode(stockSymbolCode);
    }

    public double getStrikePrice() {
        return realmGet$strikePrice();
    }

    public void setStrikePrice(double strikePrice) {
        this.realmSet$strikePrice(strikePrice);
    }

    public String getSubmarketCode() {
        return realmGet$submarketCode();
    }

    public void setSubmarketCode(String submarketCode) {
        this.realmSet$submarketCode(submarketCode);
    }

    /**
     * Returns the primary key value; code that keys Symbols by identity should read this rather
     * than stockSymbolCode or symbolId, which carry no key annotation.
     */
    public String getSymbolCode() {
        return realmGet$symbolCode();
    }

    /**
     * On a plain instance this is an ordinary assignment with no uniqueness check against other
     * Symbols.
     */
    public void setSymbolCode(String symbolCode) {
        this.realmSet$symbolCode(symbolCode);
    }

    public String getSymbolGroup() {
        return realmGet$symbolGroup();
    }

    public void setSymbolGroup(String symbolGroup) {
        this.realmSet$symbolGroup(symbolGroup);
    }

    public int getSymbolId() {
        return realmGet$symbolId();
    }

    public void setSymbolId(int symbolId) {
        this.realmSet$symbolId(symbolId);
    }

    public String getSymbolType() {
        return realmGet$symbolType();
    }

    public void setSymbolType(String symbolType) {
        this.realmSet$symbolType(symbolType);
    }

    public int getTradableStatus() {
        return realmGet$tradableStatus();
    }

    public void setTradableStatus(int tradableStatus) {
        this.realmSet$tradableStatus(tradableStatus);
    }

    public int getTradeFraction() {
        return realmGet$tradeFraction();
    }

    public void setTradeFraction(int tradeFraction) {
        this.realmSet$tradeFraction(tradeFraction);
    }

    public int getTradeStatus() {
        return realmGet$tradeStatus();
    }

    public void setTradeStatus(int tradeStatus) {
        this.realmSet$tradeStatus(tradeStatus);
    }

    public String getUnderlying() {
        return realmGet$underlying();
    }

    public void setUnderlying(String underlying) {
        this.realmSet$underlying(underlying);
    }

    /**
     * The realmGet$ methods are the only readers of the fields in this class; each returns its
     * field unchanged, with no conversion and no default substituted for null.
     */
    public String realmGet$contractGroupId() {
        return this.contractGroupId;
    }

    public String realmGet$contractGroupName() {
        return this.contractGroupName;
    }

    public boolean realmGet$deleted() {
        return this.deleted;
    }

    public String realmGet$description() {
        return this.description;
    }

    public String realmGet$exchangeCode() {
        return this.exchangeCode;
    }

    public int realmGet$exchangeId() {
        return this.exchangeId;
    }

    public int realmGet$fraction() {
        return this.fraction;
    }

    /**
     * Raw return type. getIndexes converts it back to RealmList<Index> without a compile-time check.
     */
    public RealmList realmGet$indexes() {
        return this.indexes;
    }

    public String realmGet$marketCode() {
        return this.marketCode;
    }

    public String realmGet$maturity() {
        return this.maturity;
    }

    public long realmGet$modifiedAt() {
        return this.modifiedAt;
    }

    public double realmGet$multiplier() {
        return this.multiplier;
    }

    public String realmGet$openingDate() {
        return this.openingDate;
    }

    public String realmGet$optionClass() {
        return this.optionClass;
    }

    public String realmGet$optionType() {
        return this.optionType;
    }

    public String realmGet$preSettlementCode() {
        return this.preSettlementCode;
    }

    public int realmGet$sectorId() {
        return this.sectorId;
    }

    public String realmGet$settlementType() {
        return this.settlementType;
    }

    public String realmGet$stockSymbolCode() {
        return this.stockSymbolCode;
    }

    public double realmGet$strikePrice() {
        return this.strikePrice;
    }

    public String realmGet$submarketCode() {
        return this.submarketCode;
    }

    public String realmGet$symbolCode() {
        return this.symbolCode;
    }

    public String realmGet$symbolGroup() {
        return this.symbolGroup;
    }

    public int realmGet$symbolId() {
        return this.symbolId;
    }

    public String realmGet$symbolType() {
        return this.symbolType;
    }

    public int realmGet$tradableStatus() {
        return this.tradableStatus;
    }

    public int realmGet$tradeFraction() {
        return this.tradeFraction;
    }

    public int realmGet$tradeStatus() {
        return this.tradeStatus;
    }

    public String realmGet$underlying() {
        return this.underlying;
    }

    /**
     * The realmSet$ methods are the only writers of the fields; each is a bare assignment, so the
     * last call wins and no change is signalled here.
     */
    public void realmSet$contractGroupId(String contractGroupId) {
        this.contractGroupId = contractGroupId;
    }

    public void realmSet$contractGroupName(String contractGroupName) {
        this.contractGroupName = contractGroupName;
    }

    public void realmSet$deleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void realmSet$description(String description) {
        this.description = description;
    }

    public void realmSet$exchangeCode(String exchangeCode) {
        this.exchangeCode = exchangeCode;
    }

    public void realmSet$exchangeId(int exchangeId) {
        this.exchangeId = exchangeId;
    }

    public void realmSet$fraction(int fraction) {
        this.fraction = fraction;
    }

    /**
     * Takes a raw RealmList, so unlike setIndexes it accepts a list of any element type; only
     * setIndexes enforces Index.
     */
    public void realmSet$indexes(RealmList indexes) {
        this.indexes = indexes;
    }

    public void realmSet$marketCode(String marketCode) {
        this.marketCode = marketCode;
    }

    public void realmSet$maturity(String maturity) {
        this.maturity = maturity;
    }

    public void realmSet$modifiedAt(long modifiedAt) {
        this.modifiedAt = modifiedAt;
    }

    public void realmSet$multiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    public void realmSet$openingDate(String openingDate) {
        this.openingDate = openingDate;
    }

    public void realmSet$optionClass(String optionClass) {
        this.optionClass = optionClass;
    }

    public void realmSet$optionType(String optionType) {
        this.optionType = optionType;
    }

    public void realmSet$preSettlementCode(String preSettlementCode) {
        this.preSettlementCode = preSettlementCode;
    }

    public void realmSet$sectorId(int sectorId) {
        this.sectorId = sectorId;
    }

    public void realmSet$settlementType(String settlementType) {
        this.settlementType = settlementType;
    }

    public void realmSet$stockSymbolCode(String stockSymbolCode) {
        this.stockSymbolCode = stockSymbolCode;
    }

    public void realmSet$strikePrice(double strikePrice) {
        this.strikePrice = strikePrice;
    }

    public void realmSet$submarketCode(String submarketCode) {
        this.submarketCode = submarketCode;
    }

    public void realmSet$symbolCode(String symbolCode) {
        this.symbolCode = symbolCode;
    }

    public void realmSet$symbolGroup(String symbolGroup) {
        this.symbolGroup = symbolGroup;
    }

    public void realmSet$symbolId(int symbolId) {
        this.symbolId = symbolId;
    }

    public void realmSet$symbolType(String symbolType) {
        this.symbolType = symbolType;
    }

    public void realmSet$tradableStatus(int tradableStatus) {
        this.tradableStatus = tradableStatus;
    }

    public void realmSet$tradeFraction(int tradeFraction) {
        this.tradeFraction = tradeFraction;
    }

    public void realmSet$tradeStatus(int tradeStatus) {
        this.tradeStatus = tradeStatus;
    }

    public void realmSet$underlying(String underlying) {
        this.underlying = underlying;
    }

    /**
     * Symbol itself does not implement RealmObjectProxy, so this is true only for a subclass that does. For such
     * an instance realm$injectObjectContext() runs inside Symbol's constructor, before the subclass's own field
     * initialisers and constructor body.
     */
    public Symbol() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }
}
