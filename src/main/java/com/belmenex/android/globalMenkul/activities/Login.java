/*
 * Runs the app's startup sequence. On each resume it loads the session timeout and checks
 * connectivity. It then makes sure the user agreement was seen and a session exists, binds the
 * data service and downloads account info and the symbol list before opening the personal page.
 * Control passes back and forth between this activity and DataService callbacks:
 * requestAccountInfo enqueues request 60, onRowsLoaded follows with request 70, and onTablesLoaded
 * stores the symbols and finishes the activity. Progress dialog 76 stays up across these steps and
 * is dismissed when the list is stored, on a login result, on tab selection or on pause.
 */
package com.belmenex.android.globalMenkul.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.config.AppConfig;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;
import com.belmenex.android.globalMenkul.tradeactivities.TradeActivity;

import java.util.Vector;

public class Login extends BaseActivity {
    /**
     * Default shared preferences, assigned before super.onCreate so that checkUserAgreement can
     * read the agreement_seen flag from them.
     */
    private SharedPreferences sp;
    /**
     * Set only in onActivityResult when a sub-activity returns 35 or 36. Nothing in this class
     * clears it, so every later onResume returns early and the startup chain is not run again on
     * top of the initDataService call made there.
     */
    private boolean resultReceived;
    private TextView loginResponseTextView;
    private ImageView logoImageView;

    /**
     * Shows the progress dialog and attaches this activity as listener. A null return means the
     * service is not running yet, so it is started and the chain continues in onServiceConnected.
     * Otherwise the running service goes straight to onServiceBound. The network check at the end
     * closes the activity if the connection dropped meanwhile.
     */
    private void initDataService() {
        logDebug("initDataService");
        try {
            // A failure to show the dialog is only logged, so the service step still runs.
            showDialogIfActive(Login.this, 76);
        } catch (Exception e) {
            logError(e);
        }
        dataService = DataService.attachListener(this, 1);
        if (dataService == null) {
            startDataServiceSafely(new Intent(this, DataService.class));
        } else {
            onServiceBound(dataService);
        }
        if (!isNetworkConnected(getBaseContext())) {
            onClose();
        }
    }

    /**
     * Callback for dialogs 55 and 52; it only logs, so dismissing those dialogs does not advance
     * the startup chain.
     */
    private void onPostPinValidation() {
        logDebug("onPostPinValidationX");
    }

    /**
     * Reached only with a working network. It shows the progress dialog and loads the stored
     * session fields that ensureLoggedIn tests, then moves on to the agreement check.
     */
    private void onPostNetworkCheck() {
        logDebug("onPostNetworkCheckX");
        showDialogIfActive(Login.this, 76);
        loadSessionInfo(this);
        checkUserAgreement();
    }

    /**
     * A session counts as missing when either value is null or the key is the literal "0". In that
     * case KurumLoginActivity is started with request 34 and the chain resumes in
     * onActivityResult; otherwise the service step starts at once.
     */
    private void ensureLoggedIn() {
        if (sessionKey == null || sessionSecret == null || sessionKey.equals("0")) {
            Intent loginIntent = new Intent(this, KurumLoginActivity.class);
            startActivityForResult(loginIntent, 34);
        } else {
            initDataService();
        }
    }

    /**
     * With no connection, dialog 83 is shown and its retry button calls this method again, so the
     * check repeats until a network is found.
     */
    private void performNetworkCheck() {
        logDebug("performNetworkCheck");
        if (!isNetworkConnected(getBaseContext())) {
            showDialogIfActive(Login.this, 83);
        } else {
            onPostNetworkCheck();
        }
    }

    /**
     * Re-registers this activity as listener before enqueuing request 60 with the broker code.
     * Without a device id nothing is sent, so no onRowsLoaded follows and the progress dialog
     * keeps showing.
     */
    private void requestAccountInfo() {
        if (dataService != null) {
            dataService.setListener(this);
            if (deviceId != null) {
                dataService.enqueueRequest(60, new String[]{AppConfig.getInstance().getBrokerCode()}, true);
            }
        }
    }

    /**
     * Sends request 70 with the last stored checksum held in accountName, or an empty string when
     * none is known yet. If enqueuing fails with a checksum, the download is skipped and the
     * personal page is opened anyway.
     */
    private void performSymbolListDownload() {
        logDebug("performSymbolListDownload");
        if (accountName != null) {
            try {
                dataService.enqueueRequest(70, new String[]{accountName}, true);
            } catch (Exception e) {
                logError(e);
                onPostSymbolListDownload();
            }
        } else {
            dataService.enqueueRequest(70, new String[]{""}, true);
        }
    }

    /**
     * Last step of the chain: removes the progress dialog, logging any failure, and leaves for the
     * personal page.
     */
    private void onPostSymbolListDownload() {
        logDebug("onPostSymbolListDownloadX");
        try {
            dismissDialog(76);
        } catch (Exception e) {
            logError(e);
        }
        openPersonalPage();
    }

    /**
     * The agreement screen is started with request 18 until the agreement_seen preference is true;
     * after that the flow goes straight to the session check.
     */
    private void checkUserAgreement() {
        if (!sp.getBoolean("agreement_seen", false)) {
            Intent agreementIntent = new Intent(this, UserAgreementActivity.class);
            agreementIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(agreementIntent, 18);
        } else {
            ensureLoggedIn();
        }
    }

    /**
     * Stores a symbol-list response: updatedSymbols holds the changed codes, symbolData the rows
     * to insert, marketCodes the markets, and checksum is saved for the next request. The vectors
     * are cleared at the end, so callers must not reuse them afterwards.
     */
    @Override public void onTablesLoaded(Vector<String> updatedSymbols, Vector<String[]> symbolData, Vector<String> marketCodes, String checksum) {
        boolean hasPartialReceive = false;
        LocalDatabase db = new LocalDatabase(Login.this);
        try {
            try {
                // In case of total receive, clear the whole table and insert all symbols again!
                for (String code : updatedSymbols) {
                    if (code.equals("0")) {
                        db.clearTable("MMSymbolList");
                        break;
                    }
                }

                // Removes the updated codes; the result decides below whether the response is
                // treated as partial.
                hasPartialReceive = db.deleteSymbols(updatedSymbols);

                // With a known checksum and a non-partial answer, the rows in symbolData are
                // deleted before insertion so they are not stored twice; in every other case they
                // are only inserted.
                if (accountName != null && !hasPartialReceive) {
                    dbHelper.deleteSymbols(symbolData);
                    dbHelper.insertSymbols(symbolData);
                } else {
                    dbHelper.insertSymbols(symbolData);
                }

                // The Market table is rebuilt only on a first download (no checksum yet) or a
                // partial receive. For example, three market codes are copied into a three-element
                // array, the table is emptied and the three are inserted.
                if (accountName == null || hasPartialReceive) {
                    int marketSize = marketCodes.size();
                    String[] markets = new String[marketSize];
                    for (int k = 0; k < marketSize; k++) {
                        markets[k] = marketCodes.elementAt(k);
                    }
                    dbHelper.clearTable("Market");
                    dbHelper.insertMarkets(markets);
                }
            } catch (Exception e) {
                // A failure while writing symbols is only logged, so the checksum update and the
                // move to the personal page still happen.
                logError(e);
            }

            // accountName holds the last symbol-list checksum. It is sent with the next download
            // request and is also persisted in MMInfo row 3.
            accountName = checksum;
            dbHelper.updateRow("MMInfo", 3, LocalDatabase.infoColumns, new String[]{checksum});
            // Symbols held by the session are reloaded only when a user is already logged in, so
            // they match the rewritten table.
            if (SessionManager.getInstance().isLoggedIn()) {
                SessionManager.getInstance().reloadSymbols(this);
            }
            onPostSymbolListDownload();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached whether or not an exception was caught above, so the handle opened at the top is
        // closed.
        db.close();
        updatedSymbols.clear();
        symbolData.clear();
    }

    /**
     * Response to request 60. It saves the current language index as text in MMInfo row 2,
     * ignoring any failure, then asks for the symbol list.
     */
    @Override public void onRowsLoaded(String[][] lines) {
        LocalDatabase db = new LocalDatabase(Login.this);
        try {
            db.updateRow("MMInfo", 2, LocalDatabase.infoColumns, new String[]{languageIndex + ""});
        } catch (Exception ignored) {
        }
        db.close();
        performSymbolListDownload();
    }

    /**
     * Closes the progress dialog. It then shows optional update dialog 52 when result is 1 and
     * mandatory update dialog 53 for any other value, on the UI thread because the callback may
     * arrive off it.
     */
    @Override public void onLoginResult(final int result) {
        try {
            dismissDialog(76);
        } catch (Exception e) {
            logError(e);
        }
        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (result == 1) {
                    showDialogIfActive(Login.this, 52);
                } else {
                    showDialogIfActive(Login.this, 53);
                }
            }
        });
    }


    /**
     * Only result codes 35 and 36 continue the chain; other results leave the activity as it is.
     * The request code is not checked, so either the agreement or the login screen can return
     * these codes.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 36 || resultCode == 35) {
            resultReceived = true;
            initDataService();
        }
    }

    /**
     * Prepares the local tables and applies theme colors. It stores the device id in MMInfo row
     * 10, sets it as the Crashlytics user id and loads the server list into
     * DefaultApplication.symbolTable. The startup chain itself begins in onResume.
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        this.sp = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);

        loginResponseTextView = (TextView) findViewById(R.id.loginResponseTV);
        resources = getResources();
        logoImageView = (ImageView) findViewById(R.id.iv);

        // Each database use opens its own handle and closes it if it was created, so a failure in
        // padTables does not leave it open.
        LocalDatabase db = null;
        try {
            db = new LocalDatabase(Login.this);
            db.padTables();
        } catch (Exception e) {
            logError(e);
        }
        if (db != null) db.close();

        // Initialize theme-based UI
        findViewById(R.id.llActivityBg).setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
        loginResponseTextView.setTextColor(ThemeManager.getInstance().getTextColor());

        deviceId = getDeviceId(Login.this);
        FirebaseCrashlytics.getInstance().setUserId(getDeviceId(Login.this));
        LocalDatabase database = null;
        try {
            database = new LocalDatabase(Login.this);
            database.updateRow("MMInfo", 10, LocalDatabase.infoColumns, new String[]{deviceId});
        } catch (Exception e) {
            logError(e);
        }

        if (database != null) database.close();
        DefaultApplication.symbolTable = getServerList();
    }

    /**
     * Builds dialogs by id. 76 is the non-cancelable progress dialog whose neutral button finishes
     * the activity, 83 is the no-network dialog whose button retries the check, and 84 and 85 are
     * messaging error dialogs.
     */
    @Override public Dialog onCreateDialog(int id) {
        Dialog result = null;
        switch (id) {
            case 76:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(TradeActivity.texts[60][languageIndex] + "...             ");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, translations[16][languageIndex], new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                Drawable d = getResources().getDrawable(ThemeManager.getInstance().getDefaultLogo());
                progressDialog.setIcon(d);
                result = progressDialog;
                break;
            case 83:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
                builder2.setTitle(translations[49][languageIndex]);
                builder2.setMessage(translations[48][languageIndex])
                    .setCancelable(false)
                    .setPositiveButton(translations[18][languageIndex], new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                performNetworkCheck();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                AlertDialog dialog = builder2.create();
                dialog.setCancelable(false);
                result = dialog;
                break;
            case 84:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(translations[81][languageIndex]);
                builder.setMessage(translations[113][languageIndex])
                    .setCancelable(false)
                    .setPositiveButton(translations[109][languageIndex], new DialogInterface.OnClickListener() {
                        @Override public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                                showDialogIfActive(Login.this, 76);
                            } catch (Exception e) {
                                logError(e);
                            }
                        }
                    });

                // The negative button shows a notice and still continues into the service step, so
                // the error does not block startup; dialog 85 offers only this path.
                builder.setNegativeButton(translations[16][languageIndex], new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        try {
                            Toast.makeText(Login.this, translations[114][languageIndex], Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                            showDialogIfActive(Login.this, 76);
                            initDataService();
                        } catch (Exception e) {
                            logError(e);
                        }
                    }
                });
                result = builder.create();
                break;
            case 85:
                AlertDialog.Builder builderHms = new AlertDialog.Builder(this);
                builderHms.setTitle(translations[81][languageIndex]);
                builderHms.setMessage(translations[113][languageIndex]);
                builderHms.setNegativeButton(translations[16][languageIndex], new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        try {
                            Toast.makeText(Login.this, translations[114][languageIndex], Toast.LENGTH_LONG).show();
                            dialog.dismiss();
                            showDialogIfActive(Login.this, 76);
                            initDataService();
                        } catch (Exception e) {
                            logError(e);
                        }
                    }
                });
                result = builderHms.create();
                break;
            default:
                result = super.onCreateDialog(id);
        }
        return result;
    }

    /**
     * Adds one item, id 1008, which onOptionsItemSelected maps to the Settings screen.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 1008, 1, translations[19][languageIndex]);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int id = item.getItemId();

        switch (id) {
            case 1008:
                Intent intent = new Intent(this, Settings.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each dismissDialog call is wrapped separately because Android throws for an id that was
     * never shown, and one failure must not stop the others. The service listener is removed so
     * callbacks no longer reach the paused activity.
     */
    @Override public void onPause() {
        super.onPause();

        try {
            dismissDialog(76);
        } catch (Exception e) {
        }
        try {
            dismissDialog(55);
        } catch (Exception e) {
        }
        try {
            dismissDialog(54);
        } catch (Exception e) {
        }
        try {
            dismissDialog(57);
        } catch (Exception e) {
        }
        try {
            if (dataService != null) DataService.clearListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            dismissDialog(52);
        } catch (Exception e) {
        }
        try {
            dismissDialog(53);
        } catch (Exception e) {
        }
    }

    /**
     * Runs each time a managed dialog is shown again. It refreshes texts for the current language
     * and rebinds handlers, since onCreateDialog builds each dialog only once.
     */
    @Override protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 76:
                ((ProgressDialog) dialog).setMessage(TradeActivity.texts[60][languageIndex] + "...             ");
                break;
            // Keeps the existing positive button text but replaces its handler so it dismisses the
            // dialog and calls onPostPinValidation.
            case 55:
                AlertDialog alertDialog = (AlertDialog) dialog;
                CharSequence str = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).getText();
                float size = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).getTextSize();
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, str, new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onPostPinValidation();
                    }
                });
                break;
            // The translated message set at creation is replaced by a fixed English text for both
            // error dialogs.
            case 84:
            case 85:
                ((AlertDialog) dialog).setMessage("Google Cloud Messaging Error");
                break;
            // Optional update: the cancel button dismisses the dialog, clears isUpdateAccepted and
            // calls onPostPinValidation.
            case 52:
                ((VersionUpdateDialog) dialog).setMandatory(false);
                dialog.setCancelable(false);
                dialog.setTitle(translations[23][languageIndex]);
                TextView tv = (TextView) dialog.findViewById(R.id.msgTv);
                tv.setText(translations[24][languageIndex]);
                Button btn = (Button) dialog.findViewById(R.id.cancelBtn);
                btn.setText(translations[16][languageIndex]);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        dialog.dismiss();
                        isUpdateAccepted = false;
                        onPostPinValidation();
                    }
                });
                break;
            // Mandatory update: only the texts and mode are set here; the cancel button's handler
            // is not replaced.
            case 53:
                dialog.setTitle(translations[23][languageIndex]);
                TextView tvMandatory = (TextView) dialog.findViewById(R.id.msgTv);
                tvMandatory.setText(translations[25][languageIndex]);
                Button btnMandatory = (Button) dialog.findViewById(R.id.cancelBtn);
                btnMandatory.setText(translations[27][languageIndex]);
                ((VersionUpdateDialog) dialog).setMandatory(true);
                dialog.setCancelable(false);
                break;
        }
    }

    /**
     * Sets the session timeout and theme logo, then starts the startup chain with the network
     * check unless a sub-activity result or the isReady flag says to skip it.
     */
    @Override public void onResume() {
        super.onResume();

        // Do not process resume if activity state changed from an Intent Result
        if (resultReceived) return;

        String strTimeout;
        LocalDatabase db = null;
        int intTimeout = 15;

        // Reads column 1 of MMInfo row 11 as the timeout in minutes; null or the marker "EMPITY"
        // keeps the default of 15.
        try {
            db = new LocalDatabase(Login.this);
            strTimeout = db.getRow("MMInfo", 11)[1];
            if (strTimeout != null && !strTimeout.equals("EMPITY")) {
                intTimeout = Integer.valueOf(strTimeout).intValue();
            }
        } catch (NumberFormatException e) {
            logError(e);
            if (db != null) db.close();
            intTimeout = 15;
        }
        if (db != null) db.close();
        // Values below 1 fall back to 15 minutes. The result is stored in milliseconds, for
        // example 15 * 60 * 1000 = 900000.
        intTimeout = intTimeout < 1 ? 15 : intTimeout;
        SessionManager.sessionTimeout = intTimeout * 60 * 1000;
        logDebug("Trader TimeOut: " + SessionManager.sessionTimeout);
        loginResponseTextView.setText("");
        logoImageView.setImageDrawable(getResources().getDrawable(ThemeManager.getInstance().getDefaultLogo()));
        // A set isReady flag cancels the network check for one resume and is cleared, so the next
        // resume runs it.
        if (isReady) {
            isReady = false;
            return;
        }


        performNetworkCheck();
    }

    /**
     * Called once a service started by initDataService binds; the binder gives the instance, and
     * the account request follows.
     */
    @Override public void onServiceConnected(ComponentName name, IBinder service) {
        DataService.LocalBinder binder = (DataService.LocalBinder) service;
        dataService = binder.getService();
        requestAccountInfo();
    }

    /**
     * Ignored while the activity is finishing, so a late bind does not send requests for a closing
     * screen.
     */
    @Override public void onServiceBound(DataService service) {
        if (!isFinishing()) {
            logDebug("incomingServiceIsReady");
            dataService = service;
            requestAccountInfo();
        }
    }

    /**
     * Dismisses the progress dialog on the UI thread, logging a failure if it is not showing.
     */
    @Override public void onTabSelected(int newTabId) {
        super.onTabSelected(newTabId);
        runOnUiThread(new Runnable() {
            @Override public void run() {
                try {
                    dismissDialog(76);
                } catch (Exception e) {
                    logError(e);
                }
            }
        });
    }

    /**
     * Marks the application initialized before starting PersonalPage with FLAG_ACTIVITY_CLEAR_TOP,
     * then finishes this screen so back does not return to it.
     */
    public void openPersonalPage() {
        Intent intent = new Intent(this, PersonalPage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        DefaultApplication.initialized = true;
        startActivity(intent);
        finish();
    }

}
