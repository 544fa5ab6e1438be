/*
 * Lists the six indicator kinds; IndicatorSeries switches on them to pick default periods and
 * colours.
 */
package charts.core.android.lib.indicator;

/**
 * The indicators: VOLUME, MACD and RSI are drawn in the chart below the prices (one at a time);
 * SMA, EMA and BOLINGER (Bollinger bands) are drawn over the prices (any number).
 */
public enum IndicatorType {
    VOLUME, MACD, RSI, SMA, EMA, BOLINGER
}
