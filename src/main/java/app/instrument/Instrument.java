/*
 * Holds one instrument's market data (symbol, market name, precision, price limits, type) and
 * derives tick-aware prices and display codes from it. The static helpers look a symbol up in
 * LocalDatabase, fall back to checks on the symbol's sixth character, and log any exception
 * through BaseActivity. Tick logic reads the price bands that DefaultApplication.marketMap keeps
 * for this instrument's type. roundToTick, getPriceLevels and getTickIncrement all rely on the
 * lower and upper limits being set beforehand.
 */
package app.instrument;

import app.trade.model2.InstrumentType;

import app.trading.model.Candle;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.PriceLadder;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;

public class Instrument {
  private String marketName;
  private String fullName;

  private int precision;
  private String symbol;
  public PriceLadder priceLadder;
  private double lastPrice;
  private Double lowerLimit;
  private Double upperLimit;
  private String alias;

  /**
   * New instruments start as type S until setType is called; the type selects which candle list
   * marketMap supplies.
   */
  private InstrumentType type = InstrumentType.S;

  /**
   * Returns the stored precision for the symbol, or the application's stock fraction count when
   * the symbol is not found or the lookup throws.
   */
  public static int lookupPrecision(String symbol) {
    try {
      LocalDatabase db = new LocalDatabase(DefaultApplication.getAppContext());
      Instrument inst = db.getSymbol(symbol);
      if (inst != null) {
        return inst.getPrecisionCount();
      }
    } catch (Exception ex) {
      BaseActivity.logError(ex);
    }
    return DefaultApplication.getStockFractionCount();
  }

  /**
   * The six-character 'C' check still runs when the database has no row for the symbol; both
   * checks are case-insensitive only for the symbol text.
   */
  public static boolean isCall(String symbol) {
    try {
      LocalDatabase db = new LocalDatabase(DefaultApplication.getAppContext());
      Instrument inst = db.getSymbol(symbol);
      if (inst != null && inst.type == InstrumentType.C) return true;
      if (symbol != null && symbol.length() == 6 && symbol.toUpperCase().charAt(5) == 'C') return true;
    } catch (Exception ex) {
      BaseActivity.logError(ex);
    }
    return false;
  }

  /**
   * Only the sixth character counts, so "ABCDEH" qualifies and any symbol of five characters or
   * fewer does not.
   */
  public static boolean isHedgeCode(String code) {
    if (code.length() > 5) {
      return code.charAt(5) == 'H';
    }
    return false;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public void updateSymbol(String symbol) {
    this.setSymbol(symbol);
  }

  public PriceLadder getPriceLadder() {
    return priceLadder;
  }

  public void setPriceLadder(PriceLadder priceLadder) {
    this.priceLadder = priceLadder;
  }

  public int getPrecisionCount() {
    return getPrecision();
  }

  public double getLastPrice() {
    return lastPrice;
  }

  public void setLastPrice(double lastPrice) {
    this.lastPrice = lastPrice;
  }

  public double getLowerLimit() {
    return lowerLimit;
  }

  public void setLowerLimit(double v) {
    lowerLimit = v;
  }

  public double getUpperLimit() {
    return upperLimit;
  }

  public void setUpperLimit(double v) {
    upperLimit = v;
  }

  public String getMarketName() {
    return marketName;
  }

  public String getFullName() {
    return fullName;
  }

  // Moves the price one tick up or down, kept within the lower and upper limits.
  public double roundToTick(boolean isUp, double num) {

    if (num > getUpperLimit()) {
      num = getUpperLimit();
    } else if (num < getLowerLimit()) {
      num = getLowerLimit();
    }

    // Each candle acts as a price band: the band matches when getHigh() <= num < getLow(), and
    // getClose() is that band's tick size.
    List<Candle> candles = DefaultApplication.marketMap.get(type);

    for (int i = 0; i < candles.size(); ++i) {
      Candle pp = candles.get(i);
      if (num >= pp.getHigh() && num < pp.getLow()) {
        double tick = pp.getClose();
        // Stepping down from exactly a band's lower edge uses the previous band's tick; the first
        // band has no lower neighbour, so num comes back unchanged.
        if (!isUp && (Math.abs(num - pp.getHigh()) < 1e-11)) {
          if (candles.size() < 2 || i == 0) {
            return num;
          } else {
            pp = candles.get(--i);
            tick = pp.getClose();
          }
        }
        double op = tick;
        // Example with tick 0.05 and num 12.34 going up: 12.34 / 0.05 rounds to 247, so rounded is
        // 12.35 and result is 12.40.
        double rounded = op * Math.round(num / (op));
        double result = isUp ? rounded + op : rounded - op;
        // The limit check and correction run only when both limits are positive; otherwise the raw
        // result is returned even if it lies outside them.
        if (getLowerLimit() > 0 && getUpperLimit() > 0) {
        	if (result + 1e-11 >= getLowerLimit() && result - 1e-11 <= getUpperLimit()) {
                double roundedValue = result - num;
                double tickGap = tick + 1e-11;
                // Continuing the example: 12.40 - 12.34 = 0.06 exceeds one tick, so result drops
                // back to 12.35, the nearest tick above num.
                if (roundedValue > tickGap) {
                  result = result - op;
                } else if (Math.abs(roundedValue) > tickGap) {
                  result = result + op;
                }
                return result;
        	} else {
        		return num;
        	}
        }

        return result;
      }
    }

    // A num that falls in no band yields 0.
    return 0;
  }

  public int getPrecision() {
    return precision;
  }

  public ArrayList<Double> getPriceLevels() {
    ArrayList<Double> result = new ArrayList<Double>();
    // Summing in BigDecimal keeps repeated tick additions from building up binary rounding error
    // across the ladder.
    BigDecimal curr = BigDecimal.valueOf(lowerLimit);

    List<Candle> candles = DefaultApplication.marketMap.get(type);
    BigDecimal upBorder = BigDecimal.valueOf(upperLimit);
    do {
      result.add(curr.doubleValue());
      curr = curr.add(ErrorMessages.getTickSize(curr.doubleValue(), candles, false));
    } while (curr.compareTo(upBorder) != 1);
    return result;
  }

  /**
   * Returns 0 when value sits on the tick grid of its band and the band's tick otherwise. With
   * band start 10 and tick 0.05: 10.10 gives 0 and 10.12 gives 0.05.
   */
  public double getTickIncrement(BigDecimal value) {
    List<Candle> candles = DefaultApplication.marketMap.get(type);
    Candle pp = ErrorMessages.findPriceRange(value.doubleValue(), candles, false);
    BigDecimal high = BigDecimal.valueOf(pp.getHigh());
    if (value.compareTo(high) == 0) {
      return 0;
    }

    if (value.subtract(high).remainder(BigDecimal.valueOf(pp.getClose())).doubleValue() == 0) {
      return 0;
    }

    return pp.getClose();
  }

  public String getSymbolText() {
    return getSymbol();
  }

  public String getSymbol() {
    return symbol;
  }

  public void setSymbol(String symbol) {
    this.symbol = symbol;
  }

  public static DecimalFormat buildDecimalFormat(int fLength, char decimalSeperator) {

    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
    symbols.setDecimalSeparator(decimalSeperator);
    // The grouping separator is set to whichever of '.' and ',' is not the decimal separator. For
    // example, 2 digits with ',' yields "###,###,##0.00" and formats 1234.5 as "1.234,50".
    symbols.setGroupingSeparator(decimalSeperator == '.' ? ',' : '.');

    String formatString = "###,###,##0";

    if (fLength > 0) {
      formatString += ".";
    }

    for (int i = 0; i < fLength; i++) {
      formatString += "0";
    }

    DecimalFormat formatter = new DecimalFormat(formatString, symbols);

    return formatter;
  }

  /**
   * Symbols of five characters or fewer pass through unchanged.
   */
  public String normalizeSymbol(String symbol) {
    String result = symbol;
    String ext;
    if (symbol.length() > 5) {
      if (isWarrant(symbol)) {
        if (symbol.charAt(symbol.length() - 1) == 'V') {
          result = symbol.substring(0, symbol.length() - 1);
        }
      } else {
        // Only the sixth character is read and anything after it is dropped. "ABCDEB" becomes
        // "ABCDE.BE", while a C, F or G suffix leaves just "ABCDE".
        ext = "" + symbol.charAt(5);
        String tempStr = symbol.substring(0, 5);
        result = tempStr.trim();

        if (ext.equals("B")) {
          ext = "BE";
        } else if (ext.equals("H")) {
          ext = "HE";
        } else if (ext.equals("T")) {
          ext = "TE";
        } else if (ext.equals("M")) {
          ext = "ME";
        } else if (ext.equals("K")) {
          ext = "KE";
        }

        if (!ext.equals("C") && !ext.equals("F") && !ext.equals("G")) {
          result += "." + ext;
        }
      }
    }

    return result;
  }

  /**
   * Precedence is forward/option (argument returned as is), then a non-empty alias, then a code
   * built from the symbol. Unlike normalizeSymbol, the warrant case comes from the type field
   * rather than a database lookup, and the whole tail after five characters is kept.
   */
  public String formatCode(String i) {

    if (isForwardOrOption()) {
      return i;
    }

    if (alias != null && alias.length() > 0) {
      return alias;
    }

    String ext;
    String tempStr;
    String tempFormat;
    if (symbol.length() > 5) {
      // For a type-V symbol "ABCDEV", the trailing V is removed and the code becomes "ABCDE.V".
      if (type.equals(InstrumentType.V)) {
        ext = "V";
        tempStr = symbol;
        if (tempStr.charAt(tempStr.length() - 1) == 'V') {
          tempStr = symbol.substring(0, symbol.length() - 1);
        }
        tempFormat = tempStr;
      } else {
        ext = symbol.substring(5);
        tempStr = symbol.substring(0, 5);
        tempFormat = tempStr.trim();
      }

      if (!ext.equals("")) {
        if (ext.equals("B")) {
          ext = "BE";
        } else if (ext.equals("H")) {
          ext = "HE";
        } else if (ext.equals("T")) {
          ext = "TE";
        } else if (ext.equals("M")) {
          ext = "ME";
        } else if (ext.equals("K")) {
          ext = "KE";
        }
      } else {
        ext = "E";
      }
    } else {
      // Short symbols always get the E suffix, so "XYZ" becomes "XYZ.E".
      tempFormat = symbol.trim();
      ext = "E";
    }

    return String.format("%s.%s", tempFormat, ext);
  }

  public static boolean isWarrant(String str) {
    try {
      LocalDatabase db = new LocalDatabase(DefaultApplication.getAppContext());
      Instrument inst = db.getSymbol(str);
      if (inst != null && inst.type == InstrumentType.V) {
        return true;
      }
      // This shape check only applies once the symbol was found in the database, so an unknown
      // six-character symbol ending in 'V' is not reported as a warrant.
      if (inst != null && str != null && str.length() == 6 && str.toUpperCase().charAt(5) == 'V') {
        return true;
      }
    } catch (Exception ex) {
      BaseActivity.logError(ex);
    }
    return false;
  }

  public InstrumentType getType() {
    return type;
  }

  public void setType(InstrumentType type) {
    this.type = type;
  }

  @Override
  public String toString() {
    return getSymbol();
  }

  public void setSellable(boolean b) {
  }

  public void setBuyable(boolean b) {
  }

  public void setShortable(boolean b) {
  }

  public void setNote(String note) {
  }

  public void setLevel(int level) {
  }

  public void setMarketName(String marketName) {
    this.marketName = marketName;
  }

  public void setFullName(String fullName) {
    this.fullName = fullName;
  }

  public void setPrecision(int p) {
    precision = p;
  }

  public boolean isBistStock() {
    return marketName.equalsIgnoreCase("BIST Pay Piyasasi")
            || marketName.equalsIgnoreCase("IMKB Hisse Senedi");
  }

  public boolean isForwardOrOption() {
    return this.type.equals(InstrumentType.F) || this.type.equals(InstrumentType.O);
  }

  /**
   * Inside the derivatives market, only symbols containing an underscore count as equity. Outside
   * it, the same two market names as isBistStock decide, compared without regard to case.
   */
  public boolean isEquity() {
    if (isDerivativesMarket()) {
      if (symbol.indexOf('_') != -1) {
        return true;
      }
      return false;
    }

    return marketName.equalsIgnoreCase("BIST Pay Piyasasi")
            || marketName.equalsIgnoreCase("IMKB Hisse Senedi");
  }

  public boolean isWarrantSymbol() {
    return isWarrant(symbol);
  }

  public boolean isDerivativesMarket() {
    return marketName.equalsIgnoreCase("BIST Vadeli Islem ve Opsiyon Piyasasi")
            || marketName.equalsIgnoreCase("IMKB Vadeli ve Opsiyon Piyasasi");
  }
}
