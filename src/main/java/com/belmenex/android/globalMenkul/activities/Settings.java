/*
 * Settings screen for language, PIN display, a default-setting checkbox and the trade session
 * timeout, plus a button that mails a log file. The language gallery stores the pending choice in
 * savedLanguage and relabels the screen right away. The done button calls saveSettings, which
 * writes only the changed language and checkbox values, always writes the timeout to MMInfo rows,
 * updates the in-memory state and closes the screen. onResume rebuilds labels and the timeout
 * choices before selecting the current values, so applyLanguage has to run before the spinner
 * selection.
 */
package com.belmenex.android.globalMenkul.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.trade.model.NamedValue;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.config.AppConfig;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Settings extends BaseActivity implements View.OnClickListener {
    Button doneButton;
    Gallery gallery;
    private TextView titleView;
    private TextView languageLabel;
    private TextView pinLabel;
    private TextView timeoutLabel;
    TextView pinView;
    private TextView infoView;
    private Spinner timeoutSpinner;
    private ArrayAdapter<NamedValue> timeoutAdapter;
    private CheckBox optionCheckBox;
    private Button sendLogButton;
    /**
     * Pending language index: starts as languageIndex and is changed by the gallery, becoming
     * active only when saveSettings runs.
     */
    private int savedLanguage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        savedLanguage = languageIndex;

        sendLogButton = (Button) findViewById(R.id.settingSendLog);
        sendLogButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.pageTitle);
        pinLabel = (TextView) findViewById(R.id.pinTV);
        pinView = (TextView) findViewById(R.id.pinET);
        pinView.setTextColor(Color.BLACK);
        languageLabel = (TextView) findViewById(R.id.languageTV);
        gallery = (Gallery) findViewById(R.id.gallery);
        gallery.setAdapter(new LanguageFlagAdapter(this));
        gallery.setOnItemClickListener(languageClickListener);
        gallery.setOnItemSelectedListener(languageSelectedListener);
        infoView = (TextView) findViewById(R.id.tv0);
        optionCheckBox = (CheckBox) findViewById(R.id.cb0);

        doneButton = (Button) findViewById(R.id.settingDoneBtn);
        doneButton.setOnClickListener(this);
        // Color labels
        languageLabel.setTextColor(ThemeManager.getInstance().getTextColor());
        pinLabel.setTextColor(ThemeManager.getInstance().getTextColor());
        infoView.setTextColor(ThemeManager.getInstance().getTextColor());
        LinearLayout llBackground = (LinearLayout) findViewById(R.id.llActivityBg);
        llBackground.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());

        timeoutLabel = (TextView) findViewById(R.id.tvTradeTimeout);
        timeoutSpinner = (Spinner)findViewById(R.id.spTradeTimeout);
        timeoutLabel.setTextColor(ThemeManager.getInstance().getTextColor());
        // Starts empty; applyLanguage fills it with the timeout choices.
        timeoutAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        timeoutAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeoutSpinner.setAdapter(timeoutAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        DataService.clearListener(this);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog d) {
        super.onPrepareDialog(id, d);
    }

    /**
     * Saves pending settings to the MMInfo table; the language goes to row 2, the checkbox to row
     * 4 as 1 or 0, and the timeout in minutes to row 11.
     */
    private void saveSettings() {
        try {
            // The language is written only when the gallery choice differs from the active one.
            if (languageIndex != savedLanguage) {
                setLanguageIndex(savedLanguage);
                // save language to MMInfo table in local database
                dbHelper.updateRow("MMInfo", 2,
                        LocalDatabase.infoColumns, new String[]{savedLanguage
                                + ""});
            }
            if (optionCheckBox.isChecked() != useDefaultSetting) {
                useDefaultSetting = optionCheckBox.isChecked();
                dbHelper.updateRow("MMInfo", 4,
                        LocalDatabase.infoColumns, new String[]{""
                                + (useDefaultSetting ? 1 : 0)});
            }

            try {
                // Falls back to 15 minutes when the selected item cannot be read, for example when
                // nothing is selected.
                String timeout = "15";
                try {
                    timeout = "" + ((NamedValue) timeoutSpinner.getSelectedItem()).getValue();
                } catch (Exception e) {
                    logError(e);
                }
                dbHelper.updateRow("MMInfo", 11,
                        LocalDatabase.infoColumns, new String[]{timeout});
                // Minutes are turned into milliseconds, e.g. "30" gives 60 * 1000 * 30 =
                // 1,800,000; a parse failure is logged and leaves the old timeout.
                SessionManager.sessionTimeout = 60 * 1000 * Integer.parseInt(timeout);
            } catch (Exception e) {
                logError(e);
            }
        } catch (Exception e) {
            // a failed save skips the rest and still closes the screen
        }

        // Runs even after a failure, since every exception above is caught.
        this.finish();
    }

    /**
     * flag is the index of the selected item in the gallery
     */
    AdapterView.OnItemClickListener languageClickListener = new AdapterView.OnItemClickListener() {

        // Shows a toast and relabels the language and PIN labels in the pending language.
        public void onItemClick(AdapterView parent, View view, int flag,
                                long id) {
            Toast.makeText(Settings.this,
                    translations[47][savedLanguage], Toast.LENGTH_SHORT).show();
            languageLabel
                    .setText(translations[46][savedLanguage]);
            pinLabel
                    .setText(translations[45][savedLanguage]);

        }
    };

    AdapterView.OnItemSelectedListener languageSelectedListener = new AdapterView.OnItemSelectedListener() {

        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            // Position 0 maps to language 0 and every other position maps to 1.
            if (position == 0) {
                savedLanguage = 0;
            } else {
                savedLanguage = 1;
            }
            applyLanguage(savedLanguage);
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    public class LanguageFlagAdapter extends BaseAdapter {
        private Context context;
        private int[] flagIds = {R.drawable.turkish3};

        /**
         * One slot per language index up to the configured maximum; slot 0 gets the Turkish flag
         * and slot 1 the English flag when there are at least two slots.
         */
        public LanguageFlagAdapter(Context context) {
            this.context = context;
            flagIds = new int[AppConfig.getInstance().getMaxLanguageIndex() + 1];
            this.flagIds[0] = R.drawable.turkish3;
            if (flagIds.length > 1)
                this.flagIds[1] = R.drawable.english3;
        }

        public int getCount() {
            return flagIds.length;
        }

        public Integer getItem(int position) {
            return flagIds[position];
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds a new ImageView on each call without reusing convertView.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView i = new ImageView(context);
            i.setPadding(15,5,15,5);
            i.setImageResource(getItem(position));
            i.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            i.setScaleType(ImageView.ScaleType.FIT_XY);
            return i;
        }
    }

    /**
     * Relabels every field for the given language index and rebuilds the timeout choices.
     */
    public void applyLanguage(int language) {
        pinLabel.setText(translations[45][language]);
        languageLabel
                .setText(translations[46][language]);
        // A null session key or "0" shows an empty PIN field.
        if (sessionKey != null && !sessionKey.equals("0")) {
            pinView.setText(sessionKey);
        } else {
            pinView.setText("");
        }

        titleView.setText(translations[19][language]);

        doneButton.setText(translations[11][language]);
        infoView.setText(translations[123][language]);

        // Clearing first keeps repeated calls from stacking duplicate choices.
        timeoutAdapter.clear();
        timeoutLabel.setText(translations[150][language].toUpperCase(getLocale(language)));
        // Adds four choices: 15, 30, 45 and 60 minutes, each with a unit label and "TIMEOUT" as
        // its third NamedValue argument.
        for(int i=15; i<=60; i += 15)
            timeoutAdapter.add(new NamedValue(i + " " + translations[151][languageIndex], i, "TIMEOUT"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // When isReady is set, the flag is consumed and this resume does nothing more.
        if (isReady) {
            isReady = false;
            return;
        }
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            logError(e);
        }
        applyLanguage(languageIndex);
        // savedLanguage was set from languageIndex in onCreate or by an earlier gallery choice;
        // selecting it can fire languageSelectedListener again.
        gallery.setSelection(savedLanguage);
        optionCheckBox.setChecked(useDefaultSetting);
        dataService = DataService.attachListener(Settings.this, 1);

        // Turns the stored milliseconds back into minutes, e.g. 1,800,000 / 60,000 = 30; zero or
        // negative falls back to 15.
        int sessionTimeout = SessionManager.sessionTimeout / (60 * 1000);
        if (sessionTimeout <= 0)
            sessionTimeout = 15;
        try {
            // Finds the matching choice through getPosition, which compares items with equals; any
            // exception falls back to position 0, the 15-minute choice.
            timeoutSpinner.setSelection(
                    timeoutAdapter.getPosition(new NamedValue("",sessionTimeout,"TIMEOUT")), true);
        } catch (Exception e) {
            logError(e);
            timeoutSpinner.setSelection(0);
        }
    }

    @Override
    public void onStateChanged(int theState, boolean isFromFA) {
    }

    @Override
    public void onClick(View v) {
        // The done button saves the settings and closes the screen; the log button builds an email
        // with the log file attached.
        if (v.equals(doneButton)) {
            saveSettings();
        }else if (v.equals(sendLogButton)){
            // The file body is DefaultApplication.selectedExchange.
            File mTestFile = writeLogFile(DefaultApplication.selectedExchange,"app_log.txt");
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
        /* Fill it with Data */
            emailIntent.setType("text/plain");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Log");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "From Example Broker Android App");

            // When writing the file failed, the email is sent without an attachment.
            if (mTestFile != null)
                emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mTestFile));
            try {
                startActivity(Intent.createChooser(emailIntent, "Send mail..."));
            } catch (Exception ex) {
                Log.v("ERROR",ex.getMessage());
            }
        }
    }

    /**
     * Writes body to fileName in the app's external cache directory, replacing any earlier
     * content, and returns the file.
     */
    public static File writeLogFile(String body,String fileName) {
        Context context = DefaultApplication.getAppContext();

        try {
            File filePath = new File(context.getExternalCacheDir(),fileName);
            FileWriter fw = new FileWriter(filePath);
            fw.write(body);
            fw.close();
            return filePath;
        } catch (IOException e) {
            // Callers get null on any IO failure.
            return null;
        }
    }

    @Override
    public void onServiceBound(DataService service) {
        dataService = service;
    }


}
