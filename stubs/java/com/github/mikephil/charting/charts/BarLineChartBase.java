/* Stand-in for the chart library (an MPAndroidChart 2.2 fork under shrunk names), which no registry serves: only the members the app calls. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import c.b.a.a.h.c_2;
import c.b.a.a.h.d_2;
import c.b.a.a.h.f_2;
import c.b.a.a.h.g_2;
import c.b.a.a.i.b_2;
import c.b.a.a.i.h_2;
import c.b.a.a.i.i_2;
import c.b.a.a.i.j;
import c.b.a.a.i.k;
import c.b.a.a.i.l;
import c.b.a.a.i.n;

import java.util.ArrayList;
import java.util.List;

/**
 * A chart view that holds the data sets it is given (plus the indicator line sets added to
 * getIndicatorData()) and draws them plainly on a Canvas: value axis, x labels, grid, dashed limit
 * lines, lines, bars, candles or OHLC bars, a one-row legend. A tap selects the x index under it
 * and tells the listener. No zooming or dragging.
 */
public class BarLineChartBase extends View {

    /** Where the plot area sits inside the view, in px. */
    public static class ViewPortHandler {
        float offsetLeft, offsetTop, offsetRight, offsetBottom;

        public float h() {
            return offsetLeft;
        }
    }

    protected j<?> data;
    private final List<n> indicatorData = new ArrayList<n>();
    private final f_2 xAxis = new f_2();
    private final g_2 axisLeft = new g_2(g_2.a_2.LEFT);
    private final g_2 axisRight = new g_2(g_2.a_2.RIGHT);
    private final c_2 legend = new c_2();
    private final ViewPortHandler viewPort = new ViewPortHandler();
    private c.b.a.a.n.d_2 selectionListener;
    private String description = "";
    private String noDataText = "";
    private boolean touchEnabled = true;
    private float extraLeftOffset;
    private int highlighted = -1;
    private float yMin, yMax;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public BarLineChartBase(Context context) {
        this(context, null);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    /** Clears data, indicator sets and selection. */
    public void h() {
        data = null;
        indicatorData.clear();
        highlighted = -1;
        invalidate();
    }

    /** Clears the indicator sets. */
    public void A() {
        indicatorData.clear();
    }

    /** Fits the whole data set in view (it always is here). */
    public void C() {
        invalidate();
    }

    public List<n> getIndicatorData() {
        return indicatorData;
    }

    /** The x label at an index. */
    public String n(int xIndex) {
        return data != null && xIndex >= 0 && xIndex < data.xVals.size() ? data.xVals.get(xIndex) : "";
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPort;
    }

    public void setExtraLeftOffset(float dp) {
        extraLeftOffset = dp * density;
        computeOffsets();
    }

    public f_2 getXAxis() {
        return xAxis;
    }

    public g_2 getAxisLeft() {
        return axisLeft;
    }

    public g_2 getAxisRight() {
        return axisRight;
    }

    public c_2 getLegend() {
        return legend;
    }

    /** Sets the data; the legend goes back to the data sets' labels and colours. */
    public void setData(j<?> data) {
        this.data = data;
        highlighted = -1;
        legend.labels = null;
        legend.colors = null;
        computeOffsets();
        invalidate();
    }

    public void setOnChartValueSelectedListener(c.b.a.a.n.d_2 listener) {
        selectionListener = listener;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /**
     * Ignored in this stub; MPAndroidChart draws this text under the no-data text.
     */
    public void setNoDataTextDescription(String text) {
    }

    /**
     * Ignored in this stub, which never zooms; in MPAndroidChart this makes a pinch scale both
     * axes together.
     */
    public void setPinchZoom(boolean enabled) {
    }

    /**
     * Ignored in this stub; in MPAndroidChart a double tap zooms in when this is on.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub; in MPAndroidChart this turns scaling of the chart on or off.
     */
    public void setScaleEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub; MPAndroidChart fills the plot area with the grid background colour
     * when this is on.
     */
    public void setDrawGridBackground(boolean enabled) {
    }

    public void setHardwareAccelerationEnabled(boolean enabled) {
        setLayerType(enabled ? LAYER_TYPE_HARDWARE : LAYER_TYPE_SOFTWARE, null);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    /**
     * Ignored in this stub, which never drags; MPAndroidChart uses it to slow the fling after a
     * drag.
     */
    public void setDragDecelerationFrictionCoef(float coef) {
    }

    /**
     * Ignored in this stub; MPAndroidChart lets a drag pan the chart when this is on.
     */
    public void setDragEnabled(boolean enabled) {
    }

    /**
     * Ignored in this stub, which draws no value labels; MPAndroidChart stops drawing them once
     * more entries than this are visible.
     */
    public void setMaxVisibleValueCount(int count) {
    }

    /** OHLC bars instead of candle bodies. */
    protected boolean ohlcBars() {
        return false;
    }

    private List<k<?>> allSets() {
        List<k<?>> sets = new ArrayList<k<?>>();
        if (data != null) {
            for (Object set : data.dataSets) {
                sets.add((k<?>) set);
            }
        }
        sets.addAll(indicatorData);
        return sets;
    }

    private g_2 valueAxis() {
        return axisLeft.enabled || !axisRight.enabled ? axisLeft : axisRight;
    }

    private void computeRange() {
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        boolean bars = false;
        for (k<?> set : allSets()) {
            bars |= set instanceof b_2;
            for (l e : set.entries) {
                float lo = e instanceof i_2 ? ((i_2) e).e() : e.a();
                float hi = e instanceof i_2 ? ((i_2) e).d() : e.a();
                if (!Float.isNaN(lo)) {
                    min = Math.min(min, lo);
                    max = Math.max(max, hi);
                }
            }
        }
        if (min > max) {
            min = 0;
            max = 1;
        }
        if (bars) {
            min = Math.min(min, 0);
        }
        float pad = (max - min) * 0.05f;
        g_2 axis = valueAxis();
        yMin = axis.minimum != null ? axis.minimum : (bars && min == 0 ? 0 : min - pad);
        yMax = axis.maximum != null ? axis.maximum : max + pad;
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
    }

    private void computeOffsets() {
        computeRange();
        g_2 axis = valueAxis();
        paint.setTextSize(axis.textSize * density);
        float labels = Math.max(paint.measureText(axis.label(yMin)), paint.measureText(axis.label(yMax)))
                + 8 * density;
        boolean left = axisLeft.enabled && axisLeft.drawLabels;
        boolean right = axisRight.enabled && axisRight.drawLabels && !left;
        viewPort.offsetLeft = (left ? labels : 8 * density) + extraLeftOffset;
        viewPort.offsetRight = right ? labels : 8 * density;
        viewPort.offsetTop = (legend.textSize + 10) * density;
        viewPort.offsetBottom = (xAxis.enabled && xAxis.drawLabels ? xAxis.textSize + 8 : 8) * density;
    }

    private int count() {
        return data == null ? 1 : Math.max(1, data.xVals.size());
    }

    private float slot() {
        return (getWidth() - viewPort.offsetLeft - viewPort.offsetRight) / count();
    }

    private float px(int xIndex) {
        return viewPort.offsetLeft + (xIndex + 0.5f) * slot();
    }

    private float py(float value) {
        float bottom = getHeight() - viewPort.offsetBottom;
        return bottom - (value - yMin) / (yMax - yMin) * (bottom - viewPort.offsetTop);
    }

    /**
     * Only the release of a tap selects here; MPAndroidChart's touch listener also handles
     * dragging, zooming and flings.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null || data.dataSets.isEmpty()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int xIndex = (int) Math.floor((event.getX() - viewPort.offsetLeft) / slot());
            l entry = ((k<?>) data.dataSets.get(0)).entryAt(xIndex);
            highlighted = entry == null ? -1 : xIndex;
            if (selectionListener != null) {
                if (entry != null) {
                    selectionListener.a(entry, 0, new c.b.a.a.k.c_2(xIndex));
                } else {
                    selectionListener.b();
                }
            }
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setPathEffect(null);
        if (data == null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(12 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        computeOffsets();
        float left = viewPort.offsetLeft, right = getWidth() - viewPort.offsetRight;
        float top = viewPort.offsetTop, bottom = getHeight() - viewPort.offsetBottom;

        g_2 axis = valueAxis();
        if (axis.enabled) {
            paint.setTextSize(axis.textSize * density);
            paint.setTextAlign(axis == axisLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            int n = Math.max(2, axis.labelCount);
            for (int i = 0; i < n; i++) {
                float v = yMin + i * (yMax - yMin) / (n - 1);
                float y = py(v);
                if (axis.drawGridLines) {
                    line(canvas, axis.gridColor, 1, left, y, right, y);
                }
                if (axis.drawLabels) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(axis.textColor);
                    canvas.drawText(axis.label(v), axis == axisLeft ? left - 4 * density : right + 4 * density,
                            y + paint.getTextSize() / 3, paint);
                }
            }
            if (axis.drawAxisLine) {
                float x = axis == axisLeft ? left : right;
                line(canvas, axis.gridColor, 1, x, top, x, bottom);
            }
            for (d_2 limit : axis.limitLines) {
                paint.setPathEffect(limit.dash);
                line(canvas, limit.lineColor, limit.lineWidth, left, py(limit.limit), right, py(limit.limit));
                paint.setPathEffect(null);
            }
        }

        if (xAxis.enabled) {
            paint.setTextSize(xAxis.textSize * density);
            paint.setTextAlign(Paint.Align.CENTER);
            float labelWidth = paint.measureText("00:00") + xAxis.spaceBetweenLabels * paint.measureText("0");
            int step = Math.max(1, (int) Math.ceil(labelWidth / slot()));
            for (int x = 0; x < count(); x += step) {
                if (xAxis.drawGridLines) {
                    line(canvas, xAxis.gridColor, 1, px(x), top, px(x), bottom);
                }
                if (xAxis.drawLabels) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(xAxis.textColor);
                    canvas.drawText(n(x), px(x), bottom + paint.getTextSize() + 2 * density, paint);
                }
            }
            if (xAxis.drawAxisLine) {
                line(canvas, xAxis.gridColor, 1, left, bottom, right, bottom);
            }
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (k<?> set : allSets()) {
            if (set instanceof n) {
                drawLine(canvas, (n) set, bottom);
            } else if (set instanceof b_2) {
                float base = py(Math.max(yMin, Math.min(yMax, 0)));
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.color);
                for (l e : set.entries) {
                    float y = py(e.a());
                    canvas.drawRect(px(e.b()) - slot() * 0.35f, Math.min(y, base), px(e.b()) + slot() * 0.35f,
                            Math.max(y, base), paint);
                }
            } else if (set instanceof h_2) {
                drawCandles(canvas, (h_2) set);
            }
        }
        canvas.restore();

        if (highlighted >= 0 && ((k<?>) data.dataSets.get(0)).highlightEnabled) {
            line(canvas, Color.rgb(255, 187, 115), 1, px(highlighted), top, px(highlighted), bottom);
        }

        if (legend.enabled) {
            paint.setTextSize(legend.textSize * density);
            paint.setTextAlign(Paint.Align.LEFT);
            List<k<?>> sets = allSets();
            float x = left + legend.xOffset * density;
            float y = top - 5 * density;
            int items = legend.labels != null ? legend.labels.size() : sets.size();
            for (int i = 0; i < items; i++) {
                String label = legend.labels != null ? legend.labels.get(i) : sets.get(i).label;
                int color = legend.colors != null && !legend.colors.isEmpty()
                        ? legend.colors.get(i % legend.colors.size()) : i < sets.size() ? sets.get(i).color : legend.textColor;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                float r = paint.getTextSize() / 3;
                canvas.drawCircle(x + r, y - r, r, paint);
                paint.setColor(legend.textColor);
                canvas.drawText(label, x + 3 * r, y, paint);
                x += 3 * r + paint.measureText(label) + 8 * density;
            }
        }

        if (description.length() > 0) {
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setColor(Color.BLACK);
            canvas.drawText(description, right, bottom - 4 * density, paint);
        }
    }

    private void line(Canvas canvas, int color, float widthDp, float x1, float y1, float x2, float y2) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(widthDp * density);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    private void drawLine(Canvas canvas, n set, float bottom) {
        Path path = new Path();
        float firstX = 0, lastX = 0;
        boolean started = false;
        for (l e : set.entries) {
            if (Float.isNaN(e.a())) {
                continue;
            }
            lastX = px(e.b());
            if (!started) {
                firstX = lastX;
                path.moveTo(lastX, py(e.a()));
                started = true;
            } else {
                path.lineTo(lastX, py(e.a()));
            }
        }
        if (!started) {
            return;
        }
        if (set.drawFilled) {
            Path fill = new Path(path);
            fill.lineTo(lastX, bottom);
            fill.lineTo(firstX, bottom);
            fill.close();
            if (set.fillDrawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                set.fillDrawable.setBounds(0, 0, getWidth(), (int) bottom);
                set.fillDrawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.fillColor);
                canvas.drawPath(fill, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.color);
        paint.setStrokeWidth(set.lineWidth * density);
        canvas.drawPath(path, paint);
        if (set.drawCircles) {
            paint.setStyle(Paint.Style.FILL);
            for (l e : set.entries) {
                canvas.drawCircle(px(e.b()), py(e.a()), 2 * density, paint);
            }
        }
    }

    private void drawCandles(Canvas canvas, h_2 set) {
        float half = slot() * 0.35f;
        for (i_2 e : set.entries) {
            boolean rising = e.c() >= e.f();
            Integer color = rising ? set.increasingColor : set.decreasingColor;
            int candleColor = color != null ? color : set.color;
            float x = px(e.b());
            line(canvas, set.shadowColorSameAsCandle ? candleColor : set.color, set.shadowWidth, x, py(e.d()), x, py(e.e()));
            if (ohlcBars()) {
                line(canvas, candleColor, set.shadowWidth, x - half, py(e.f()), x, py(e.f()));
                line(canvas, candleColor, set.shadowWidth, x, py(e.c()), x + half, py(e.c()));
            } else {
                paint.setStyle(rising ? set.increasingStyle : set.decreasingStyle);
                paint.setColor(candleColor);
                paint.setStrokeWidth(density);
                float y1 = Math.min(py(e.f()), py(e.c())), y2 = Math.max(py(e.f()), py(e.c()));
                canvas.drawRect(x - half, y1, x + half, Math.max(y2, y1 + 1), paint);
            }
        }
    }
}
