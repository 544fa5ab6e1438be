/*
 * Shows a PDF downloaded over HTTP and records acceptance in the default shared preferences.
 * onCreate shows a progress dialog and starts PdfDownloadTask; doInBackground returns the file
 * bytes or null, and onPostExecute dismisses the dialog and then loads the bytes into the PDFView
 * or shows an error toast. Back is ignored until agreed is true, which the "about" extra or the
 * done button sets.
 */
package com.belmenex.android.globalMenkul.activities;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.Util;
import com.belmenex.android.globalMenkul.R;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class GlobalAgreementActivity extends BaseActivity {
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    private PDFView pdfView;
    private TextView titleView;
    private Button doneButton;
    private ProgressDialog progressDialog;
    /**
     * Fetched once per onCreate by PdfDownloadTask.
     */
    private String pdfUrl = "https://brokerage.example/images/pdf/%C4%B0nternet%20sitesi%20ayd%C4%B1nlatma%20metni.pdf";
    /**
     * Gates onBackPressed; it becomes true through the "about" extra or the done button.
     */
    private boolean agreed = false;
    /**
     * Nothing in this class changes it, so both texts use column 0 of translations whatever
     * BaseActivity.languageIndex holds.
     */
    private int languageIndex2 = 0;

    private void refreshTexts() {
        doneButton.setText(BaseActivity.translations[11][languageIndex2]);
        titleView.setText(BaseActivity.translations[173][languageIndex2]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_agreement);
        preferences = PreferenceManager.getDefaultSharedPreferences(GlobalAgreementActivity.this);
        preferencesEditor = preferences.edit();
        doneButton = findViewById(R.id.btn_done);
        pdfView = findViewById(R.id.pdfViewer);
        titleView = findViewById(R.id.tv_page_title);

        // Any non-null "about" extra opens the page for viewing only, with back allowed from the
        // start.
        if (getIntent().getStringExtra("about") != null) {
            agreed = true;
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // apply writes the preference asynchronously; the activity then finishes without
                // waiting for it.
                preferencesEditor.putBoolean(BaseActivity.agreementKey, true).apply();
                agreed = true;
                finish();
            }
        });

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Yükleniyor...");
        progressDialog.show();

        // PDF dosyasını yükleme
        new PdfDownloadTask().execute(pdfUrl);
    }

    @Override
    public void onBackPressed() {
        // While not agreed, back presses do nothing and the page can only be left through the done
        // button.
        if (agreed) {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The texts are set again on every resume.
        refreshTexts();
    }

    class PdfDownloadTask extends AsyncTask<String, Void, byte[]> {

        @Override
        protected byte[] doInBackground(String... urls) {
            try {
                URL url = new URL(urls[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                BufferedInputStream inputStream = null;

                // HTTP yanıt kodunu kontrol et
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    inputStream = new BufferedInputStream(urlConnection.getInputStream());
                }

                if (inputStream != null) {
                    byte[] pdfBytes = Util.toByteArray(inputStream);
                    return pdfBytes;
                }
            } catch (IOException e) {
                // Hata durumunda null döner
            }
            return null;
        }

        @Override
        protected void onPostExecute(byte[] pdfBytes) {
            // The dialog is dismissed for both outcomes before the result is checked.
            progressDialog.dismiss(); // ProgressDialog'u gizle

            if (pdfBytes != null) {
                // PDF'i PDFView'ye yükle
                pdfView.fromBytes(pdfBytes).load();
            } else {
                Toast.makeText(GlobalAgreementActivity.this, getString(R.string.pdf_loading_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
