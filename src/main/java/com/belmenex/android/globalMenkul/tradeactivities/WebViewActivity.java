/*
 * Shows a web page or document in a WebView, taking the title, address and source type from intent
 * extras stored under the three key constants. Source type 2 wraps the address in the Google Docs
 * viewer URL, and any other type loads the address directly. Progress dialog 68 is shown while
 * loading and dismissed from onPageFinished. The redirecting flag, shared by the two WebViewClient
 * callbacks, sends every link navigation back to the original source and keeps the dialog up
 * through that reload.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class WebViewActivity extends TradeActivity {


    /**
     * Intent extra keys; callers put the title, address and source type under these names.
     */
    public static String PAGE_TITLE_EXTRA = "TAG_PAGE_TITLE";
    public static String SOURCE_ADDRESS_EXTRA = "TAG_SOURCE_ADRESS";
    public static String SOURCE_TYPE_EXTRA = "TAG_SOURCE_TYPE";


    private TextView titleView;
    private WebView webView;
    /**
     * True from the moment a link is redirected until the next onPageFinished; while set, further
     * link loads are not intercepted and that page finish does not dismiss the dialog.
     */
    boolean redirecting;


    private void bindViews() {
        ct = (CustomTabView) findViewById(R.id.customTabView);
        tickerView = (TickerView) findViewById(R.id.tickerV);
        titleView = (TextView) findViewById(R.id.pageTitle);
        webView = (WebView) findViewById(R.id.webView);
    }

    private void loadSource(final int sourceType, final String sourceAddress) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Example: type 2 with a document address loads the viewer page, with the address appended
        // as its url parameter.
        if (sourceType == 2) {
            webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + sourceAddress);
        } else {
            webView.loadUrl(sourceAddress);
        }
        // Dialog 68 is raised right after the load starts; the client's onPageFinished below takes
        // it down.
        showDialogIfActive(this, 68);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // A finish seen while redirecting only clears the flag, so the dialog stays up
                // until a later page finish.
                if (redirecting == true) {
                    redirecting = false;
                } else {
                    try {
                        dismissDialog(68);
                    } catch (Exception e) {
                        // the progress dialog may not be showing
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (redirecting == true) {
                    return false;
                }
                // Shows the progress dialog again for the reload, posted through runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        showDialogIfActive(WebViewActivity.this, 68);
                    }
                });
                redirecting = true;
                // navigation always goes back to the original source
                if (sourceType == 2) {
                    view.loadUrl("https://docs.google.com/gview?embedded=true&url=" + sourceAddress);
                } else {
                    view.loadUrl(sourceAddress);
                }


                // Returning false leaves the clicked address to the WebView's default handling, as
                // in the redirecting branch above.
                return false;
            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_viewer_main);

        bindViews();

        ct.attach(this);

        tickerView.setItemCount(lastStatus);
        ImageView lefticon = (ImageView) findViewById(R.id.tickerlefticon);
        lefticon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                About.start(WebViewActivity.this);
            }
        });
        findViewById(R.id.llMain).setBackgroundColor(ThemeManager.getInstance().getBackgroundColor());
        String title = getIntent().getStringExtra(PAGE_TITLE_EXTRA);
        String sourceAddress = getIntent().getStringExtra(SOURCE_ADDRESS_EXTRA);
        // The source type defaults to 1 when the extra is missing, which loads the address
        // directly.
        final int sourceType = getIntent().getIntExtra(SOURCE_TYPE_EXTRA, 1);

        // Without a title extra the layout's own title text is kept.
        if (title != null) {
            titleView.setText(title);
        }

        loadSource(sourceType, sourceAddress);

    }

    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            // Reset on each showing so the loading message and button label follow languageIndex.
            case 68:
                final ProgressDialog progressDialog = (ProgressDialog) dialog;
                progressDialog.setMessage(translations[71][languageIndex] + "...");
                // The neutral button dismisses only the dialog; nothing here stops the WebView
                // load.
                Button negativeButton = progressDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.dismiss();
                    }
                });
                negativeButton.setText(translations[16][languageIndex]);
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Unlike the trade menu screen, a logged-out user here is only finished, with no redirect
        // to TradeLogin.
        if (!SessionManager.getInstance().isLoggedIn()) {
            finish();
        }
    }
}
