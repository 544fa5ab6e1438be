/*
 * Lets the user edit the periods and up to three line colors of one chart indicator, then passes
 * it to the shared IndicatorManager. onCreate takes the IndicatorSeries from saved state or from
 * the launching Intent, shows only the fields and color slots its type uses, and re-selects the
 * active slot. Tapping a slot points the ColorPicker at it, and picker changes are written
 * straight into indicator.colors. Add validates the fields, copies them into the indicator,
 * registers it, saves and closes. The indicator and the active slot index survive recreation
 * through the instance-state Bundle.
 */
package com.solrera.internal.charting.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import charts.core.android.lib.indicator.IndicatorManager;
import charts.core.android.lib.indicator.IndicatorSeries;
import charts.core.android.lib.indicator.IndicatorType;

import com.larswerkman.holocolorpicker.ColorPicker;

public class ColorSelectionActivity extends Activity implements View.OnClickListener, ColorPicker.OnColorChangedListener {
    private ImageView color1View;
    private ImageView color2View;
    private ImageView color3View;
    private LinearLayout period1Layout;
    private LinearLayout period2Layout;
    private LinearLayout period3Layout;
    private EditText period1Edit;
    private EditText period2Edit;
    private EditText period3Edit;
    private Button addButton;
    private Button backButton;
    /**
     * The series being edited in place: its colors change as the picker moves, its periods only
     * when Add is pressed.
     */
    private IndicatorSeries indicator;
    /**
     * The slot view whose background follows the picker; while it is null, onColorChanged ignores
     * picker events.
     */
    ImageView activeColorView = null;
    /**
     * Index into indicator.colors for the active slot, 0 to 2. It is restored from the Bundle
     * before onCreate re-clicks the matching slot.
     */
    int activeColorIndex = 0;
    ColorPicker colorPicker;
    /**
     * Frames around the three color slots; the active slot's frame is drawn black and the other
     * two white.
     */
    LinearLayout color1Background;
    LinearLayout color2Background;
    LinearLayout color3Background;

    /**
     * Returns false if any visible period field is blank after trimming or holds a value below the
     * minimum. The minimum is 2 for every period except the Bollinger standard deviation, which
     * may be 1.
     */
    private boolean isInputValid() {
        // Visibility 0 is View.VISIBLE, so hidden fields are never read here. For VOLUME all three
        // are hidden, so validation always passes.
        if ((this.period1Layout.getVisibility() == 0 && this.period1Edit.getText().toString().trim().length() == 0) || ((this.period2Layout.getVisibility() == 0 && this.period2Edit.getText().toString().trim().length() == 0) || (this.period3Layout.getVisibility() == 0 && this.period3Edit.getText().toString().trim().length() == 0))) {
            return false;
        }
        // The Bollinger branch reads both fields without a visibility check; onCreate keeps both
        // visible for that type and hides only the third.
        IndicatorType type = this.indicator.type;
        if (IndicatorType.BOLINGER == type) {
            // The second field holds the standard deviation, which may be as low as 1.
            return Integer.parseInt(this.period1Edit.getText().toString()) >= 2 && Integer.parseInt(this.period2Edit.getText().toString()) >= 1;
        } else if ((this.period1Layout.getVisibility() == 0 && Integer.parseInt(this.period1Edit.getText().toString()) < 2) || ((this.period2Layout.getVisibility() == 0 && Integer.parseInt(this.period2Edit.getText().toString()) < 2) || (this.period3Layout.getVisibility() == 0 && Integer.parseInt(this.period3Edit.getText().toString()) < 2))) {
            // For example, MACD with 12, 26 and 1 fails here because the third value is below 2,
            // while 12, 26 and 9 passes.
            return false;
        } else {
            return true;
        }
    }

    /**
     * Called by the ColorPicker as its color moves. It paints the active slot and stores the ARGB
     * value at activeColorIndex, so the chosen color goes with the indicator into the manager and
     * into the saved Bundle.
     */
    @Override // com.larswerkman.holocolorpicker.ColorPicker.OnColorChangedListener
    public void onColorChanged(int color) {
        ImageView imageView = this.activeColorView;
        if (imageView == null) {
            return;
        }
        imageView.setBackgroundColor(color);
        this.indicator.colors[this.activeColorIndex] = color;
    }

    /**
     * Handles the Add and Back buttons and the three color slots; any other view does nothing.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view == this.addButton) {
            // Invalid input shows a short toast and keeps the screen open, with no period copied
            // and nothing saved.
            if (!isInputValid()) {
                Toast.makeText(this, "Periyod değerleri enaz 2 olmalıdır.", Toast.LENGTH_SHORT).show();
                return;
            }
            IndicatorType type = this.indicator.type;
            // SMA, EMA and Bollinger are appended to the overlayIndicators list, while RSI, MACD
            // and VOLUME are assigned to the single selectedIndicator field; each branch then
            // calls saveChanges.
            if (IndicatorType.SMA == type || IndicatorType.EMA == type) {
                this.indicator.periods[0] = Integer.parseInt(this.period1Edit.getText().toString());
                IndicatorManager.getInstance().overlayIndicators.add(this.indicator);
                IndicatorManager.getInstance().saveChanges(this);
            } else if (IndicatorType.BOLINGER == type) {
                this.indicator.periods[0] = Integer.parseInt(this.period1Edit.getText().toString());
                // This field already passed Integer.parseInt in isInputValid, so parsing it as a
                // float and casting back gives the same whole number; for example, "2" becomes 2.
                this.indicator.standardDeviation = (int) Float.parseFloat(this.period2Edit.getText().toString());
                IndicatorManager.getInstance().overlayIndicators.add(this.indicator);
                IndicatorManager.getInstance().saveChanges(this);
            } else if (IndicatorType.RSI == type) {
                this.indicator.periods[0] = Integer.parseInt(this.period1Edit.getText().toString());
                IndicatorManager.getInstance().selectedIndicator = this.indicator;
                IndicatorManager.getInstance().saveChanges(this);
            } else if (IndicatorType.MACD == type) {
                this.indicator.periods[0] = Integer.parseInt(this.period1Edit.getText().toString());
                this.indicator.periods[1] = Integer.parseInt(this.period2Edit.getText().toString());
                this.indicator.periods[2] = Integer.parseInt(this.period3Edit.getText().toString());
                IndicatorManager.getInstance().selectedIndicator = this.indicator;
                IndicatorManager.getInstance().saveChanges(this);
            } else if (IndicatorType.VOLUME == type) {
                IndicatorManager.getInstance().selectedIndicator = this.indicator;
                IndicatorManager.getInstance().saveChanges(this);
            }
            // Closes the screen after Add, whether or not the type matched one of the branches
            // above.
            onBackPressed();
        } else if (view == this.backButton) {
            onBackPressed();
        } else {
            // Selecting a slot makes it the picker's target: its frame turns black, the other two
            // turn white, and the picker is set to the color already stored for that slot.
            ImageView firstView = this.color1View;
            if (view == firstView) {
                this.activeColorView = firstView;
                this.activeColorIndex = 0;
                // -16777216 is 0xFF000000, opaque black in ARGB, and -1 is 0xFFFFFFFF, opaque
                // white.
                this.color1Background.setBackgroundColor(-16777216);
                this.color2Background.setBackgroundColor(-1);
                this.color3Background.setBackgroundColor(-1);
                this.colorPicker.setColor(this.indicator.colors[0]);
            } else {
                ImageView secondView = this.color2View;
                if (view == secondView) {
                    this.activeColorView = secondView;
                    this.activeColorIndex = 1;
                    this.color1Background.setBackgroundColor(-1);
                    this.color2Background.setBackgroundColor(-16777216);
                    this.color3Background.setBackgroundColor(-1);
                    this.colorPicker.setColor(this.indicator.colors[1]);
                } else {
                    ImageView thirdView = this.color3View;
                    if (view == thirdView) {
                        this.activeColorView = thirdView;
                        this.activeColorIndex = 2;
                        this.color1Background.setBackgroundColor(-1);
                        this.color2Background.setBackgroundColor(-1);
                        this.color3Background.setBackgroundColor(-16777216);
                        this.colorPicker.setColor(this.indicator.colors[2]);
                    }
                }
            }
        }
    }

    /**
     * Builds the screen from the indicator. A saved Bundle takes precedence over the Intent, so
     * colors picked before recreation are kept.
     */
    @Override // android.app.Activity
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.chart_color_selection);
        // Without a saved Bundle, activeColorIndex keeps its field default of 0, so the first slot
        // starts active.
        if (bundle != null) {
            this.indicator = (IndicatorSeries) bundle.getSerializable("indicator");
            this.activeColorIndex = bundle.getInt("activeColorViewIndex", 0);
        } else {
            // The caller must put an IndicatorSeries under the "indicator" extra, because the type
            // checks below dereference it.
            this.indicator = (IndicatorSeries) getIntent().getSerializableExtra("indicator");
        }
        this.color1View = (ImageView) findViewById(R.id.color1IV);
        this.color2View = (ImageView) findViewById(R.id.color2IV);
        this.color3View = (ImageView) findViewById(R.id.color3IV);
        this.period1Edit = (EditText) findViewById(R.id.period1ET);
        this.period2Edit = (EditText) findViewById(R.id.period2ET);
        this.period3Edit = (EditText) findViewById(R.id.period3ET);
        this.period1Layout = (LinearLayout) findViewById(R.id.period1LL);
        this.period2Layout = (LinearLayout) findViewById(R.id.period2LL);
        this.period3Layout = (LinearLayout) findViewById(R.id.period3LL);
        this.colorPicker = (ColorPicker) findViewById(R.id.picker);
        // The old-color center is hidden, and this Activity receives every color change from the
        // picker.
        this.colorPicker.setShowOldCenterColor(false);
        this.colorPicker.setOnColorChangedListener(this);
        this.addButton = (Button) findViewById(R.id.addBTN);
        this.backButton = (Button) findViewById(R.id.backBTN);
        this.color1Background = (LinearLayout) findViewById(R.id.llColor1BG);
        this.color2Background = (LinearLayout) findViewById(R.id.llColor2BG);
        this.color3Background = (LinearLayout) findViewById(R.id.llColor3BG);
        this.color1View.setOnClickListener(this);
        this.color2View.setOnClickListener(this);
        this.color3View.setOnClickListener(this);
        this.addButton.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        // Each type hides the period rows and color slots it does not use with INVISIBLE, which
        // keeps their space in the layout, and fills the visible fields from the indicator. A type
        // matching no branch leaves every row shown.
        IndicatorType type = this.indicator.type;
        if (IndicatorType.SMA == type || IndicatorType.EMA == type) {
            findViewById(R.id.color2LL).setVisibility(View.INVISIBLE);
            findViewById(R.id.color3LL).setVisibility(View.INVISIBLE);
            this.period1Edit.setText(String.valueOf(this.indicator.periods[0]));
            this.period2Layout.setVisibility(View.INVISIBLE);
            this.period3Layout.setVisibility(View.INVISIBLE);
            this.color1View.setBackgroundColor(this.indicator.colors[0]);
        } else if (IndicatorType.BOLINGER == type) {
            this.period1Edit.setText(String.valueOf(this.indicator.periods[0]));
            this.period2Edit.setText(String.valueOf(this.indicator.standardDeviation));
            this.period3Layout.setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.period2TV)).setText(getString(R.string.str_cs_stddeviation));
            this.color1View.setBackgroundColor(this.indicator.colors[0]);
            this.color2View.setBackgroundColor(this.indicator.colors[1]);
            this.color3View.setBackgroundColor(this.indicator.colors[2]);
        } else if (IndicatorType.RSI == type) {
            findViewById(R.id.color2LL).setVisibility(View.INVISIBLE);
            findViewById(R.id.color3LL).setVisibility(View.INVISIBLE);
            this.period2Layout.setVisibility(View.INVISIBLE);
            this.period3Layout.setVisibility(View.INVISIBLE);
            this.color1View.setBackgroundColor(this.indicator.colors[0]);
            this.period1Edit.setText(String.valueOf(this.indicator.periods[0]));
        } else if (IndicatorType.VOLUME == type) {
            findViewById(R.id.color2LL).setVisibility(View.INVISIBLE);
            findViewById(R.id.color3LL).setVisibility(View.INVISIBLE);
            this.period1Layout.setVisibility(View.INVISIBLE);
            this.period2Layout.setVisibility(View.INVISIBLE);
            this.period3Layout.setVisibility(View.INVISIBLE);
            this.color1View.setBackgroundColor(this.indicator.colors[0]);
        } else if (IndicatorType.MACD == type) {
            findViewById(R.id.color3LL).setVisibility(View.INVISIBLE);
            this.color1View.setBackgroundColor(this.indicator.colors[0]);
            this.color2View.setBackgroundColor(this.indicator.colors[1]);
            this.period1Edit.setText(String.valueOf(this.indicator.periods[0]));
            this.period2Edit.setText(String.valueOf(this.indicator.periods[1]));
            this.period3Edit.setText(String.valueOf(this.indicator.periods[2]));
        }
        // Re-select the color slot that was active before, so the picker shows its color.
        switch (this.activeColorIndex) {
            case 0:
                // performClick runs onClick with the slot view. That sets activeColorView, so
                // picker changes are applied, and highlights the slot's frame.
                this.color1View.performClick();
                return;
            case 1:
                this.color2View.performClick();
                return;
            case 2:
                this.color3View.performClick();
                return;
            // An index outside 0 to 2 leaves no slot active, so picker changes are ignored until
            // the user taps a slot.
            default:
                return;
        }
    }

    /**
     * Stores the indicator, with its current colors, and the active slot index under the keys that
     * onCreate reads back.
     */
    @Override // android.app.Activity
    protected void onSaveInstanceState(Bundle bundle) {
        bundle.putSerializable("indicator", this.indicator);
        bundle.putInt("activeColorViewIndex", this.activeColorIndex);
        super.onSaveInstanceState(bundle);
    }
}
