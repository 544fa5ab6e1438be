/*
 * Runs the trading login screen: it checks the three inputs, submits them through an
 * OrderSubmitTask, and on success chains a server date-time check and then a company-login request
 * before routing onward. Each network step reports back through a callback that stores accounts or
 * clears session data in SessionManager, LocalDatabase and BaseActivity's static session fields,
 * then hands control to finishLoginFlow. Routing depends on the account count: none closes the
 * screen, one opens the trading screen directly, and several open an account-selection activity
 * whose result is handled in onActivityResult. Numbered dialogs (68 progress, 66 error, 86, 88,
 * 71) are filled in onPrepareDialog at show time.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.instrument.Callback;
import app.instrument.ErrorMessages;
import app.network.task.OrderSubmitTask;
import app.trade.model.ServiceResult;
import app.trade.model.TradeSession;
import app.alrerio.common.ViopStrings;
import app.market.quote.Quote;
import session.SessionInfo;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.LocalDatabase;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;
import com.belmenex.android.globalMenkul.webtask.CompanyLoginTask;
import com.belmenex.android.globalMenkul.webtask.ResultCallback;
import com.belmenex.android.globalMenkul.webtask.ServerDateTimeTask;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class TradeLogin extends TradeActivity implements View.OnClickListener {

    private TextView tvHesapNo, tvUserName, tvPassword;
    private EditText etHesapNo, etUserName, etPassword;

    private Button btnLogin;
    private Button btnCancel;

    private OrderSubmitTask loginTask;

    private TextView pageTitle;
    private String error_text;

    /**
     * Runs when OrderSubmitTask completes. Result code 1 stores the returned accounts and moves on
     * to verifyServerSession; any other code shows dialog 66 with a text that ErrorMessages
     * derives from the result.
     */
    private Callback<Object, TradeSession> loginCallback = new Callback<Object, TradeSession>() {
        @Override
        public void invoke(ServiceResult serviceResult, Object response, TradeSession[] sessions) {
            try {
                // The progress dialog may not be showing, and dismissDialog throws in that case,
                // so the exception is swallowed.
                dismissDialog(68);
            } catch (Exception e) {
            }
            if (serviceResult.getResultCode() == 1) {
                // Clears the accounts first, then stores the new array, so a previous login's
                // accounts are replaced.
                SessionManager.getInstance().setAccounts(null);
                SessionManager.getInstance().setAccounts(sessions);
                SessionManager.getInstance().setLoggedIn(true);
                SessionManager.getInstance().loadSymbols(TradeLogin.this);
                // Shows the progress dialog again so it stays up during the follow-up server
                // calls.
                showDialogIfActive(TradeLogin.this, 68);
                verifyServerSession();
            } else {
                message = ErrorMessages.fromResult(serviceResult);
                showDialogIfActive(TradeLogin.this, 66);
            }
        }
    };

    /**
     * Sets the three labels from ViopStrings.loginLabels, taking the column for the current
     * languageIndex, and picks how each field displays its text.
     */
    private void applyLabelsAndInputModes() {
        String[][] labels = ViopStrings.loginLabels;
        tvHesapNo.setText(labels[0][BaseActivity.languageIndex]);
        tvUserName.setText(labels[1][BaseActivity.languageIndex]);
        tvPassword.setText(labels[2][BaseActivity.languageIndex]);

        etHesapNo.setTransformationMethod(new SingleLineTransformationMethod());
        // User name and password are both drawn masked. The account number stays on a single line
        // and is shown in plain text.
        etUserName.setTransformationMethod(new PasswordTransformationMethod());
        etPassword.setTransformationMethod(new PasswordTransformationMethod());
    }

    /**
     * Applies the background colour, label and input colours, and text sizes from the theme. It
     * runs on every resume, so theme changes show up when the screen returns.
     */
    private void applyThemeStyle(ThemeManager theme) {
        ((LinearLayout) findViewById(R.id.llActivityBg)).setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
        tvHesapNo.setTextColor(theme.getTextColor());
        tvUserName.setTextColor(theme.getTextColor());
        tvPassword.setTextColor(theme.getTextColor());

        tvHesapNo.setTextSize(theme.getLabelTextSize(this));
        tvUserName.setTextSize(theme.getLabelTextSize(this));
        tvPassword.setTextSize(theme.getLabelTextSize(this));
        etHesapNo.setTextSize(theme.getInputTextSize(this));
        etUserName.setTextSize(theme.getInputTextSize(this));
        etPassword.setTextSize(theme.getInputTextSize(this));
    }

    /**
     * Second step after a successful login. Result code 1 moves on to sendAccountRequest, code 2
     * wipes the stored session, and any other code goes straight to finishLoginFlow. Only code 1
     * continues the request chain.
     */
    private void verifyServerSession() {
        new ServerDateTimeTask(new ResultCallback<ServiceResult>() {
            @Override
            public void onResult(String name, ServiceResult response) {
                if (response.getResultCode() == 1) {
                    sendAccountRequest();
                } else if (response.getResultCode() == 2) {
                    // Session is no longer valid: clear the stored session rows
                    LocalDatabase ld = new LocalDatabase(TradeLogin.this);
                    try {
                        // Rows 14 and 15 of MMInfo hold the sessionKey and sessionSecret that
                        // saveSessionInfo writes. Clearing both, together with the static reset
                        // below, keeps the database and memory consistent.
                        ld.clearRow("MMInfo", 14, LocalDatabase.infoColumns);
                        ld.clearRow("MMInfo", 15, LocalDatabase.infoColumns);
                    } catch (Exception e) {
                    }
                    ld.close();
                    BaseActivity.sessionKey = "0";
                    BaseActivity.sessionSecret = "";
                    finishLoginFlow();
                } else {
                    finishLoginFlow();
                }
            }
        }).execute(new String[0]);
    }

    /**
     * Chooses where to go next from the stored accounts. Null or empty closes the screen. More
     * than one runs initTradeSession and then opens AccountSelectionActivity with request code 33.
     * Exactly one initialises the trade session, closes this screen and opens the pending launch
     * intent or TradeMain.
     */
    private void routeAfterLogin(TradeSession[] accounts) {
        if (accounts == null || accounts.length == 0) {
            finish();
        } else if (accounts.length > 1) {
            prepareAccountSelection();
            startActivityForResult(new Intent(this, AccountSelectionActivity.class), 33);
        } else {
            initTradeSession();
            finish();
            if (((DefaultApplication) getApplication()).launchIntent != null) {
                // The stored launch intent is used once and then cleared, so a later login falls
                // back to TradeMain.
                startActivity(((DefaultApplication) getApplication()).launchIntent);
                ((DefaultApplication) getApplication()).launchIntent = null;
            } else {
                Intent intent = new Intent(this, TradeMain.class);
                // CLEAR_TOP reuses an existing TradeMain instead of stacking a new one. The extra
                // value 1 under startAccountPortfolioExtraKey is passed to TradeMain.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(TradeMain.startAccountPortfolioExtraKey, 1);
                startActivity(intent);
            }
        }
    }

    /**
     * Must run after setContentView, because every findViewById here relies on the trade_login
     * layout. The ct and tickerView fields are inherited.
     */
    private void bindViews() {
        ct = (CustomTabView) findViewById(R.id.customTabView);
        tickerView = (TickerView) findViewById(R.id.tickerV);

        tvHesapNo = (TextView) findViewById(R.id.tvHesapNo);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvPassword = (TextView) findViewById(R.id.tvPassword);
        etHesapNo = (EditText) findViewById(R.id.etHesapNo);
        etUserName = (EditText) findViewById(R.id.etUserName);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        pageTitle = (TextView) findViewById(R.id.pageTitle);
        btnCancel = (Button) findViewById(R.id.btnCancel);
    }

    /**
     * Third step: sends only the account-number field to CompanyLoginTask. Code 1 saves the
     * current session key and secret, and code 2 clears them. Unlike verifyServerSession, every
     * outcome ends in finishLoginFlow.
     */
    private void sendAccountRequest() {
        new CompanyLoginTask(etHesapNo.getText().toString(), "", "", new ResultCallback<ServiceResult>() {
            @Override
            public void onResult(String name, ServiceResult response) {
                if (response.getResultCode() == 1) {
                    saveSessionInfo();
                } else if (response.getResultCode() == 2) {
                    LocalDatabase ld = new LocalDatabase(TradeLogin.this);
                    try {
                        ld.clearRow("MMInfo", 14, LocalDatabase.infoColumns);
                        ld.clearRow("MMInfo", 15, LocalDatabase.infoColumns);
                    } catch (Exception e) {
                    }
                    ld.close();
                    BaseActivity.sessionKey = "0";
                    BaseActivity.sessionSecret = "";
                }
                finishLoginFlow();
            }
        }).execute(new String[0]);
    }

    /**
     * Shared end point of the login chain. It resets and shows the progress dialog, stops
     * DataService, and defers routing to a Runnable on btnLogin's message queue. The Runnable
     * dismisses the dialog and then routes, so routing happens after the current callback has
     * returned.
     */
    private void finishLoginFlow() {
        try {
            dismissDialog(68);
        } catch (Exception e) {
        }
        showDialogIfActive(this, 68);
        try {
            // Failures while stopping the service are ignored so that routing still goes ahead.
            getApplication().stopService(new Intent(getApplicationContext(), DataService.class));
        } catch (Exception e) {
        }
        btnLogin.post(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissDialog(68);
                } catch (Exception e) {
                }
                routeAfterLogin(SessionManager.getInstance().getAccounts());
            }
        });
    }

    private void prepareAccountSelection() {
        initTradeSession();
    }

    /**
     * Writes the in-memory sessionKey and sessionSecret to MMInfo rows 14 and 15. Write errors are
     * swallowed, and the database is closed in either case.
     */
    private void saveSessionInfo() {
        LocalDatabase ld = new LocalDatabase(this);
        try {
            ld.updateRow("MMInfo", 14, LocalDatabase.infoColumns, new String[]{BaseActivity.sessionKey});
            ld.updateRow("MMInfo", 15, LocalDatabase.infoColumns, new String[]{BaseActivity.sessionSecret});
        } catch (Exception e) {
        }
        ld.close();
    }

    /**
     * Initialises SessionInfo from SessionManager's customer code, account code and session key.
     * The label of the selected account is passed as the account number, so a selected account
     * must already be set before this call.
     */
    private void initTradeSession() {
        String accountNo = SessionManager.getInstance().getSelectedAccount().getLabel();
        SessionInfo.getInstance().init(SessionManager.getInstance().getCustomerCode(), SessionManager.getInstance().getAccountCode(), SessionManager.getInstance().getSessionKey(), accountNo);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 33:
                finish();
                if (((DefaultApplication) getApplication()).launchIntent != null) {
                    startActivity(((DefaultApplication) getApplication()).launchIntent);
                    ((DefaultApplication) getApplication()).launchIntent = null;
                } else {
                    Intent intent = new Intent(this, TradeMain.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(TradeMain.startAccountPortfolioExtraKey, 1);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(btnLogin)) {
            String hesapNo = etHesapNo.getText().toString();
            String usn = etUserName.getText().toString();
            String pss = etPassword.getText().toString();
            // matches("") is true only for an empty string, so a field holding just spaces passes
            // this check. The values are trimmed only when they are handed to the task.
            if (hesapNo.matches("") || usn.matches("") || pss.matches("")) {
                Toast.makeText(this, getResources().getString(R.string.loginError), Toast.LENGTH_LONG).show();
            } else {
                // The progress dialog is shown before the task starts, so its neutral button can
                // cancel loginTask while the request runs.
                showDialogIfActive(this, 68);
                loginTask = new OrderSubmitTask(false, etHesapNo.getText().toString().trim(),
                        etUserName.getText().toString().trim(),
                        etPassword.getText().toString().trim(),
                        loginCallback);
                loginTask.execute(new String[0]);
            }
        } else if (view.equals(btnCancel)) {
            // Cancel closes this screen and calls goToTrade(false).
            finish();
            goToTrade(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trade_login);
        bindViews();
        btnLogin.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        ct.attach(this);
        tickerView.setItemCount(BaseActivity.lastStatus);
        ImageView tickerlefticon = (ImageView) findViewById(R.id.tickerlefticon);
        tickerlefticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                About.start(TradeLogin.this);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // Dialog 88 is a non-cancelable single-choice list holding the toString of each account.
        if (id == 88) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(texts[164][BaseActivity.languageIndex]);
            TradeSession[] acs = SessionManager.getInstance().getAccounts();
            String[] accountCodeList = new String[acs.length];
            // The first item is pre-checked. Only when the account array is also a Quote[] does
            // the last delayed quote's index replace it; for example, with delayed quotes at
            // positions 1 and 3, item 3 is checked.
            int checked = 0;
            builder.setCancelable(false);
            for (int i = 0; i < acs.length; i++) {
                accountCodeList[i] = acs[i].toString();
                if (acs instanceof Quote[]) {
                    Quote quote = (Quote) acs[i];
                    if (quote.isDelayed()) checked = i;
                }
            }
            builder.setSingleChoiceItems(accountCodeList, checked, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // The index is read from the list view's checked position, not from the item
                    // argument. That position is then used as an index into SessionManager's
                    // current account array.
                    int selectedIndex = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
                    TradeSession selected = SessionManager.getInstance().getAccounts()[selectedIndex];
                    SessionManager.getInstance().setSelectedAccount(selected);
                    prepareAccountSelection();
                }
            });
            AlertDialog alert = builder.create();
            return alert;
        } else {
            return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 68:
                final ProgressDialog pd = (ProgressDialog) dialog;
                pd.setMessage(BaseActivity.translations[71][BaseActivity.languageIndex] + "...");
                // Pressing the progress dialog's neutral button dismisses it and cancels loginTask
                // if it exists and is not yet cancelled.
                pd.getButton(ProgressDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pd.dismiss();
                        if (loginTask != null && !(loginTask.isCancelled())) {
                            loginTask.cancel(true);
                        }
                    }
                });
                pd.getButton(ProgressDialog.BUTTON_NEUTRAL).setText(translations[16][BaseActivity.languageIndex]);
                break;
            case 88:
                dialog.setTitle(texts[164][BaseActivity.languageIndex]);
                break;
            case 66:
                final AlertDialog error = (AlertDialog) dialog;
                // The message field is set in loginCallback before dialog 66 is shown.
                error.setMessage(message);
                error.getButton(Dialog.BUTTON_NEUTRAL).setText(translations[15][BaseActivity.languageIndex]);
                break;
            case 86:
                final AlertDialog warning = (AlertDialog) dialog;
                try {
                    // A non-blank error_text is wrapped in brackets and appended to the warning
                    // text; for example, "timeout" becomes "[timeout]". A null or blank value is
                    // replaced by an empty string, so nothing is appended.
                    if (error_text != null && error_text.trim().length() != 0) {
                        error_text = "["+error_text+"]";
                    } else {
                        error_text = "";
                    }
                } catch (Exception e) {
                }
                warning.setMessage(texts[92][BaseActivity.languageIndex] + error_text);
                Button btn = warning.getButton(AlertDialog.BUTTON_POSITIVE);
                btn.setText(translations[134][BaseActivity.languageIndex]);
                // The positive button shows the progress dialog before routing. The negative
                // button routes without it. Both continue with the accounts already held in
                // SessionManager.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissDialog(86);
                        showDialogIfActive(TradeLogin.this, 68);
                        routeAfterLogin(SessionManager.getInstance().getAccounts());
                    }
                });
                btn = warning.getButton(AlertDialog.BUTTON_NEGATIVE);
                btn.setText(translations[135][BaseActivity.languageIndex]);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            dismissDialog(86);
                        } catch (Exception e) {
                            logError(e);
                        }

                        routeAfterLogin(SessionManager.getInstance().getAccounts());
                    }
                });
                break;
            case 71:
                final AlertDialog news = (AlertDialog) dialog;
                // After the news dialog is dismissed, focus moves to the password field so the
                // user can type it straight away.
                news.setMessage(newsMessage);
                news.setButton(AlertDialog.BUTTON_NEUTRAL, translations[15][BaseActivity.languageIndex], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            logError(e);
                        }
                        etPassword.requestFocus();
                    }
                });
                break;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        pageTitle.setText(texts[162][BaseActivity.languageIndex].toUpperCase(getCurrentLocale()));
        btnLogin.setText(translations[145][BaseActivity.languageIndex]);
        btnCancel.setText(texts[26][BaseActivity.languageIndex]);

        applyLabelsAndInputModes();
        applyThemeStyle(ThemeManager.getInstance());
    }

}
