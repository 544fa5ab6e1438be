/*
 * Shows strategy reports grouped by category as an accordion with at most one section open, and
 * opens a chosen report in WebViewActivity. onResume sends a logged-out user to TradeLogin.
 * Otherwise it binds views, sets the title and calls loadReports, which shows progress dialog 68
 * and runs a StrategyReportsTask. The task's callback dismisses the dialog, rebuilds the accordion
 * from the category-to-reports TreeMap, and flattens the reports into the list that findReport
 * searches by name. The open section, its header button and its arrow are kept in shared fields,
 * so each header's click handler can collapse whichever section was open before.
 */
package com.belmenex.android.globalMenkul.tradeactivities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.belmenex.android.globalMenkul.DataService;
import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.activities.About;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.model.SessionManager;
import com.belmenex.android.globalMenkul.model.StrategyReport;
import com.belmenex.android.globalMenkul.webtask.ResultCallback;
import com.belmenex.android.globalMenkul.webtask.StrategyReportsTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeMap;

import belmenex.main.View.CustomTabView;
import belmenex.main.View.TickerView;

public class GlobalReportsActivity extends TradeActivity implements View.OnClickListener {

    Button titleButton;
    ScrollView accordionScroll;
    StrategyReportsTask loadTask;
    ArrayList<StrategyReport> reports;
    /**
     * One report container per category, in the order buildAccordion creates them.
     */
    ArrayList<LinearLayout> sectionLayouts;

    /**
     * Accordion state: the expanded container, its header button and its arrow. All three are null
     * when nothing has been opened, and they are reset whenever the accordion is rebuilt.
     */
    public LinearLayout openSection = null;
    public Button openButton = null;
    public ImageView openArrow = null;
    /**
     * A report's getUrl() value is appended to this prefix to form the address opened in the web
     * view.
     */
    String fileUrlBase = "https://reports.brokerage.example/GetFile.aspx?ID=";

    private void initViews() {
        titleButton = (Button) findViewById(R.id.btnReportsPageTitle);
        titleButton.setOnClickListener(this);
        accordionScroll = (ScrollView) findViewById(R.id.svAccordion);

    }

    @Override
    public void onClick(View view) {
        // Tapping the page title reruns loadReports, which shows the progress dialog again.
        if (view.equals(titleButton))
            loadReports();
    }

    private void buildAccordion(LinearLayout sectionsRoot, TreeMap<String, ArrayList<StrategyReport>> reportsTree) {
        // A null or empty tree leaves the previously built accordion on screen untouched.
        if (reportsTree != null && reportsTree.size() != 0) {
            openSection = null;
            openButton = null;
            openArrow = null;
            sectionLayouts = new ArrayList<LinearLayout>();
            // Old content must be removed first, because a ScrollView holds only a single direct
            // child.
            accordionScroll.removeAllViews();
            LayoutParams mainRootParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            LinearLayout mainRoot = new LinearLayout(GlobalReportsActivity.this);
            mainRoot.setOrientation(LinearLayout.VERTICAL);
            mainRoot.setLayoutParams(mainRootParams);
            mainRoot.setBackgroundColor(Color.WHITE);
            // TreeMap keys iterate in ascending sorted order, so categories appear sorted by title
            // rather than in arrival order.
            Set<String> keys = reportsTree.keySet();
            Iterator<String> keyIterator = keys.iterator();
            while (keyIterator.hasNext()) {
                LinearLayout root = new LinearLayout(GlobalReportsActivity.this);
                root.setOrientation(LinearLayout.VERTICAL);
                // This one params object is set on mainRoot and on every section root. It gives
                // each a 12 dp side margin and a 6 dp top and bottom margin.
                mainRootParams.setMargins(NetworkUtils.dpToPixels(
                        GlobalReportsActivity.this, 12), NetworkUtils.dpToPixels(
                        GlobalReportsActivity.this, 6), NetworkUtils
                        .dpToPixels(GlobalReportsActivity.this, 12),
                        NetworkUtils.dpToPixels(GlobalReportsActivity.this, 6));
                root.setLayoutParams(mainRootParams);
                root.setBackgroundColor(Color.WHITE);
                String sectionTitle = keyIterator.next();
                final LinearLayout sectionRoot = new LinearLayout(GlobalReportsActivity.this);
                sectionRoot.setOrientation(LinearLayout.VERTICAL);
                sectionRoot.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                LayoutInflater sectionInflater = getLayoutInflater();
                RelativeLayout subArea = (RelativeLayout) sectionInflater.inflate(
                        R.layout.layout_accordion_sub_area, null);
                final Button sectionTitleButton = (Button) subArea
                        .findViewById(R.id.btnAccordionToggleArrow);
                // The tag string records the header's state, and the click handler below reads it
                // to choose between collapsing and expanding.
                sectionTitleButton.setTag("collapsed");
                sectionTitleButton.setText(sectionTitle);
                final ImageView arrow = (ImageView) subArea.findViewById(R.id.ivAccordionToggleArrow);
                sectionTitleButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        // Tapping the open header hides its container and turns the arrow back
                        // from 180 to 360 degrees. Only openArrow is cleared on this path.
                        if (sectionTitleButton.getTag().equals("expanded")) {
                            sectionRoot.setVisibility(View.GONE);
                            openButton.setTag("collapsed");
                            NetworkUtils.rotateView(
                                    openArrow, 180, 360, 300);
                            openArrow = null;

                        } else {
                            // Expanding first hides the previously open section and turns its
                            // arrow back, so at most one container is visible. This section then
                            // becomes the open one, and its arrow turns from 0 to 180 degrees.
                            if (openSection != null) {
                                openSection.setVisibility(View.GONE);
                                openSection = null;
                                openButton.setTag("collapsed");
                                openButton = null;
                            }
                            if (openArrow != null) {
                                NetworkUtils.rotateView(
                                        openArrow, 180, 360, 300);
                                openArrow = null;
                            }
                            sectionRoot.setVisibility(View.VISIBLE);
                            openSection = sectionRoot;
                            openButton = sectionTitleButton;
                            openButton.setTag("expanded");
                            openArrow = arrow;
                            NetworkUtils.rotateView(arrow, 0, 180, 300);
                        }
                    }
                });
                root.addView(subArea);
                ArrayList<StrategyReport> sectionList = reportsTree.get(sectionTitle);

                // Adds one full-width button per report, labelled with the report's name. That
                // label is what the click handler later uses to find the report.
                for (int i = 0; i < sectionList.size(); i++) {
                    final Button report = new Button(GlobalReportsActivity.this);
                    report.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            // The lookup goes by the button's text, so when two reports share a
                            // name, the first one in the flattened list is opened.
                            StrategyReport report = findReport(((Button) v).getText().toString());
                            if (report != null) {
                                Intent newIntent = new Intent(
                                        GlobalReportsActivity.this,
                                        WebViewActivity.class);
                                newIntent.putExtra(
                                        WebViewActivity.PAGE_TITLE_EXTRA,
                                        ((Button) v).getText()
                                                .toString());
                                newIntent.putExtra(
                                        WebViewActivity.SOURCE_TYPE_EXTRA,
                                        2);
                                // For a report whose getUrl() returns "123", the address is
                                // fileUrlBase followed directly by "123".
                                newIntent.putExtra(WebViewActivity.SOURCE_ADDRESS_EXTRA,
                                        fileUrlBase +
                                                report.getUrl());
                                startActivity(newIntent);
                            }
                        }
                    });
                    LayoutParams reportParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    reportParams.setMargins(NetworkUtils.dpToPixels(this, 8), NetworkUtils.dpToPixels(this, 8), NetworkUtils.dpToPixels(this, 8), 0);
                    report.setLayoutParams(reportParams);
                    report.setTextSize(15);
                    report.setText(sectionList.get(i).getName());
                    report.setPadding(0, NetworkUtils.dpToPixels(
                            this, 8), 0, NetworkUtils.dpToPixels(this, 8));
                    sectionRoot.addView(report);
                    // Containers start collapsed. A category with no reports never reaches this
                    // line, so its empty container keeps the default visibility.
                    sectionRoot.setVisibility(View.GONE);
                }
                root.addView(sectionRoot);
                mainRoot.addView(root);
                sectionLayouts.add(sectionRoot);
            }
            accordionScroll.addView(mainRoot);
            accordionScroll.invalidate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_reports);
        ct = (CustomTabView) findViewById(R.id.customTabView);
        ct.attach(this);
        tickerView = (TickerView) findViewById(R.id.tickerV);
        tickerView.setItemCount(BaseActivity.lastStatus);
        ((ImageView) findViewById(R.id.tickerlefticon)).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                About.start(GlobalReportsActivity.this);
            }
        });
    }

    /**
     * Runs each time dialog 68 is about to be shown, so its message and neutral button text follow
     * the current language index.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 68) {
            final ProgressDialog a = (ProgressDialog)dialog;
            a.setMessage(BaseActivity.translations[71][BaseActivity.languageIndex] + "...");
            // The neutral button dismisses the progress dialog and cancels a running
            // load.
            a.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new OnClickListener() {
                public void onClick(final View v) {
                    a.dismiss();
                    if (loadTask != null && !loadTask.isCancelled()) {
                        loadTask.cancel(true);
                    }
                }
            });
            a.getButton(DialogInterface.BUTTON_NEUTRAL).setText(BaseActivity.translations[16][BaseActivity.languageIndex]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A logged-out user is sent to TradeLogin, and the current intent is stored in the
        // application's launchIntent before this screen finishes.
        if(!SessionManager.getInstance().isLoggedIn()) {
            finish();

            Intent intent = new Intent(this, TradeLogin.class);
            ((DefaultApplication) getApplication()).launchIntent = getIntent();
            startActivity(intent);
            return;
        }

        // Views are looked up again and the report list is reloaded on every resume, not only on
        // first creation.
        this.initViews();
        titleButton.setText(TradeActivity.texts[232][BaseActivity.languageIndex].toUpperCase(BaseActivity.getCurrentLocale()));
        loadReports();
    }

    @Override
    public void onServiceBound(DataService service) {
        dataService = service;
        // Enqueues request 62 as soon as the data service binds. The report list itself is loaded
        // separately by loadReports.
        dataService.enqueueRequest(62, null, true);
    }

    /**
     * Linear scan that returns the first report whose name equals the given text exactly. It
     * returns null when the list is missing or empty, or when nothing matches.
     */
    public StrategyReport findReport(String name) {
        if (reports == null || reports.size() == 0)
            return null;
        for (StrategyReport report : reports) {
            if (report.getName().equals(name)) {
                return report;
            }
        }
        return null;
    }

    public void loadReports() {
        // The progress dialog is shown before the task starts so that its neutral button can
        // cancel loadTask. loadTask is replaced on every call.
        showDialogIfActive(this, 68);
        loadTask = new StrategyReportsTask(new ResultCallback<TreeMap<String, ArrayList<StrategyReport>>>() {
            @Override
            public void onResult(String requestId, TreeMap<String, ArrayList<StrategyReport>> result) {
                try{
                    // dismissDialog throws if dialog 68 was never shown through showDialog. The
                    // exception is swallowed so the result is still applied.
                    dismissDialog(68);
                } catch (Exception ex) {}
                buildAccordion(null, result);
                // The flattened list is rebuilt on each load, after the accordion, so findReport
                // sees exactly the reports now displayed.
                reports = new ArrayList<>();
                for (ArrayList<StrategyReport> categoryList : result.values())
                    for (StrategyReport report : categoryList)
                        reports.add(report);

                // An empty result shows a long Turkish toast saying the report list could not be
                // loaded and asking the user to try again later.
                if(reports == null || reports.size() == 0){
                    Toast.makeText(GlobalReportsActivity.this, "Rapor listesi yüklenirken bir hata ile karşılaşıldı. Lütfen daha sonra deneyiniz.", Toast.LENGTH_LONG).show();
                }
            }
        });
        loadTask.execute();
    }
}
