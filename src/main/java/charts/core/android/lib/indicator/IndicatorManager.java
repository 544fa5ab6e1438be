/*
 * Keeps one app-wide set of chosen indicators and stores it as JSON in private preferences. init
 * reads the saved choice with Gson and saveChanges writes both keys back. Between the two, callers
 * read and change the public fields directly.
 */
package charts.core.android.lib.indicator;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The indicators the user chose, shared by the chart screens: the overlay indicators (SMA, EMA,
 * Bollinger) and the one selected indicator of the lower chart (volume, MACD or RSI; null for
 * none). They are kept in the "indicatorSetting" preferences.
 */
public class IndicatorManager {
    private static final String PREFS = "indicatorSetting";
    private static IndicatorManager instance;

    public List<IndicatorSeries> overlayIndicators = new ArrayList<IndicatorSeries>();
    public IndicatorSeries selectedIndicator;

    /**
     * Created lazily once; synchronized so two threads cannot each create one.
     */
    public static synchronized IndicatorManager getInstance() {
        if (instance == null) {
            instance = new IndicatorManager();
        }
        return instance;
    }

    /** Loads the saved choice; nothing saved yet keeps the current one. */
    public void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Without the overlay key nothing was ever saved, so the current choice stays as it is.
        if (!prefs.contains("overlayIndicators")) {
            return;
        }
        Gson gson = new Gson();
        overlayIndicators = gson.fromJson(prefs.getString("overlayIndicators", "[]"),
                new TypeToken<ArrayList<IndicatorSeries>>() {
                }.getType());
        // When no lower indicator is chosen, saveChanges stores the JSON text null, which reads
        // back here as null.
        selectedIndicator = gson.fromJson(prefs.getString("selectedIndicator", "null"), IndicatorSeries.class);
    }

    /** Saves the current choice. */
    public void saveChanges(Context context) {
        Gson gson = new Gson();
        // apply() stores the values in the background and returns at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("overlayIndicators", gson.toJson(overlayIndicators))
                .putString("selectedIndicator", gson.toJson(selectedIndicator))
                .apply();
    }
}
