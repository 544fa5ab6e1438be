/*
 * Configures charts from the com.github.mikephil.charting library and fills them with data built
 * from a table of float rows. The setup methods (c, d, e, g, h, i, j, with f shared by the
 * line-chart ones) style the axes and legend and install a value-selected listener. That listener
 * writes one summary string into the legend and hides the legend again when nothing is selected.
 * The data methods (k, l, m, n, o, p) turn each row into an x-axis label and an entry, and their
 * recipe argument picks which columns are read. Shared state comes from the IndicatorManager
 * singleton, which supplies the overlay indicators and the selected indicator's periods and
 * colors. g's listener expects the two data sets that m builds, and the overlay text in b expects
 * indicator data sets in the same order as overlayIndicators.
 */
package com.github.mikephil.charting.charts.g;

import android.graphics.Color;
import android.graphics.Paint;

import c.b.a.a.h.f_2;
import c.b.a.a.h.g_2;
import c.b.a.a.i.i_2;
import c.b.a.a.i.j;
import c.b.a.a.i.l;
import c.b.a.a.i.m;
import c.b.a.a.i.n;
import c.b.a.a.j.h_2;
import c.b.a.a.m.b.e_2;
import c.b.a.a.n.d_2;

import charts.core.android.lib.indicator.IndicatorManager;
import charts.core.android.lib.indicator.IndicatorRenderer;
import charts.core.android.lib.indicator.IndicatorSeries;
import charts.core.android.lib.indicator.IndicatorType;

import com.github.mikephil.charting.charts.LineChart;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class b_2 {

    /**
     * Appends one text fragment per overlay indicator to sb. Each fragment shows the value of that
     * indicator's data set at the selected entry, read through b0 with e.b(). Index i walks
     * indSets alongside overlayIndicators: SMA and EMA use one data set each and BOLINGER uses
     * three consecutive ones. For example, overlays [SMA 20, BOLINGER 20, EMA 50] map to sets 0, 1
     * to 3, and 4.
     */
    private static void b(l e, StringBuilder sb,
                          List<n> indSets, a_2 style) {
        if (!IndicatorManager.getInstance().overlayIndicators.isEmpty()) {
            int i = 0;
            for (IndicatorSeries indSeries : IndicatorManager.getInstance().overlayIndicators) {
                // Stops as soon as the indicators need more data sets than indSets holds, so extra
                // indicators add no text.
                if (i > indSets.size() - 1) {
                    break;
                }
                // This continue also skips i++, so the next indicator is compared against the same
                // data set.
                if (indSeries.periods[0] > indSets.get(i).G()) {
                    continue;
                }
                Float val = indSets.get(i).b0(e.b());
                // Float.equals compares bit patterns, so it matches NaN, which == on floats never
                // does.
                if (val.equals(Float.NaN)) {
                    // Bollinger bands take three consecutive data sets
                    if (indSeries.type == IndicatorType.BOLINGER) {
                        i = i + 3;
                        continue;
                    }
                } else if (indSeries.type == IndicatorType.SMA) {
                    sb.append(" - BHO");
                    sb.append(indSeries.periods[0]);
                    sb.append(": ");
                    sb.append(style.e().format(val));
                } else if (indSeries.type == IndicatorType.EMA) {
                    sb.append(" - UHO");
                    sb.append(indSeries.periods[0]);
                    sb.append(": ");
                    sb.append(style.e().format(val));
                } else if (indSeries.type == IndicatorType.BOLINGER) {
                    // The band values come from sets i+1 and i+2 and are printed as i, then i+2,
                    // then i+1, each formatted with style.e().
                    Float valLower = indSets.get(i + 1).b0(e.b());
                    Float valUpper = indSets.get(i + 2).b0(e.b());
                    sb.append(" - BB");
                    sb.append(indSeries.periods[0]);
                    sb.append(": ");
                    sb.append(style.e().format(val));
                    sb.append("; ");
                    sb.append(style.e().format(valUpper));
                    sb.append("; ");
                    sb.append(style.e().format(valLower));
                    i = i + 3;
                    continue;
                }
                // A single-set indicator moves one set forward, and so does a NaN value of any
                // type other than BOLINGER.
                i++;
            }
        }
    }

    /**
     * Calls C() on every chart passed in and skips null elements, so callers can pass charts that
     * were never created.
     */
    public static void c(com.github.mikephil.charting.charts.BarLineChartBase... charts) {
        for (com.github.mikephil.charting.charts.BarLineChartBase chart : charts) {
            if (chart != null) {
                chart.C();
            }
        }
    }

    /**
     * Setup for the bar chart type a_2: zoom, axes, a left axis showing 3 labels from 0, no right
     * axis, and a legend that stays hidden until a bar is selected.
     */
    public static void d(final com.github.mikephil.charting.charts.a_2 chart, a_2 style) {

        chart.setDrawBarShadow(false);
        chart.setDrawValueAboveBar(false);

        chart.setDescription("");
        chart.setNoDataText("");
        chart.setNoDataTextDescription("");

        chart.setBackgroundColor(Color.TRANSPARENT);
        chart.setPinchZoom(true);
        chart.setDoubleTapToZoomEnabled(false);
        chart.setScaleEnabled(true);

        chart.setDrawGridBackground(false);

        f_2 xl = chart.getXAxis();

        xl.i(style.i());
        xl.h(style.h());

        xl.J(f_2.a_2.BOTTOM);
        xl.y(true);
        xl.A(style.f());
        xl.x(true);
        xl.K(4);

        g_2 leftAxis = chart.getAxisLeft();

        leftAxis.g(true);
        // Shortens large axis values. 2,500,000 gives 2.5, which Math.round makes "3m". 1500 gives
        // "2k". Exactly 1000 is not above 1000, so it prints "1000". Negative values are never
        // shortened.
        leftAxis.d0(new h_2() {
            @Override
            public String a(float value, g_2 yAxis) {

                if (value > 1000000) {
                    return Math.round(value / 1000000) + "m";
                } else if (value > 1000) {
                    return Math.round(value / 1000) + "k";
                }

                return String.valueOf(Math.round(value));
            }
        });
        // The axis minimum is fixed at 0, so with c0(3, true) the labels start at zero.
        leftAxis.c0(3, true);
        leftAxis.b0(0f);

        leftAxis.h(style.h());
        leftAxis.i(style.i());
        leftAxis.y(true);
        leftAxis.A(style.f());
        leftAxis.x(true);
        chart.getAxisRight().g(false);

        chart.getLegend().K(c.b.a.a.h.c_2.b_2.CIRCLE);
        chart.getLegend().J(c.b.a.a.h.c_2.a_2.LEFT_TO_RIGHT);
        chart.getLegend().L(c.b.a.a.h.c_2.c_3.LEFT_OF_CHART_INSIDE);
        chart.getLegend().j(45f);
        chart.getLegend().k(0f);
        chart.getLegend().h(style.h());
        chart.getLegend().i(style.i());
        chart.getLegend().H(Collections.singletonList(style.h()));

        // Formats with no decimals and with grouping, reusing the symbols of style.e() so the
        // separators match the other labels. With comma grouping, 1234567.8 prints "1,234,568".
        final DecimalFormat decimalFormat
                = new DecimalFormat("###,###,##0", style.e().getDecimalFormatSymbols());

        // On selection the legend is turned on and replaced by one label string. The deselect
        // callback b() only turns the legend off and leaves the last label in place.
        chart.setOnChartValueSelectedListener(new d_2() {
            @Override
            public void a(l e, int dataSetIndex, c.b.a.a.k.c_2 h) {
                chart.getLegend().g(true);
                String[] lbl = {
                        "Z: " + chart.n(h.e()) + " - H: " + decimalFormat.format(e.a())
                };
                chart.getLegend().I(Arrays.asList(lbl));
            }

            @Override
            public void b() {
                chart.getLegend().g(false);
            }
        });
    }

    /**
     * Line chart setup through f whose legend text shows the selected entry's value via style.e(),
     * followed by any overlay indicator values that b can match.
     */
    public static void e(final LineChart chart, final a_2 style) {
        f(chart, style);

        chart.setOnChartValueSelectedListener(new d_2() {
            @Override
            public void a(l e, int dataSetIndex, c.b.a.a.k.c_2 h) {
                chart.getLegend().g(true);
                StringBuilder sb = new StringBuilder();
                sb.append("Z: ");
                sb.append(chart.n(h.e()));
                sb.append(" - K: ");
                sb.append(style.e().format(e.a()));
                // getIndicatorData may be null when no overlays are attached, and then only the
                // base value is shown.
                if (chart.getIndicatorData() != null) {
                    b_2.b(e, sb, chart.getIndicatorData(), style);
                }
                String[] lbl = {sb.toString()};
                chart.getLegend().I(Arrays.asList(lbl));
            }

            @Override
            public void b() {
                chart.getLegend().g(false);
            }
        });
    }

    /**
     * Common line-chart styling used by e, g and i: it sets touch, drag and zoom, the x axis at
     * the bottom, the value axis on one side and the legend. It installs no listener, so every
     * caller adds its own.
     */
    private static void f(LineChart chart, final a_2 style) {
        chart.setDescription("");
        chart.setNoDataText("Grafik Bilgisi Bulunmuyor");
        chart.setNoDataTextDescription("");

        chart.setHardwareAccelerationEnabled(false);

        chart.setDoubleTapToZoomEnabled(false);
        chart.setTouchEnabled(true);
        chart.setDragDecelerationFrictionCoef(0.9f);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        chart.setDrawGridBackground(false);
        chart.setPinchZoom(true);

        chart.setBackgroundColor(Color.TRANSPARENT);

        f_2 xl = chart.getXAxis();
        xl.i(style.i());
        xl.h(style.h());
        xl.J(f_2.a_2.BOTTOM);
        xl.y(true);
        xl.A(style.f());
        xl.x(true);
        xl.z(true);
        xl.K(4);

        g_2 leftAxis = chart.getAxisLeft();
        g_2 rightAxis = chart.getAxisRight();
        // style.a() decides the side: LEFT shows only the left axis, and any other value shows
        // only the right one. The chosen axis gets 4 labels and the style colors.
        if (style.a() == g_2.a_2.LEFT) {
            rightAxis.g(false);
            leftAxis.g(true);
            leftAxis.c0(4, true);
            leftAxis.h(style.h());
            leftAxis.i(style.i());
            leftAxis.y(true);
            leftAxis.A(style.f());
            leftAxis.x(true);
            // The axis formatter is installed only when style.e() is non-null. Otherwise the axis
            // keeps its default label format.
            if (style.e() != null) {
                leftAxis.d0(new h_2() {
                    @Override
                    public String a(float value, g_2 yAxis) {
                        return style.e().format(value);
                    }
                });
            }
        } else {
            leftAxis.g(false);
            rightAxis.g(true);
            rightAxis.c0(4, true);
            rightAxis.h(style.h());
            rightAxis.i(style.i());
            rightAxis.y(true);
            rightAxis.A(style.f());
            rightAxis.x(true);
            if (style.e() != null) {
                rightAxis.d0(new h_2() {
                    @Override
                    public String a(float value, g_2 yAxis) {
                        return style.e().format(value);
                    }
                });
            }
        }

        // The legend settings match those in d, h and j, so every chart type places its selection
        // text the same way.
        c.b.a.a.h.c_2 l = chart.getLegend();
        l.K(c.b.a.a.h.c_2.b_2.CIRCLE);
        l.J(c.b.a.a.h.c_2.a_2.LEFT_TO_RIGHT);
        l.L(c.b.a.a.h.c_2.c_3.LEFT_OF_CHART_INSIDE);
        l.j(45f);
        l.k(0f);
        l.h(style.h());
        l.i(style.i());
        l.H(Collections.singletonList(style.h()));
    }


    /**
     * Listener for the MACD chart built by m. It reads data sets 0 and 1 directly, so it relies on
     * m adding the MACD line first and the signal line second.
     */
    public static void g(final LineChart chart, final a_2 style) {
        f(chart, style);

        chart.setOnChartValueSelectedListener(new d_2() {
            @Override
            public void a(l e, int dataSetIndex, c.b.a.a.k.c_2 h) {
                chart.getLegend().g(true);
                c.b.a.a.m.b.d_2 macdSet = (e_2) chart.getLineData().e(0);
                c.b.a.a.m.b.d_2 sgnlSet = (e_2) chart.getLineData().e(1);
                // Both lookups use the selected entry's e.b(), so the two values come from the
                // same position in both series.
                Float macdVal = macdSet.b0(e.b());
                Float sgnlVal = sgnlSet.b0(e.b());

                String sb = "Z: " + chart.n(h.e());

                // A NaN value, as at positions with too little history, is left out of the text.
                // The signal part is appended after "; " even when the MACD part was omitted.
                if (!macdVal.equals(Float.NaN)) {
                    sb += " - MACD: " + style.e().format(macdVal);
                }

                if (!sgnlVal.equals(Float.NaN)) {
                    sb += "; " + style.e().format(sgnlVal);
                }

                String[] lbl = {sb};
                chart.getLegend().I(Arrays.asList(lbl));
            }

            @Override
            public void b() {
                chart.getLegend().g(false);
            }
        });
    }

    /**
     * Candle chart setup: it limits value drawing to 60 visible values and uses only the left axis
     * with 4 labels. Its listener shows four values of the selected candle plus any overlay
     * values.
     */
    public static void h(final com.github.mikephil.charting.charts.c_2 candleChart, final a_2 style) {

        candleChart.setDescription("");
        candleChart.setNoDataText("Grafik Bilgisi Bulunmuyor");
        candleChart.setNoDataTextDescription("");

        candleChart.setMaxVisibleValueCount(60);
        candleChart.setPinchZoom(true);
        candleChart.setDoubleTapToZoomEnabled(false);

        candleChart.setDrawGridBackground(false);

        f_2 xAxis = candleChart.getXAxis();
        xAxis.J(f_2.a_2.BOTTOM);
        xAxis.i(style.i());
        xAxis.y(true);
        xAxis.A(style.f());
        xAxis.K(4);
        xAxis.h(style.h());

        g_2 leftAxis = candleChart.getAxisLeft();
        leftAxis.c0(4, true);
        leftAxis.i(style.i());
        leftAxis.h(style.h());
        leftAxis.y(true);
        leftAxis.A(style.f());
        leftAxis.x(true);
        leftAxis.Z();

        if (style.e() != null) {
            leftAxis.d0(new h_2() {
                @Override
                public String a(float value, g_2 yAxis) {
                    return style.e().format(value);
                }
            });
        }

        candleChart.getAxisRight().g(false);

        candleChart.setBackgroundColor(Color.TRANSPARENT);

        c.b.a.a.h.c_2 l = candleChart.getLegend();
        l.K(c.b.a.a.h.c_2.b_2.CIRCLE);
        l.J(c.b.a.a.h.c_2.a_2.LEFT_TO_RIGHT);
        l.L(c.b.a.a.h.c_2.c_3.LEFT_OF_CHART_INSIDE);
        l.j(45f);
        l.k(0f);
        l.h(style.h());
        l.i(style.i());
        l.H(Collections.singletonList(style.h()));

        candleChart.setOnChartValueSelectedListener(new d_2() {
            @Override
            public void a(l e, int dataSetIndex, c.b.a.a.k.c_2 h) {
                // The cast requires every entry to be an i_2, which n guarantees by building the
                // candle data from i_2 objects only.
                i_2 v = (i_2) e;
                candleChart.getLegend().g(true);
                StringBuilder sb = new StringBuilder();
                sb.append("Z: ");
                sb.append(candleChart.n(h.e()));
                sb.append(" - A: ");
                sb.append(style.e().format(v.f()));
                sb.append(" - K: ");
                sb.append(style.e().format(v.c()));
                sb.append(" - Y: ");
                sb.append(style.e().format(v.d()));
                sb.append(" - D: ");
                sb.append(style.e().format(v.e()));
                if (candleChart.getIndicatorData() != null) {
                    b_2.b(e, sb, candleChart.getIndicatorData(), style);
                }
                String[] lbl = {sb.toString()};
                candleChart.getLegend().I(Arrays.asList(lbl));
            }

            @Override
            public void b() {
                candleChart.getLegend().g(false);
            }
        });
    }

    /**
     * Listener for the RSI chart built by o, whose legend text is the selected entry's e.a()
     * formatted by style.e().
     */
    public static void i(final LineChart chart, final a_2 style) {
        f(chart, style);

        chart.setOnChartValueSelectedListener(new d_2() {
            @Override
            public void a(l e, int dataSetIndex, c.b.a.a.k.c_2 h) {
                chart.getLegend().g(true);
                String[] lbl = {
                        "Z: " + chart.n(h.e()) + " - RSI: " + style.e().format(e.a())
                };
                chart.getLegend().I(Arrays.asList(lbl));
            }

            @Override
            public void b() {
                chart.getLegend().g(false);
            }
        });
    }

    /**
     * Bar chart setup with the same axis and legend layout as d. The left axis uses the style.e()
     * formatter instead of the k/m shortening and has 4 labels. The listener also appends overlay
     * values through b.
     */
    public static void j(final com.github.mikephil.charting.charts.a_2 barChart, final a_2 style) {

        barChart.setDrawBarShadow(false);
        barChart.setDrawValueAboveBar(false);
        barChart.setDescription("");

        barChart.setNoDataText("Grafik Datası bulunamadı");
        barChart.setNoDataTextDescription("");

        barChart.setPinchZoom(true);
        barChart.setDoubleTapToZoomEnabled(false);
        barChart.setScaleEnabled(true);

        barChart.setDrawGridBackground(false);

        f_2 xl = barChart.getXAxis();

        xl.i(style.i());
        xl.h(style.h());

        xl.J(f_2.a_2.BOTTOM);
        xl.y(true);
        xl.A(style.f());
        xl.x(true);
        xl.K(4);

        g_2 leftAxis = barChart.getAxisLeft();
        leftAxis.c0(4, true);
        leftAxis.g(true);

        leftAxis.h(style.h());
        leftAxis.i(style.i());
        leftAxis.y(true);
        leftAxis.A(style.f());
        leftAxis.x(true);

        if (style.e() != null) {
            leftAxis.d0(new h_2() {
                @Override
                public String a(float value, g_2 yAxis) {
                    return style.e().format(value);
                }
            });
        }

        barChart.getAxisRight().g(false);

        c.b.a.a.h.c_2 l = barChart.getLegend();

        l.K(c.b.a.a.h.c_2.b_2.CIRCLE);
        l.J(c.b.a.a.h.c_2.a_2.LEFT_TO_RIGHT);
        l.L(c.b.a.a.h.c_2.c_3.LEFT_OF_CHART_INSIDE);
        l.j(45f);
        l.k(0f);

        l.h(style.h());
        l.i(style.i());
        l.H(Collections.singletonList(style.h()));

        barChart.setOnChartValueSelectedListener(new d_2() {
            @Override
            public void a(l e, int dataSetIndex, c.b.a.a.k.c_2 h) {
                barChart.getLegend().g(true);
                StringBuilder sb = new StringBuilder();
                sb.append("Z: ");
                sb.append(barChart.n(h.e()));
                sb.append(" - K: ");
                sb.append(style.e().format(e.a()));
                if (barChart.getIndicatorData() != null) {
                    b_2.b(e, sb, barChart.getIndicatorData(), style);
                }
                String[] lbl = {sb.toString()};
                barChart.getLegend().I(Arrays.asList(lbl));
            }

            @Override
            public void b() {
                barChart.getLegend().g(false);
            }
        });
    }

    // bar data
    public static void k(com.github.mikephil.charting.charts.a_2 chart, float[][] ohlc, int pattern, int recipe, a_2 style) {

        // Builds one bar per ohlc row. Recipe 1 reads the value from column 1 and labels from
        // columns 3 and 2. Any other recipe reads column 4 and columns 6 and 5, so those rows need
        // at least 7 columns.
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<c.b.a.a.i.c_2> yVals1 = new ArrayList<c.b.a.a.i.c_2>();

        int lcl = 4;
        int time = 6;
        if (recipe == 1) {
            lcl = 1;
            time = 3;
        }

        for (int i = 0; i < ohlc.length; i++) {
            // The two label columns are always adjacent, time and time - 1, cast to int before
            // being passed to xLabel.
            xVals.add(IndicatorRenderer.xLabel((int) ohlc[i][time], (int) ohlc[i][time - 1], pattern));
            // The x position is the row index, so bar i lines up with label i in xVals.
            yVals1.add(new c.b.a.a.i.c_2(ohlc[i][lcl], i));
        }

        c.b.a.a.i.b_2 set = new c.b.a.a.i.b_2(yVals1, "Grafik Bilgisi");

        set.j0(g_2.a_2.LEFT);
        // The bar color comes from the selected indicator's first color, not from the style.
        set.k0(IndicatorManager.getInstance().selectedIndicator.colors[0]);
        set.l0(false);
        set.o0(style.g());

        ArrayList<c.b.a.a.m.b.a_2> dataSets = new ArrayList<c.b.a.a.m.b.a_2>();
        dataSets.add(set);

        // create a data object with the datasets
        j<c.b.a.a.m.b.a_2> data = new c.b.a.a.i.a_2(xVals, dataSets);
        // u and v get style.h() and style.i(), the same pair used for the axes and legend, so the
        // data text matches them.
        data.u(style.h());
        data.v(style.i());

        chart.setData(data);
    }

    // line data
    public static void l(final LineChart chart, float[][] ohlc, int pattern, int recipe, a_2 style) {

        // Recipe 0 reads the value from column 0 and labels from columns 2 and 1. Recipe 1 reads
        // column 0 and columns 3 and 2. Any other recipe reads column 3 and columns 6 and 5.
        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<l> yVals = new ArrayList<l>();

        int lcl = 2;
        int time = 3;
        int value;
        if (recipe == 0) {
            value = 0;
            time = 2;
            lcl = 1;
        } else if (recipe == 1) {
            value = 0;
        } else {
            lcl = 5;
            value = 3;
            time = 6;
        }

        for (int i = 0; i < ohlc.length; i++) {
            xVals.add(IndicatorRenderer.xLabel((int) ohlc[i][time], (int) ohlc[i][lcl], pattern));
            yVals.add(new l(ohlc[i][value], i));
        }

        n set1 = new n(yVals, "Grafik Bilgisi");

        set1.j0(style.a());
        set1.k0(style.b());
        set1.s0(1f);
        set1.o0(style.g());
        // A non-transparent style.c() takes priority, style.d() is used only when c() is
        // transparent, and with neither set p0 is turned off.
        if (style.c() != Color.TRANSPARENT) {
            set1.p0(true);
            set1.q0(style.c());
        } else if (style.d() != null) {
            set1.p0(true);
            set1.r0(style.d());
        } else {
            set1.p0(false);
        }
        set1.l0(false);
        set1.u0(false);
        set1.t0(false);

        ArrayList<e_2> dataSets = new ArrayList<e_2>();
        dataSets.add(set1); // add the datasets

        // The chart holds a single data set at index 0. That is the layout the e listener and b
        // expect when they read the indicator data separately.
        j<e_2> data = new m(xVals, dataSets);
        data.u(style.h());
        data.v(style.i());

        chart.setData(data);
    }

    // line data with macd as separate series
    public static void m(final LineChart chart, float[][] ohlc, int pattern, int recipe, a_2 style) {

        // The close column is 0 for recipes 0 and 1 and 3 otherwise. Label columns are 2/1, 3/2 or
        // 6/5 in the same recipe order.
        int close = 3;
        int lcl = 2;
        int time;
        if (recipe == 0) {
            time = 2;
            close = 0;
            lcl = 1;
        } else if (recipe == 1) {
            time = 3;
            close = 0;
        } else {
            time = 6;
            lcl = 5;
        }

        // Only the chosen column is passed to the MACD calculation, using the selected indicator's
        // settings.
        float[] cls = IndicatorRenderer.column(ohlc, close);
        Map<String, ArrayList<l>> macdMap = IndicatorRenderer.macd(IndicatorManager.getInstance().selectedIndicator, cls);

        // These keys must match the ones produced by IndicatorRenderer.macd. A missing key yields
        // null from the map.
        ArrayList<l> yVals_1 = macdMap.get("MACDLine");
        ArrayList<l> yVals_2 = macdMap.get("SignalLine");

        ArrayList<String> xVals = new ArrayList<String>();

        for (float[] bar : ohlc) {
            xVals.add(IndicatorRenderer.xLabel((int) bar[time], (int) bar[lcl], pattern));
        }

        // Set order is significant: g's listener reads the MACD line as data set 0 and the signal
        // line as data set 1. The two sets take colors 0 and 1 of the selected indicator.
        n set1 = new n(yVals_1, "MACDLine");
        set1.j0(g_2.a_2.LEFT);
        set1.k0(IndicatorManager.getInstance().selectedIndicator.colors[0]);
        set1.s0(1f);
        set1.o0(style.g());
        set1.p0(false);
        set1.l0(false);
        set1.u0(false);
        set1.t0(false);

        n set2 = new n(yVals_2, "Signal");
        set2.j0(g_2.a_2.LEFT);
        set2.k0(IndicatorManager.getInstance().selectedIndicator.colors[1]);
        set2.s0(1f);
        set2.o0(style.g());
        set2.p0(false);
        set2.l0(false);
        set2.u0(false);
        set2.t0(false);

        ArrayList<e_2> dataSets = new ArrayList<e_2>();
        dataSets.add(set1); // add the datasets
        dataSets.add(set2);

        j<e_2> data = new m(xVals, dataSets);
        data.u(style.h());
        data.v(style.i());

        chart.setData(data);
    }

    /**
     * Candle data builder with a fixed layout: labels from columns 6 and 5, and the i_2 values
     * taken from columns 1, 2, 0 and 3 in that order after the row index. There is no recipe
     * argument, so rows need at least 7 columns.
     */
    public static void n(com.github.mikephil.charting.charts.c_2 candleChart, float[][] ohlc, int pattern, a_2 style) {

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<i_2> yVals = new ArrayList<i_2>();

        for (int i = 0; i < ohlc.length; i++) {
            xVals.add(IndicatorRenderer.xLabel((int) ohlc[i][6], (int) ohlc[i][5], pattern));
            yVals.add(new i_2(i, ohlc[i][1], ohlc[i][2], ohlc[i][0],
                    ohlc[i][3]));
        }

        c.b.a.a.i.h_2 set1 = new c.b.a.a.i.h_2(yVals, "Grafik Bilgisi");
        set1.j0(g_2.a_2.LEFT);
        set1.u0(0.7f);
        // The two paint pairs are fixed: Color.RED with STROKE and rgb(122, 242, 84) with FILL.
        // Neither comes from the style.
        set1.p0(Color.RED);
        set1.q0(Paint.Style.STROKE);
        set1.r0(Color.rgb(122, 242, 84));
        set1.s0(Paint.Style.FILL);
        set1.l0(false);
        set1.y(style.h());
        set1.o0(style.g());
        set1.k0(style.b());
        set1.t0(true);

        ArrayList<c.b.a.a.m.b.c_2> dataSets = new ArrayList<c.b.a.a.m.b.c_2>();
        dataSets.add(set1);

        j<c.b.a.a.m.b.c_2> data = new c.b.a.a.i.g_2(xVals, dataSets);
        // Unlike the other builders, the data text uses fixed WHITE and 8f instead of style.h()
        // and style.i().
        data.u(Color.WHITE);
        data.v(8f);

        candleChart.setData(data);
    }

    /**
     * Builds the RSI series. Recipe 0 uses close column 0 with labels from 2/1, recipe 1 uses
     * close column 0 with 3/2, and any other recipe uses close column 3 with 6/5.
     */
    public static void o(final LineChart chart, float[][] ohlc, int pattern, int recipe, a_2 style) {

        int time = 2;
        int lcl;
        int close;
        if (recipe == 0) {
            lcl = 1;
            close = 0;
        } else if (recipe != 1) {
            time = 6;
            lcl = 5;
            close = 3;
        } else {
            lcl = 2;
            time = 3;
            close = 0;
        }

        float[] cls = IndicatorRenderer.column(ohlc, close);
        // The RSI period is the selected indicator's periods[0].
        ArrayList<l> yValsRsi = IndicatorRenderer.rsi(cls, IndicatorManager.getInstance().selectedIndicator.periods[0]);

        ArrayList<String> xVals = new ArrayList<String>();

        for (float[] bar : ohlc) {
            xVals.add(IndicatorRenderer.xLabel((int) bar[time], (int) bar[lcl], pattern));
        }

        n rsiSet = new n(yValsRsi, "Rsi");

        rsiSet.j0(g_2.a_2.LEFT);
        rsiSet.k0(IndicatorManager.getInstance().selectedIndicator.colors[0]);
        rsiSet.s0(1f);
        rsiSet.o0(style.g());
        rsiSet.p0(false);
        rsiSet.l0(false);
        rsiSet.u0(false);
        rsiSet.t0(false);

        ArrayList<e_2> dataSets = new ArrayList<e_2>();
        dataSets.add(rsiSet);

        j<e_2> data = new m(xVals, dataSets);
        data.u(style.h());
        data.v(style.i());

        g_2 ll = chart.getAxisLeft();
        // ll.w() runs on every rebuild before the two reference lines are added below.
        ll.w();

        // Reference lines at 70 and 30, both with the same width, color and l(10f, 10f, 0f)
        // settings.
        c.b.a.a.h.d_2 overbought = new c.b.a.a.h.d_2(70f, "");
        overbought.u(1f);
        overbought.t(style.f());
        overbought.l(10f, 10f, 0f);
        c.b.a.a.h.d_2 oversold = new c.b.a.a.h.d_2(30f, "");
        oversold.u(1f);
        oversold.t(style.f());
        oversold.l(10f, 10f, 0f);

        ll.l(overbought);
        ll.l(oversold);
        ll.c0(3, true);
        // The axis is pinned to 0 to 100 with 3 labels, matching the RSI range and keeping the 30
        // and 70 lines visible.
        ll.b0(0f);
        ll.a0(100f);

        // Labels are whole numbers: 69.6 shows as "70".
        ll.d0(new h_2() {
            @Override
            public String a(float value, g_2 yAxis) {
                return String.valueOf(Math.round(value));
            }
        });

        // The data is set only after the axis is configured, so the chart's first layout already
        // uses the fixed range and reference lines.
        chart.setData(data);
    }

    /**
     * Builds volume bars colored with style.b(). Recipe 0 reads column 0 with labels from 2/1,
     * recipe 1 reads column 0 with 3/2, and any other recipe reads column 3 with 6/5.
     */
    public static void p(com.github.mikephil.charting.charts.a_2 chart, float[][] ohlc, int pattern, int recipe, a_2 style) {

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<c.b.a.a.i.c_2> yVals1 = new ArrayList<c.b.a.a.i.c_2>();

        int cls = 2;
        int time = 3;
        int vol = 0;
        if (recipe == 0) {
            vol = 0;
            time = 2;
            cls = 1;
        } else if (recipe == 1) {
            vol = 0;
            time = 3;
            cls = 2;
        } else {
            vol = 3;
            time = 6;
            cls = 5;
        }

        for (int i = 0; i < ohlc.length; i++) {
            // Despite its name, cls here is only the second label column and is never plotted.
            xVals.add(IndicatorRenderer.xLabel((int) ohlc[i][time], (int) ohlc[i][cls], pattern));
            yVals1.add(new c.b.a.a.i.c_2(ohlc[i][vol], i));
        }

        c.b.a.a.i.b_2 set = new c.b.a.a.i.b_2(yVals1, "Grafik Bilgisi");

        set.j0(g_2.a_2.LEFT);
        set.k0(style.b());
        set.l0(false);
        set.o0(style.g());

        ArrayList<c.b.a.a.m.b.a_2> dataSets = new ArrayList<c.b.a.a.m.b.a_2>();
        dataSets.add(set);

        // create a data object with the datasets
        j<c.b.a.a.m.b.a_2> data = new c.b.a.a.i.a_2(xVals, dataSets);
        data.u(style.h());
        data.v(style.i());

        chart.setData(data);
    }

}
