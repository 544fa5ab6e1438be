/*
 * Shows the application description together with three buttons: one opens the dialer, one opens a
 * web page and one opens GlobalAgreementActivity. onCreate finds the views, wires the click
 * listener and applies the ThemeManager colours. updateLabels fills every text from BaseActivity's
 * translation tables on each resume, so a language change shows up when the user returns to this
 * screen.
 */
package com.belmenex.android.globalMenkul.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.theme.ThemeManager;

public class About extends BaseActivity implements View.OnClickListener
{
    Button callButton;
    Button globalButton;
    TextView aboutText;
    TextView titleView;
    Button webButton;

    public static void start(Activity parent)
    {
        Intent i = new Intent(parent, About.class);
        parent.startActivity(i);
    }

    @Override
    public void onClick(View v)
    {
        Intent i;

        // Clicks are dispatched by view ID. A view whose ID is not listed here does nothing.
        switch (v.getId())
        {
            case R.id.aboutCallMatriks:
                // ACTION_DIAL only opens the dialer with the number filled in. It places no call,
                // so no call permission is needed.
                Uri callNumber = Uri.fromParts("tel", "02125550100", null);
                i = new Intent(Intent.ACTION_DIAL, callNumber);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
            case R.id.btn_about_global:
                Intent agr = new Intent(this, GlobalAgreementActivity.class);
                // Marks the launch with an "about" extra for GlobalAgreementActivity.
                agr.putExtra("about", "about");
                startActivity(agr);
                break;
            case R.id.aboutMatriksWeb:
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        // The views must be looked up here, because onResume calls updateLabels, which reads all
        // five fields.
        this.aboutText = ((TextView) findViewById(R.id.aboutTv));

        titleView = findViewById(R.id.pageTitle);
        callButton = ((Button) findViewById(R.id.aboutCallMatriks));
        globalButton = ((Button) findViewById(R.id.btn_about_global));

        this.callButton.setOnClickListener(this);
        this.webButton = ((Button) findViewById(R.id.aboutMatriksWeb));
        this.webButton.setOnClickListener(this);
        globalButton.setOnClickListener(this);

        // Theme colours are applied only here. A theme change while this activity exists takes
        // effect only when it is created again.
        ThemeManager themeManager = ThemeManager.getInstance();

        ((ScrollView) findViewById(R.id.scrollview)).setBackgroundColor(themeManager.getBackgroundColor());
        ((LinearLayout) findViewById(R.id.linearlayout)).setBackgroundColor(themeManager.getBackgroundColor());
        ((LinearLayout) findViewById(R.id.llActivityBg)).setBackgroundColor(themeManager.getBackgroundColor());
        this.aboutText.setTextColor(themeManager.getTextColor());
    }

    /**
     * Each label is the translation-table entry at a fixed row, taken from the column for the
     * current languageIndex.
     */
    public void updateLabels()
    {
        aboutText.setText(appDescriptions[languageIndex]);
        titleView.setText(translations[88][languageIndex]);
        callButton.setText(translations[52][languageIndex]);
        webButton.setText(translations[53][languageIndex]);
        // Upper-cased with the device's default locale.
        globalButton.setText(translations[173][languageIndex].toUpperCase());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        updateLabels();
    }
}
