/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package com.github.mikephil.charting.charts.g;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import c.b.a.a.h.g_2;

import java.text.DecimalFormat;

/**
 * The chart style the presets (b_2) apply: value axis side, line and fill colours, number format,
 * grid colour, highlight flag, text colour and size, and which chart types the chart screen offers
 * (all by default). Built with b_2.
 */
public class a_2 {
    private g_2.a_2 axisDependency = g_2.a_2.LEFT;
    private int color = Color.BLUE;
    private int fillColor = Color.TRANSPARENT;
    private Drawable fillDrawable;
    private DecimalFormat format = new DecimalFormat("#,##0.00");
    private int gridColor = Color.LTGRAY;
    private int axisLineColor = Color.BLACK;
    private boolean highlightEnabled = true;
    private int textColor = Color.BLACK;
    private float textSize = 10f;

    public g_2.a_2 a() {
        return axisDependency;
    }

    public int b() {
        return color;
    }

    public int c() {
        return fillColor;
    }

    public Drawable d() {
        return fillDrawable;
    }

    public DecimalFormat e() {
        return format;
    }

    public int f() {
        return gridColor;
    }

    public boolean g() {
        return highlightEnabled;
    }

    public int h() {
        return textColor;
    }

    public float i() {
        return textSize;
    }

    /** Bar chart offered. */
    public boolean j() {
        return true;
    }

    /** Candle chart offered. */
    public boolean k() {
        return true;
    }

    /** Indicators button offered. */
    public boolean l() {
        return true;
    }

    /** Line chart offered. */
    public boolean m() {
        return true;
    }

    /** OHLC chart offered. */
    public boolean n() {
        return true;
    }

    /** Builds a style. */
    public static class b_2 {
        private final a_2 style = new a_2();

        public b_2 a(int color) {
            style.color = color;
            return this;
        }

        public b_2 b(int fillColor) {
            style.fillColor = fillColor;
            return this;
        }

        public a_2 c() {
            return style;
        }

        public b_2 d(DecimalFormat format) {
            style.format = format;
            return this;
        }

        public b_2 e(int gridColor) {
            style.gridColor = gridColor;
            return this;
        }

        public b_2 f(int axisLineColor) {
            style.axisLineColor = axisLineColor;
            return this;
        }

        public b_2 g(boolean highlightEnabled) {
            style.highlightEnabled = highlightEnabled;
            return this;
        }

        public b_2 h(int textColor) {
            style.textColor = textColor;
            return this;
        }

        public b_2 i(int textSize) {
            style.textSize = textSize;
            return this;
        }
    }
}
