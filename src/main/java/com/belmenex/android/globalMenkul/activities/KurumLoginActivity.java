/*
 * Runs a login screen: the typed account number, user name and password go to an OrderSubmitTask,
 * and on success a chain of callbacks fetches server time, runs a company login, saves or resets
 * the inherited session key and secret, stops DataService and then settles the account choice.
 * Accounts wait between steps in the SessionManager singleton, and the key and secret are mirrored
 * in MMInfo rows 14 and 15 of LocalDatabase. Dialog 76 is the shared progress dialog, and dialog
 * 88 is the chooser shown when several accounts return. Result 36 reports a chosen account and 35
 * the delayed option.
 */
package com.belmenex.android.globalMenkul.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.instrument.Callback;
import app.instrument.ErrorMessages;
import app.network.task.OrderSubmitTask;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;
import app.alrerio.common.ViopStrings;
import session.SessionInfo;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.config.AppConfig;
import com.belmenex.android.globalMenkul.model.OrderPreferences;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;
import com.belmenex.android.globalMenkul.webtask.CompanyLoginTask;
import com.belmenex.android.globalMenkul.webtask.ResultCallback;
import com.belmenex.android.globalMenkul.webtask.ServerDateTimeTask;

public class KurumLoginActivity extends BaseActivity {
    private TextView pageTitle, accountNumberLabel, userNameLabel, passwordLabel, messageLabel0, messageLabel1;
    private EditText accountNumberInput, userNameInput, passwordInput;
    private Button loginButton, delayedButton;
    /**
     * Kept as a field so onPause and the progress dialog's neutral button can cancel a login in
     * flight; each login tap replaces it.
     */
    private OrderSubmitTask loginTask;


    /**
     * Shared by both buttons and dispatched by which view was clicked; any other view does
     * nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v.equals(loginButton)) {
                String hesapNo = accountNumberInput.getText().toString();
                String username = userNameInput.getText().toString();
                String password = passwordInput.getText().toString();

                // matches("") is true only for an empty string, and it runs on the untrimmed text
                // while the task gets trimmed values, so a field holding only spaces passes here
                // and reaches the task as an empty string.
                if (hesapNo.matches("") || username.matches("") || password.matches("")) {
                    Toast.makeText(KurumLoginActivity.this, getResources().getString(R.string.loginError),
                            Toast.LENGTH_LONG).show();
                    return;
                }


                loginTask = new OrderSubmitTask(false, accountNumberInput.getText().toString().trim(), userNameInput
                        .getText().toString().trim(), passwordInput.getText().toString().trim(),
                        new Callback<Object, TradeSession>() {
                            @Override
                            public void invoke(ServiceResult result, Object object, TradeSession[] res) {
                                // dismissDialog throws if dialog 76 was never shown by this
                                // activity, so that failure is swallowed.
                                try {
                                    dismissDialog(76);
                                } catch (Exception e) {
                                }
                                if (result.getResultCode() == 1) {
                                    // The progress dialog is reopened at once because the flow
                                    // goes on through further network tasks; the runnable posted
                                    // in stopServiceAndFinish closes it.
                                    showDialogIfActive(KurumLoginActivity.this, 76);
                                    // Accounts are cleared before the logged-in flag is raised and
                                    // then replaced by the returned array, which may be null or
                                    // empty; handleAccounts later finishes without a choice in
                                    // that case.
                                    SessionManager.getInstance().setAccounts(null);
                                    SessionManager.getInstance().setLoggedIn(true);
                                    SessionManager.getInstance().setAccounts(res);
                                    startLoginFlow();

                                } else {
                                    // The inherited indent field gets the error text before dialog
                                    // 78 is shown.
                                    indent = ErrorMessages.getErrorMessage(result);
                                    showDialogIfActive(KurumLoginActivity.this, 78);
                                }
                            }
                        });
                // Shown before execute, so the dialog is up before the callback tries to dismiss
                // it.
                showDialogIfActive(KurumLoginActivity.this, 76);
                loginTask.execute();


            } else if (v.equals(delayedButton)) {
                // Clears the two rows that saveLoginInfo writes, resets the in-memory key to "0"
                // and the secret to empty, and closes with result 35.
                LocalDatabase instance = new LocalDatabase(KurumLoginActivity.this);
                try {
                    instance.clearRow("MMInfo", 14, LocalDatabase.infoColumns);
                    instance.clearRow("MMInfo", 15, LocalDatabase.infoColumns);
                } catch (Exception e) {
                    logError(e);
                }
                instance.close();
                sessionKey = "0";
                sessionSecret = "";
                setResult(35);
                finish();
            }

        }
    };

    /**
     * Ends the flow with the accounts left in SessionManager: none finishes without setting a
     * result here, more than one opens chooser 88, and exactly one sends session info and returns
     * 36. With one account, sendSessionInfo reads SessionManager's selected account, which this
     * activity does not set itself.
     */
    private void handleAccounts(TradeSession[] res) {
        if (res == null || res.length == 0) {
            finish();
        } else {
            if (res.length > 1) {
                showDialogIfActive(this, 88);
            } else {
                sendSessionInfo();
                setResult(36);
                finish();
            }
        }
    }

    /**
     * Must run before the listeners and applyTheme, which dereference these fields.
     */
    private void bindViews() {
        pageTitle = (TextView) findViewById(R.id.pageTitle);
        accountNumberLabel = (TextView) findViewById(R.id.tvHesapNo);
        userNameLabel = (TextView) findViewById(R.id.tvUserName);
        passwordLabel = (TextView) findViewById(R.id.tvPassword);

        accountNumberInput = (EditText) findViewById(R.id.etHesapNo);
        userNameInput = (EditText) findViewById(R.id.etUserName);
        passwordInput = (EditText) findViewById(R.id.etPassword);

        loginButton = (Button) findViewById(R.id.btnLogin);
        delayedButton = (Button) findViewById(R.id.btnDelayed);

        messageLabel0 = (TextView) findViewById(R.id.tvMsg0);
        messageLabel1 = (TextView) findViewById(R.id.tvMsg1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_kurum_login);
        bindViews();
        delayedButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);

        // Relies on bindViews having filled the label and input fields.
        applyTheme(ThemeManager.getInstance());
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // The framework builds this dialog once and caches it, so its items reflect the accounts
        // present at first display; onPrepareDialog refreshes only the title.
        if (id == 88) {
            AlertDialog.Builder b = new AlertDialog.Builder(this);
            b.setTitle(translations[154][languageIndex]);
            TradeSession[] accs = SessionManager.getInstance().getAccounts();
            String[] items = new String[accs.length];
            // Not cancelable, so the only way out is to pick an account.
            b.setCancelable(false);
            for (int i = 0; i < accs.length; i++) {
                TradeSession curAcc = accs[i];
                items[i] = curAcc.getAccountNo() + " - " + curAcc.toString();
            }
            // Row 0 starts checked, but nothing is selected until a row is tapped.
            b.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AlertDialog dialog1 = (AlertDialog) dialog;
                    ListView listView = dialog1.getListView();
                    // The checked position indexes the current SessionManager array; tapping the
                    // third row gives 2 and selects accounts[2].
                    int selItem = listView.getCheckedItemPosition();
                    TradeSession selAcc = SessionManager.getInstance().getAccounts()[selItem];
                    SessionManager.getInstance().setSelectedAccount(selAcc);
                    sendSessionInfo();
                    setResult(36);
                    finish();
                }
            });

            View showAllLayout = LayoutInflater.from(getBaseContext()).inflate(
                    R.layout.trade_row_item_1tv_1iv, null, false);
            showAllLayout.setVisibility(View.VISIBLE);
            showAllLayout.setBackgroundColor(Color.WHITE);

            final ImageView imageView = (ImageView) showAllLayout.findViewById(R.id.ivLeft);
            // The extra row toggles the show-all-accounts preference; its label always uses
            // language column 0, whatever languageIndex is.
            final OrderPreferences preferences = new OrderPreferences(this);
            ((TextView) showAllLayout.findViewById(R.id.tvLeft)).setText(translations[155][0]);
            ((TextView) showAllLayout.findViewById(R.id.tvLeft)).setTextColor(Color.BLACK);
            ((TextView) showAllLayout.findViewById(R.id.tvLeft)).setTextSize(12);

            if (preferences.isShowAllAccounts()) {
                imageView.setImageResource(android.R.drawable.checkbox_on_background);
            } else {
                imageView.setImageResource(android.R.drawable.checkbox_off_background);
            }

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is set from the negated value before the flip, so a false
                    // preference shows the checked box, becomes true and is saved.
                    if (!preferences.isShowAllAccounts()) {
                        imageView.setImageResource(android.R.drawable.checkbox_on_background);
                    } else {
                        imageView.setImageResource(android.R.drawable.checkbox_off_background);
                    }
                    preferences.setShowAll(!preferences.isShowAllAccounts());
                    preferences.saveShowAll(KurumLoginActivity.this);

                }
            };

            imageView.setOnClickListener(listener);
            showAllLayout.setOnClickListener(listener);
            b.setView(showAllLayout);
            return b.create();
        }

        return super.onCreateDialog(id);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Leaving the screen cancels a running login task and detaches this activity from
            // DataService listeners; exceptions are only logged.
            if (loginTask != null)
                loginTask.cancel(true);
            DataService.clearListener(this);
        } catch (Exception e) {
            logError(e);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 76) {

            // The cast requires dialog 76 to be a ProgressDialog that has a neutral button.
            final ProgressDialog progressDialog = (ProgressDialog) dialog;
            progressDialog.setMessage(BaseActivity.translations[71][BaseActivity.languageIndex] + "...");
            // A listener set directly on the button replaces the dialog's own click handling,
            // including its automatic dismissal, so this handler dismisses explicitly before
            // cancelling the login task.
            progressDialog.getButton(Dialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressDialog.dismiss();
                    try {
                        if (loginTask != null)
                            loginTask.cancel(true);
                    } catch (Exception e) {
                        logError(e);
                    }

                }
            });
            progressDialog.getButton(Dialog.BUTTON_NEUTRAL).setText(translations[16][languageIndex]);
        } else if (id == 88) {
            // Called on every show, so the title follows the current languageIndex.
            dialog.setTitle(translations[154][languageIndex]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Keeps the soft keyboard hidden whenever the screen returns to the foreground.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            logError(e);
        }
        // Reapplied on each resume, so a language changed while the screen was paused shows on
        // return.
        applyLocalizedTexts();
    }

    /**
     * Third network step: a company login with only the trimmed account number and two empty
     * strings. Code 1 stores the current key and secret, code 2 resets them in memory but leaves
     * the stored rows, and every result then reaches stopServiceAndFinish.
     */
    private void loadAccountInfo() {
        ResultCallback<ServiceResult> callback = new ResultCallback<ServiceResult>() {

            @Override
            public void onResult(String id, ServiceResult res) {
                if (res.getResultCode() == 1) {
                    saveLoginInfo();
                } else if (res.getResultCode() == 2) {
                    sessionKey = "0";
                    sessionSecret = "";
                }

                // Request 60 is queued only when the service is connected. The service is stopped
                // right after in either case.
                if (dataService != null && dataService.connected) {
                    dataService.enqueueRequest(60, new String[] { AppConfig
                            .getInstance().getBrokerCode() }, true);
                }

                stopServiceAndFinish();

            }

        };

        new CompanyLoginTask(accountNumberInput.getText().toString().trim(), "", "", callback).execute();

    }

    /**
     * Shows progress, stops DataService, then posts to the title view's queue so the dismissal and
     * account handling run on the UI thread after the current work.
     */
    private void stopServiceAndFinish() {
        showDialogIfActive(this, 76);
        try {
            getApplication().stopService(new Intent(getApplicationContext(), DataService.class));
        } catch (Exception e) {
        }

        pageTitle.post(new Runnable() {

            @Override
            public void run() {
                try {
                    dismissDialog(76);
                } catch (Exception e) {
                }
                // Reads the accounts stored by the order-submit callback.
                handleAccounts(SessionManager.getInstance().getAccounts());
            }
        });
    }

    /**
     * Any exception silently skips the remaining assignments.
     */
    private void applyLocalizedTexts() {
        try {
            pageTitle.setText(translations[133][languageIndex].toUpperCase(BaseActivity.getCurrentLocale()));
            loginButton.setText(translations[145][languageIndex]);
            delayedButton.setText(translations[132][languageIndex]);
            messageLabel0.setText(translations[131][languageIndex]);
            messageLabel1.setText(translations[130][languageIndex]);
            accountNumberLabel.setText(ViopStrings.loginLabels[0][languageIndex]);
            userNameLabel.setText(ViopStrings.loginLabels[1][languageIndex]);
            passwordLabel.setText(ViopStrings.loginLabels[2][languageIndex]);

            accountNumberInput.setTransformationMethod(new SingleLineTransformationMethod());
            // The user name is masked like the password, while the account number stays visible on
            // one line.
            userNameInput.setTransformationMethod(new PasswordTransformationMethod());
            passwordInput.setTransformationMethod(new PasswordTransformationMethod());
        } catch (Exception e) {
        }
    }

    /**
     * Writes sessionKey into MMInfo row 14 and sessionSecret into row 15, the rows that the
     * delayed button and the code-2 path of startLoginFlow clear; write failures are ignored and
     * the database is closed afterward.
     */
    private void saveLoginInfo() {
        LocalDatabase instance = new LocalDatabase(KurumLoginActivity.this);
        try {
            instance.updateRow("MMInfo", 14, LocalDatabase.infoColumns,
                    new String[] { sessionKey });
            instance.updateRow("MMInfo", 15, LocalDatabase.infoColumns,
                    new String[] { sessionSecret });
        } catch (Exception e) {
        }
        instance.close();
    }

    /**
     * Fills the SessionInfo singleton with the customer code, account code and session key from
     * SessionManager plus the selected account's label; a selected account must exist because
     * getLabel is called on it directly.
     */
    private void sendSessionInfo() {
        TradeSession selAcc = SessionManager.getInstance().getSelectedAccount();
        String info = selAcc.getLabel();
        SessionInfo.getInstance().init(SessionManager.getInstance().getCustomerCode(),
                SessionManager.getInstance().getAccountCode(), SessionManager.getInstance().getSessionKey(), info);
    }

    /**
     * The background colour comes from the ThemeManager singleton and the rest from the argument;
     * onCreate passes that same singleton, so both match.
     */
    private void applyTheme(ThemeManager theme) {
        LinearLayout llActivityBg = (LinearLayout) findViewById(R.id.llActivityBg);

        llActivityBg.setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());

        accountNumberLabel.setTextColor(theme.getTextColor());
        userNameLabel.setTextColor(theme.getTextColor());
        passwordLabel.setTextColor(theme.getTextColor());
        accountNumberLabel.setTextSize(theme.getLargeTextSize(this));
        userNameLabel.setTextSize(theme.getLargeTextSize(this));
        passwordLabel.setTextSize(theme.getLargeTextSize(this));
        accountNumberInput.setTextSize(theme.getSmallTextSize(this));
        userNameInput.setTextSize(theme.getSmallTextSize(this));
        passwordInput.setTextSize(theme.getSmallTextSize(this));
        messageLabel0.setTextColor(theme.getTextColor());
        messageLabel1.setTextColor(theme.getTextColor());

    }

    /**
     * Second network step, run after a successful order-submit login: fetch server time. Code 1
     * goes on to loadAccountInfo, code 2 wipes the stored and in-memory key and secret before
     * finishing, and any other code finishes and keeps the stored values.
     */
    private void startLoginFlow() {
        ResultCallback<ServiceResult> callback = new ResultCallback<ServiceResult>() {
            @Override
            public void onResult(String id, ServiceResult res) {
                if (res.getResultCode() == 1) {

                    loadAccountInfo();
                } else if (res.getResultCode() == 2) {
                    LocalDatabase instance = new LocalDatabase(KurumLoginActivity.this);
                    try {
                        instance.clearRow("MMInfo", 14, LocalDatabase.infoColumns);
                        instance.clearRow("MMInfo", 15, LocalDatabase.infoColumns);
                    } catch (Exception e) {
                    }
                    instance.close();
                    sessionKey = "0";
                    sessionSecret = "";
                    // Even after the wipe the flow still ends through handleAccounts, so accounts
                    // returned by the first login can still be chosen.
                    stopServiceAndFinish();
                } else {
                    stopServiceAndFinish();
                }

            }
        };

        new ServerDateTimeTask(callback).execute();
    }

}
