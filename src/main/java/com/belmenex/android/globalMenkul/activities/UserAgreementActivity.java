/*
 * Shows the subscription agreement and records whether the user accepts or refuses it. On every
 * resume it labels the controls from the translation table and checks the agreement version stored
 * in row 9 of the MMInfo table against NetworkUtils.getDateString(). When they match it shows the
 * copy saved as file 1 of LocalDatabase. Otherwise it shows progress dialog 76 and runs
 * SubscriptionContractTask, whose callback saves the fetched text and version or falls back to the
 * saved copy. Accepting finishes with result 908 and opens GlobalAgreementActivity. Refusing,
 * closing the load, or closing the no-text dialog 78 all finish with 909.
 */
package com.belmenex.android.globalMenkul.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.listener.KeyValueFlagListener;
import com.belmenex.android.globalMenkul.theme.ThemeManager;
import com.belmenex.android.globalMenkul.webtask.SubscriptionContractTask;

public class UserAgreementActivity extends BaseActivity {

    private Button cancelButton;
    private Button doneButton;
    private TextView titleTextView;
    private TextView agreementTextView;
    /**
     * Set from the MMInfo row in loadAgreement and left null if that read fails, which then forces
     * a download.
     */
    private String storedVersion;
    private SubscriptionContractTask agreementTask;
    private SharedPreferences preferences;
    /**
     * Both buttons share this listener and tell each other apart by comparing the clicked view
     * with the button fields.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.equals(doneButton)) {
                // Acceptance is written in three places: shared preferences, the static
                // BaseActivity.isStreamingEnabled flag, and row 8 of MMInfo through
                // saveAgreementFlag.
                preferences.edit().putBoolean("agreement_seen", true).apply();
                BaseActivity.isStreamingEnabled = true;
                saveAgreementFlag(true);
                setResult(908);
                Intent intent = new Intent(UserAgreementActivity.this, GlobalAgreementActivity.class);
                startActivity(intent);
                finish();
            } else if (view.equals(cancelButton)) {
                // Refusal writes false to the same three places, sets result 909 and finishes
                // without opening another activity.
                BaseActivity.isStreamingEnabled = false;
                preferences.edit().putBoolean("agreement_seen", false).apply();
                saveAgreementFlag(BaseActivity.isStreamingEnabled);
                setResult(909);
                finish();
            }
        }
    };
    /**
     * Column index into BaseActivity.translations for every label this screen sets; it is 0 here.
     */
    private int languageIndex3 = 0;
    /**
     * Receives the result of SubscriptionContractTask. On success the text is saved together with
     * the current version. On failure the saved copy is shown instead.
     */
    public KeyValueFlagListener loadCallback = new KeyValueFlagListener() {
        @Override
        public void onValueChanged(String key, boolean success, Object result) {
            try {
                // Any exception from dismissing progress dialog 76 is only logged, so the
                // agreement is still shown.
                dismissDialog(76);
            } catch (Exception e) {
                BaseActivity.logError(e);
            }
            String agreement;
            if (success) {
                // Relies on the task passing the agreement as a String when success is true.
                agreement = (String) result;
                storeAgreement(agreement);
            } else {
                agreement = readStoredAgreement();
            }
            showAgreement(agreement);
        }
    };

    private void loadAgreement() {
        boolean showAgreementPage = false;
        LocalDatabase database = null;
        try {
            database = new LocalDatabase(this);
            String[] row = database.getRow("MMInfo", 9);
            // The version is read from the second element of the returned row.
            storedVersion = row[1];
        } catch (Exception e) {
            BaseActivity.logError(e);
        }
        if (database != null) {
            database.close();
        }
        // The agreement is downloaded again when the stored version is missing or differs from the current one
        try {
            // Anything that is not a number counts as missing. For example, the "EMPITY" marker or
            // a null storedVersion makes Integer.valueOf throw, and the catch then forces a
            // download. Equal numbers, such as 5 and 5, give a difference of 0 and show the saved
            // copy.
            int currentVersion = Integer.valueOf(NetworkUtils.getDateString());
            int savedVersion = Integer.valueOf(storedVersion);
            if (currentVersion - savedVersion != 0) {
                showAgreementPage = true;
            }
        } catch (Exception e) {
            showAgreementPage = true;
        }
        if (!showAgreementPage) {
            String agreement = readStoredAgreement();
            showAgreement(agreement);
        } else {
            // The dialog is shown before the task starts, so that loadCallback has dialog 76 to
            // dismiss when the result arrives.
            showDialogIfActive(this, 76);
            agreementTask = new SubscriptionContractTask(loadCallback);
            String[] params = new String[0];
            agreementTask.execute(params);
        }
    }

    /**
     * Decodes file 1 with the platform default charset, matching the getBytes() call in
     * storeAgreement. If the read fails it returns null. It also writes "EMPITY" as the version in
     * row 9, so the next loadAgreement cannot parse it and downloads again.
     */
    private String readStoredAgreement() {
        String agreement = null;
        LocalDatabase database = null;
        try {
            database = new LocalDatabase(this);
            byte[] byteArr = database.getFile(1);
            agreement = new String(byteArr);
        } catch (Exception e) {
            BaseActivity.logError(e);
        }
        if (database != null) {
            database.close();
        }
        if (agreement == null) {
            try {
                database = new LocalDatabase(this);
                database.updateRow("MMInfo", 9, LocalDatabase.infoColumns, new String[]{"EMPITY"});
            } catch (Exception e) {
                BaseActivity.logError(e);
                if (database != null) {
                    database.close();
                }
            }
            if (database != null) {
                database.close();
            }
        }
        return agreement;
    }

    /**
     * Translation rows 126, 127 and 128 give the texts for the done button, the cancel button and
     * the title.
     */
    private void setLabels() {
        doneButton.setText(BaseActivity.translations[126][languageIndex3]);
        cancelButton.setText(BaseActivity.translations[127][languageIndex3]);
        titleTextView.setText(BaseActivity.translations[128][languageIndex3]);
    }

    /**
     * The file is written before the version row. If writing the file throws, for example on a
     * null agreement, the old version stays and the next load still treats the copy as out of
     * date.
     */
    private void storeAgreement(String agreement) {
        String dateString = NetworkUtils.getDateString();

        LocalDatabase database = null;
        String[] versionArray;
        try {
            database = new LocalDatabase(this);
            database.updateFile(1, agreement.getBytes());
            versionArray = new String[1];
            versionArray[0] = dateString;
            database.updateRow("MMInfo", 9, LocalDatabase.infoColumns, versionArray);
        } catch (Exception e) {
            BaseActivity.logError(e);
            if (database != null) {
                database.close();
            }
            // Returning here stops the database from being closed a second time below.
            return;
        }
        database.close();
    }

    /**
     * A null text or the "EMPITY" marker means there is nothing to show. The message from
     * translation 129 is placed in the inherited indent field before dialog 78 is shown, because
     * onPrepareDialog reads it from there.
     */
    private void showAgreement(String agreementText) {
        if (agreementText == null || "EMPITY".equals(agreementText)) {
            indent = BaseActivity.translations[129][languageIndex3];
            showDialogIfActive(this, 78);
        } else {
            agreementTextView.setText(agreementText);
        }
    }

    /**
     * Row 8 of MMInfo stores acceptance as "1" or "0".
     */
    private void saveAgreementFlag(boolean isAccepted) {
        LocalDatabase databaseHelper = null;
        try {
            databaseHelper = new LocalDatabase(this);

            String value = isAccepted ? "1" : "0";
            databaseHelper.updateRow("MMInfo", 8, LocalDatabase.infoColumns, new String[]{value});
        } catch (Exception e) {
            BaseActivity.logError(e);
        }
        if (databaseHelper != null) {
            databaseHelper.close();
        }
    }

    /**
     * Only binds views, theme colours and click listeners here. Loading waits for onResume, which
     * runs after this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customeragreement);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        titleTextView = (TextView) findViewById(R.id.pageTitle);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        doneButton = (Button) findViewById(R.id.btnDone);
        agreementTextView = (TextView) findViewById(R.id.tvCustomerAgreement);
        findViewById(R.id.llPage).setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
        agreementTextView.setTextColor(ThemeManager.getInstance().getTextColor());
        doneButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    /**
     * Stops a running download when the screen leaves the foreground. onResume starts a fresh load
     * each time.
     */
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (agreementTask != null) {
                agreementTask.cancel(true);
            }
        } catch (Exception e) {
            BaseActivity.logError(e);
        }
    }

    /**
     * Runs each time dialog 76 or 78 is about to be shown, so its buttons and message are set
     * again from the current state.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 76:
                ProgressDialog progressDialog = (ProgressDialog) dialog;
                // Replacing the neutral button's click listener also replaces the
                // dialog's default dismiss. Cancelling the load leaves the activity with 909.
                Button button1 = progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (agreementTask != null) {
                            agreementTask.cancel(true);
                        }
                        UserAgreementActivity.this.setResult(909);
                        UserAgreementActivity.this.finish();
                    }
                });
                // The progress message is translation 71 followed by "...".
                StringBuilder messageBuilder = (new StringBuilder()).append(BaseActivity.translations[71][languageIndex3]).append("...");
                progressDialog.setMessage(messageBuilder.toString());
                break;
            case 78:
                AlertDialog alertDialog = (AlertDialog) dialog;
                // indent was set by showAgreement just before this dialog was requested.
                alertDialog.setMessage(indent);
                Button closeButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                closeButton.setText(BaseActivity.translations[15][languageIndex3]);
                // Closing the no-agreement dialog ends the screen with the same result code, 909,
                // as refusing.
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(909);
                        finish();
                    }
                });
                break;
        }

    }

    /**
     * Runs on first show and on every return, so labels are refreshed and the version check is
     * repeated each time.
     */
    @Override
    protected void onResume() {
        super.onResume();
        setLabels();
        loadAgreement();
    }
}
