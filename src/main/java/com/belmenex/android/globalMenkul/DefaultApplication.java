/*
 * Holds process-wide trading state in static fields, such as reference lists, price-step bands
 * keyed by instrument type name, fraction counts and quote-access flags, plus per-instance order,
 * depth and news slots. Price-step queries go through getPriceLimits, which picks the band list
 * for an instrument's type, and getStepForPrice or getStepForPriceBound then scans those bands in
 * order. Quote access combines delayedQuotes, subscriptionLevel and allowedSymbols. onCreate
 * starts an hourly timer that runs GlobalPhoneConfigTask and then restarts itself.
 */
package com.belmenex.android.globalMenkul;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.SystemClock;

import app.instrument.Instrument;
import app.trading.model.Candle;
import app.trading.model.ExtendedOrder;
import app.trading.model.SymbolInfo;
import app.trading.model.TickSpec;
import order.Contract;
import order.Validity;
import app.trade.model.PositionRow;
import app.trade.model2.Branch;
import app.trade.model2.InstrumentType;
import app.trade.model2.Order;
import app.trade.model2.ShortSellingStatus;
import app.network.task.GlobalPhoneConfigTask;
import com.belmenex.android.globalMenkul.listener.BooleanListener;
import com.belmenex.android.globalMenkul.model.PriceLadder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class DefaultApplication extends Application {
   public static List<Validity> viopExpireTypes;
   public static ArrayList<Contract> viopPriceTypes;
   public static String[] exchangeCodes;
   public static String selectedExchange = "";
   public static boolean demoMode;
   public static ArrayList<Branch> expireTypes;
   public static ArrayList<app.trade.model2.Instrument> priceTypes;
   /**
    * Each band map is read through the keys "lowLimit" and "step", converted with toString and
    * Double.valueOf. Bands must be in ascending lowLimit order, because a band's upper edge is
    * taken from the next band's lowLimit.
    */
   public static HashMap<String, ArrayList<HashMap<String, Object>>> priceSteps;
   public static int stockFractionCount = 3;
   private static int monetaryFractionCount = 2;
   private static int subscriptionLevel;
   public static boolean online;
   public static DefaultApplication.ServerType serverType;
   public static boolean loggedIn;
   public static boolean playServicesPromptDismissed;
   public static int icebergMinRatio;
   public static int midpointMinCost;
   public static int midpointMaxCost;
   private static boolean delayedQuotes;
   private static List<String> allowedSymbols;
   public static ArrayList<TickSpec> pendingTrades;
   public static Map<InstrumentType, List<Candle>> marketMap;
   public static ArrayList<Instrument> instrumentList;
   public static Instrument selectedInstrument;
   public static String selectedSymbol;
   public static boolean triggerSymbolCanBeStock;
   public static String[][] symbolTable;
   public static boolean connected;
   public static boolean initialized;
   public static HashMap<String, Instrument> instrumentsByCode;
   /**
    * Assigned in onCreate, so getAppContext returns null until the application has been created.
    */
   private static Context appContext;
   public app.trading.model.Order bidDepth;
   public app.trading.model.Order askDepth;
   public app.trading.model.Order lastDepth;
   public app.trading.model.Order openDepth;
   public String newsSearchQuery;
   public int newsListMode;
   CountDownTimer refreshTimer;
   public Intent launchIntent;
   public int startCount;
   public Order buyOrder;
   public Order sellOrder;
   public Order stopOrder;
   public Order limitOrder;
   public Order cancelOrder;
   public Order modifyOrder;
   public Order priceOrder;
   public Order pendingOrder;
   public Order[] orderArray;
   public String accountCode;
   public PositionRow selectedPortfolioRow;
   public PositionRow quoteResponse;
   public ShortSellingStatus streamHandler;
   public PriceLadder settings;
   public SymbolInfo selectedViopPosition;
   public SymbolInfo tradeResponse;
   public ExtendedOrder balanceInfo;
   public ExtendedOrder portfolioInfo;
   public app.trading.model.Order positionInfo;
   public TickSpec priceInfo;
   public app.trading.model.Order marginInfo;
   public Contract currentBook;
   public Validity currentQuote;
   public Date lastUpdate;
   public Vector<NewsItem> cachedNews = new Vector();
   /**
    * elapsedRealtime counts from device boot, including sleep, and is not moved by wall-clock
    * changes, so differences from this value measure real elapsed time.
    */
   public long startTime = SystemClock.elapsedRealtime();

   public static Context getAppContext() {
      return appContext;
   }

   public static int getMonetaryFractionCount() {
      return monetaryFractionCount;
   }

   public static int getSubscriptionLevel() {
      return subscriptionLevel;
   }

   // Returns the step of the band whose lower limits enclose the price; the last band's step otherwise.
   public static double getStepForPrice(Instrument instrument, double price) {
      // With bands (0, 0.01), (20, 0.02) and (50, 0.05), a price of 20 matches the first band
      // because both bounds are inclusive and the scan breaks there, giving 0.01. A price of 30
      // gives 0.02. A price of 60, or any price below 0, reaches the last band and gives 0.05. An
      // empty list returns 0.0.
      ArrayList limits = getPriceLimits(instrument);
      double step = 0.0D;

      for(int index = 0; index < limits.size(); ++index) {
         Double lowLimit = Double.valueOf(((HashMap)limits.get(index)).get("lowLimit").toString());
         if (index < limits.size() - 1) {
            Double nextLowLimit = Double.valueOf(((HashMap)limits.get(index + 1)).get("lowLimit").toString());
            if (price >= lowLimit && price <= nextLowLimit) {
               step = Double.valueOf(((HashMap)limits.get(index)).get("step").toString());
               break;
            }
         } else {
            step = Double.valueOf(((HashMap)limits.get(index)).get("step").toString());
         }
      }

      return step;
   }

   // Like getStepForPrice, but the band bound that counts as inside depends on lowerInclusive.
   public static double getStepForPriceBound(Instrument instrument, double price, boolean lowerInclusive) {
      ArrayList limits = getPriceLimits(instrument);
      double step = 0.0D;

      for(int index = 0; index < limits.size(); ++index) {
         Double lowLimit = Double.valueOf(((HashMap)limits.get(index)).get("lowLimit").toString());
         if (index < limits.size() - 1) {
            Double nextLowLimit = Double.valueOf(((HashMap)limits.get(index + 1)).get("lowLimit").toString());
            // When true, a price equal to a band's lowLimit belongs to that band: 20 gives 0.02
            // with the bands above. When false, it belongs to the band below: 20 gives 0.01. A
            // price equal to the first lowLimit then matches no band and falls through to the last
            // band's step.
            if (lowerInclusive) {
               if (price >= lowLimit && price < nextLowLimit) {
                  step = Double.valueOf(((HashMap)limits.get(index)).get("step").toString());
                  break;
               }
            } else if (price > lowLimit && price <= nextLowLimit) {
               step = Double.valueOf(((HashMap)limits.get(index)).get("step").toString());
               break;
            }
         } else {
            step = Double.valueOf(((HashMap)limits.get(index)).get("step").toString());
         }
      }

      return step;
   }

   public static ArrayList<HashMap<String, Object>> getPriceLimits(Instrument instrument) {
      ArrayList limits = null;
      // A null instrument, or a type with no entry in priceSteps, falls back to the list stored
      // under the S type name. This returns null if that entry is also absent.
      if (instrument != null) {
         limits = priceSteps.get(instrument.getType().name());
      }

      if (limits == null) {
         limits = priceSteps.get(InstrumentType.S.name());
      }

      return limits;
   }

   public static int getStockFractionCount() {
      return stockFractionCount;
   }

   public static boolean isDelayedQuoteAllowed() {
      boolean allowed;
      // Both conditions are needed: with delayedQuotes set, level 3 qualifies but level 2 does
      // not.
      if (delayedQuotes && subscriptionLevel > 2) {
         allowed = true;
      } else {
         allowed = false;
      }

      return allowed;
   }

   public static boolean isAllowedSymbol(String symbol) {
      boolean allowed;
      // While allowedSymbols is null, no symbol is allowed, even when delayed quotes are.
      if (isDelayedQuoteAllowed() && allowedSymbols != null && allowedSymbols.contains(symbol)) {
         allowed = true;
      } else {
         allowed = false;
      }

      return allowed;
   }

   public static void setMonetaryFractionCount(int count) {
      monetaryFractionCount = count;
   }

   public static void setSubscriptionLevel(int level) {
      subscriptionLevel = level;
   }

   public static void setStockFractionCount(int count) {
      stockFractionCount = count;
   }

   public static void setAllowedSymbols(List<String> symbols) {
      allowedSymbols = symbols;
   }

   public static void setDelayedQuotes(boolean enabled) {
      delayedQuotes = enabled;
   }

   /**
    * log and logError have empty bodies, so logDefault and every other caller produce no output.
    */
   public static void log(String tag, String message) {
   }

   public static void logError(Throwable error) {
   }

   public static void logDefault(String message) {
      log("[Default]", message);
   }

   public void onCreate() {
      super.onCreate();
      // The timer starts before appContext is assigned. This order holds up because the first
      // onFinish, which reads getAppContext, fires only after an hour.
      this.startRefreshTimer();
      appContext = this.getApplicationContext();
   }

   // Runs the config refresh task every hour and restarts itself.
   public void startRefreshTimer() {
      // The total is 3,600,000 ms, one hour. The 1000 ms tick interval has no effect because
      // onTick is empty.
      this.refreshTimer = new CountDownTimer(3600000L, 1000L) {
         public void onFinish() {
            (new GlobalPhoneConfigTask(DefaultApplication.getAppContext(), new BooleanListener() {
               public void onBooleanChanged(boolean value) {
               }
            })).execute(new Void[0]);
            // Restarting the same timer from inside onFinish repeats the refresh every hour for as
            // long as the process lives.
            DefaultApplication.this.refreshTimer.start();
         }

         public void onTick(long millisUntilFinished) {
         }
      };
      this.refreshTimer.start();
   }

   /**
    * Each constant carries a fixed numeric code from 1 to 6, which fromCode maps back to the
    * constant.
    */
   public static enum ServerType {
      ServerTypeStockInstantViopInstant(1),
      ServerTypeStockInstantViopDelayed(2),
      ServerTypeStockDelayedViopInstant(3),
      ServerTypeStockDelayedViopDelayed(4),
      ServerTypeAllDelayed(5),
      ServerTypeNA(6);

      private int code;

      private ServerType(int code) {
         this.code = code;
      }

      /**
       * This is a linear scan over values(). An unknown code such as 0 or 7 yields ServerTypeNA
       * rather than null, just as code 6 does.
       */
      public static DefaultApplication.ServerType fromCode(int code) {
         DefaultApplication.ServerType[] types = values();
         int count = types.length;

         for(int index = 0; index < count; ++index) {
            DefaultApplication.ServerType type = types[index];
            if (type.getCode() == code) {
               return type;
            }
         }

         return ServerTypeNA;
      }

      public int getCode() {
         return this.code;
      }
   }

   /**
    * Both strings are static, so every caller shares one pair.
    */
   public static class StringPair {
      public static String primary = "";
      public static String secondary = "";

      public static String select(int index) {
         // Only index 0 selects primary. Every other value, including negatives, selects
         // secondary.
         return 0 == index ? primary : secondary;
      }
   }
}
