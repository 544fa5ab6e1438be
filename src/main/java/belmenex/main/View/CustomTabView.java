/*
 * Draws a row of four equally wide text tabs and sends taps to the attached screen. showTabs
 * applies the titles, the highlighted tab and the language from BaseActivity statics, both when
 * the bar is built and again on attach. Until attach is called, taps do nothing.
 */
package belmenex.main.View;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

/**
 * Bottom bar of the screens with four tabs: personal page, markets, news and trade. The tab of
 * BaseActivity.activeTab is highlighted; a tap asks the screen the bar is attached to for that page.
 */
public class CustomTabView extends LinearLayout implements View.OnClickListener {
    // translations rows of the tab titles: SAYFAM, PİYASALAR, HABERLER, Alım Satım
    private static final int[] TITLES = {14, 17, 12, 98};
    private final TextView[] tabs = new TextView[TITLES.length];
    private BaseActivity activity;

    public CustomTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(ThemeManager.getInstance().getDividerColor());
        // Each tab keeps its index as its tag, which onClick turns back into the page to open;
        // width 0 with weight 1 gives all four the same share of the bar.
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = new TextView(context);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(4, 16, 4, 16);
            tab.setTag(i);
            tab.setOnClickListener(this);
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            tabs[i] = tab;
        }
        // Runs at inflation, so BaseActivity.translations and languageIndex must already be filled
        // when the layout is built.
        showTabs();
    }

    /** Binds the bar to the screen that shows it. */
    public void attach(BaseActivity activity) {
        this.activity = activity;
        // Repaints so the highlight follows the activeTab value current at attach time.
        showTabs();
    }

    private void showTabs() {
        ThemeManager theme = ThemeManager.getInstance();
        for (int i = 0; i < tabs.length; i++) {
            boolean active = i == BaseActivity.activeTab;
            // The title is row TITLES[i] of the translations table, in the column of the current
            // language.
            tabs[i].setText(BaseActivity.translations[TITLES[i]][BaseActivity.languageIndex]);
            tabs[i].setBackgroundColor(active ? theme.getSelectionBackground() : Color.TRANSPARENT);
            tabs[i].setTextColor(active ? theme.getSelectionTextColor() : theme.getTextColor());
        }
    }

    @Override
    public void onClick(View view) {
        // Taps before attach are dropped.
        if (activity == null) {
            return;
        }
        switch ((Integer) view.getTag()) {
            case 0:
                activity.goToPersonalPage();
                break;
            case 1:
                activity.goToMarkets();
                break;
            case 2:
                activity.goToNews();
                break;
            // Index 3, and any other tag, opens the trade page with false.
            default:
                activity.goToTrade(false);
        }
    }
}
