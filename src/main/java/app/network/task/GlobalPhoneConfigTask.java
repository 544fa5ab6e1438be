/*
 * Fetches a JSON trading configuration over HTTPS in the background and, on the main thread,
 * applies it to static settings in DefaultApplication and to the process default time zone. A body
 * that applies is saved to the app-private file global_phone.txt. If the download fails or the
 * body is rejected, loadCachedConfig applies that saved copy instead. When no saved copy exists
 * yet, it first writes one from the bundled raw resource read in the constructor. The
 * BooleanListener hears true each time a config applies, and nothing otherwise.
 */
package app.network.task;

import android.content.Context;
import android.os.AsyncTask;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.R;
import com.belmenex.android.globalMenkul.VerifyingSocketFactory;
import com.belmenex.android.globalMenkul.listener.BooleanListener;

import app.trade.model2.Branch;
import app.trade.model2.Instrument;
import app.trade.model2.InstrumentType;
import app.trading.model.Candle;
import order.Contract;
import order.Validity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalPhoneConfigTask extends AsyncTask<Void, Void, String> {

    private Context context;

    /**
     * Text of the bundled raw resource, filled by the constructor; it is only written out when no
     * saved copy exists.
     */
    private String cachedConfig = "";

    private BooleanListener listener;

    public GlobalPhoneConfigTask(Context context, BooleanListener listener) {
        this.context = context;
        this.listener = listener;
        // Read eagerly on the constructing thread, so the fallback has text to seed the saved file
        // with even before any download.
        cachedConfig = readRawConfig();
    }

    /**
     * Copies the resource byte by byte, and out.toString decodes it with the platform default
     * charset. If a read fails, whatever was read up to then is returned.
     */
    private String readRawConfig() {
        InputStream in = this.context.getResources().openRawResource(R.raw.global_phone);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            int c = in.read();
            while (c != -1) {
                out.write(c);
                c = in.read();
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toString();
    }

    /**
     * Mode 0 makes the file app-private and replaces any earlier copy.
     */
    public void saveConfig(String sb) {
        try {
            FileOutputStream fos = this.context.openFileOutput("global_phone.txt", 0);
            // getBytes uses the platform default charset, which matches how loadCachedConfig reads
            // the file back through a plain InputStreamReader.
            fos.write(sb.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        HttpClient httpClient = new DefaultHttpClient();
        // Requests to https on port 443 go through VerifyingSocketFactory instead of the client's
        // default socket factory.
        httpClient.getConnectionManager().getSchemeRegistry().register(new Scheme("https", new VerifyingSocketFactory(), 443));
        InputStream inputStream = null;
        try {
            HttpResponse response = httpClient.execute(new HttpGet("https://static.example/mobile/android/global_phone.txt"));
            // Any status of 400 or more counts as no config, which sends onPostExecute to the
            // fallback.
            if (response.getStatusLine().getStatusCode() >= 400) {
                return null;
            }
            inputStream = response.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            try {
                // readLine drops line endings, so the lines are joined with no separator; a JSON
                // body still parses, because newlines in it are only whitespace.
                while (true) {
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    sb.append(line);
                }
            } catch (IOException e2) {
                // A read error mid-body is only logged, and the text read so far is returned; that
                // partial body then goes through the same checks in onPostExecute.
                e2.printStackTrace();
            }
            String str = sb.toString();
            httpClient.getConnectionManager().closeExpiredConnections();
            return str;
        } catch (Exception e) {
            // Any other failure, such as an unreachable host, gives null and therefore the
            // fallback.
            e.printStackTrace();
            return null;
        } finally {
            // This close runs on every return path after the request; on the early status return
            // the stream is still null and is skipped.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String string) {
        super.onPostExecute(string);
        // Runs on the main thread. A null or empty body, one without "nasdaq" in it, or one that
        // fails to apply, is rejected and the saved or bundled config is used instead.
        if (string == null || string.length() == 0 || (string != null && !string.contains("nasdaq")) || !applyConfig(string)) {
            loadCachedConfig();
        }
    }

    /**
     * A missing required key or array throws JSONException, which is caught here. Then nothing is
     * saved, the listener is not told and false is returned. Fields assigned before the failing key
     * keep their new values until another config is applied.
     */
    public boolean applyConfig(String string) {
        try {
            JSONObject config = new JSONObject(string);
            if (config.has("monetaryFractionCount")) {
                DefaultApplication.setMonetaryFractionCount(config.getInt("monetaryFractionCount"));
            }
            // Unlike the optional keys around it, stockFractionCount is required: getInt throws if
            // it is missing or not numeric.
            DefaultApplication.setStockFractionCount(config.getInt("stockFractionCount"));
            // The subscription level set here is read again near the end to decide whether the
            // after-hours keys are applied.
            DefaultApplication.setSubscriptionLevel(config.optInt("nasdaqVersion", 0));
            DefaultApplication.icebergMinRatio = config.optInt("icebergMinRatio", 20);
            DefaultApplication.midpointMinCost = config.optInt("midpointMinCost", 100000);
            DefaultApplication.midpointMaxCost = config.optInt("midpointMaxCost", 30000000);
            // All four type arrays and the message object are fetched before the lists below are
            // replaced, so a config missing any of them fails while the old lists are still in
            // place.
            JSONArray priceTypes = config.getJSONArray("priceTypes");
            JSONArray expireTypes = config.getJSONArray("expireTypes");
            JSONArray viopPriceTypes = config.getJSONArray("priceTypesViop");
            JSONArray viopExpireTypes = config.getJSONArray("expireTypesViop");
            DefaultApplication.StringPair.primary = config.getJSONObject("marketOrderExpireTypeMsg").getString("TR");
            DefaultApplication.StringPair.secondary = config.getJSONObject("marketOrderExpireTypeMsg").getString("EN");
            // The lists are replaced, not cleared, so code still holding the old list objects
            // keeps seeing the previous config.
            DefaultApplication.priceTypes = new ArrayList();
            DefaultApplication.expireTypes = new ArrayList();
            DefaultApplication.viopPriceTypes = new ArrayList();
            DefaultApplication.viopExpireTypes = new ArrayList();
            JSONArray priceStepTypes = config.getJSONArray("priceSteps");
            if (config.has("triggerSymbolCanBeStock")) {
                DefaultApplication.triggerSymbolCanBeStock = config.getBoolean("triggerSymbolCanBeStock");
            }
            HashMap<String, ArrayList<HashMap<String, Object>>> priceLevels = new HashMap<>();
            // marketMap is likewise replaced up front and filled per symbol type, while priceSteps
            // is assigned only after every entry has parsed.
            DefaultApplication.marketMap = new HashMap<>();
            // This sets the default time zone for the whole process; without a timeZone key it
            // becomes GMT+3.
            TimeZone.setDefault(TimeZone.getTimeZone(config.optString("timeZone", "GMT+3")));
            for (int i = 0; i < priceStepTypes.length(); i++) {
                JSONObject symbolSteps = priceStepTypes.getJSONObject(i);
                // symbolType is required and keys priceLevels; a repeated symbolType replaces the
                // earlier entry in both maps.
                String symbolType = symbolSteps.getString("symbolType");
                // An unknown symbolType is kept in priceSteps only and is left out of marketMap.
                InstrumentType instrumentType = null;
                try {
                    instrumentType = InstrumentType.valueOf(symbolSteps.getString("symbolType"));
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                JSONArray steps = symbolSteps.getJSONArray("steps");
                ArrayList<HashMap<String, Object>> stepList = new ArrayList<>();
                List<Candle> candleList = new ArrayList<>();
                int j = 0;
                while (j < steps.length()) {
                    // Each step becomes a Candle used as a price band: low is this step's
                    // lowLimit, close is the band's upper bound and high carries the tick size.
                    // Steps [{lowLimit "0", step 0.01}, {lowLimit "20", step 0.05}] give a band
                    // from 0 to 20 with tick 0.01 and a band from 20 to 999999999.0 with tick
                    // 0.05.
                    Candle candle = new Candle();
                    JSONObject stepItem = steps.getJSONObject(j);
                    HashMap<String, Object> step = new HashMap<>();
                    step.put("lowLimit", stepItem.getString("lowLimit"));
                    candle.setLow(Double.parseDouble(stepItem.getString("lowLimit")));
                    // j is advanced before the bound check, so steps.getJSONObject(j) below
                    // already reads the next step.
                    j++;
                    // Upper bound is the next step's lowLimit, or a large sentinel for the last step
                    if (steps.length() > j) {
                        candle.setClose(steps.getJSONObject(j).getDouble("lowLimit"));
                    } else {
                        candle.setClose(999999999.0d);
                    }
                    // The map form keeps lowLimit as its original string but stores step as a
                    // Double.
                    step.put("step", Double.valueOf(stepItem.getDouble("step")));
                    candle.setHigh(stepItem.getDouble("step"));
                    candleList.add(candle);
                    stepList.add(step);
                }
                if (instrumentType != null) {
                    DefaultApplication.marketMap.put(instrumentType, candleList);
                }
                priceLevels.put(symbolType, stepList);
            }
            DefaultApplication.priceSteps = priceLevels;
            int i2 = 0;
            while (i2 < priceTypes.length()) {
                JSONObject priceTypeItem = priceTypes.getJSONObject(i2);
                Instrument priceType = new Instrument();
                // get(...).toString() accepts a key or title stored as a JSON number as well as a
                // string; a missing key still throws.
                priceType.setCode(priceTypeItem.get("key").toString());
                priceType.setTitle(priceTypeItem.get("serviceValue").toString());
                priceType.setNameEn(priceTypeItem.get("titleEN").toString());
                priceType.setNameTr(priceTypeItem.get("titleTR").toString());
                priceType.setEnabled(priceTypeItem.getBoolean("visible"));
                DefaultApplication.priceTypes.add(priceType);
                i2++;
            }
            int i3 = 0;
            while (i3 < expireTypes.length()) {
                JSONObject expireTypeItem = expireTypes.getJSONObject(i3);
                Branch expireType = new Branch();
                expireType.setCode(expireTypeItem.get("key").toString());
                expireType.setTitle(expireTypeItem.get("serviceValue").toString());
                expireType.setNameEn(expireTypeItem.get("titleEN").toString());
                expireType.setNameTr(expireTypeItem.get("titleTR").toString());
                expireType.setEnabled(expireTypeItem.getBoolean("visible"));
                DefaultApplication.expireTypes.add(expireType);
                i3++;
            }
            for (int i4 = 0; i4 < viopPriceTypes.length(); i4++) {
                JSONObject viopPriceTypeItem = viopPriceTypes.getJSONObject(i4);
                // Each viop price type also lists the expire codes it allows, copied in order into
                // its aliases array; an empty expire array gives an empty aliases array.
                Contract viopPriceType = new Contract();
                viopPriceType.setCode(viopPriceTypeItem.getString("key"));
                viopPriceType.setTitle(viopPriceTypeItem.getString("serviceValue"));
                viopPriceType.setNameEn(viopPriceTypeItem.getString("titleEN"));
                viopPriceType.setNameTr(viopPriceTypeItem.getString("titleTR"));
                viopPriceType.setEnabled(viopPriceTypeItem.getBoolean("visible"));
                JSONArray expire = viopPriceTypeItem.getJSONArray("expire");
                String[] aliases = new String[expire.length()];
                for (int i5 = 0; i5 < expire.length(); i5++) {
                    aliases[i5] = expire.getString(i5);
                }
                viopPriceType.setAliases(aliases);
                DefaultApplication.viopPriceTypes.add(viopPriceType);
            }
            for (int i6 = 0; i6 < viopExpireTypes.length(); i6++) {
                JSONObject viopExpireTypeItem = viopExpireTypes.getJSONObject(i6);
                // Viop expire types carry the same five fields as the other lists but no alias
                // array.
                Validity validity = new Validity();
                validity.setCode(viopExpireTypeItem.getString("key"));
                validity.setTitle(viopExpireTypeItem.getString("serviceValue"));
                validity.setNameEn(viopExpireTypeItem.getString("titleEN"));
                validity.setNameTr(viopExpireTypeItem.getString("titleTR"));
                validity.setEnabled(viopExpireTypeItem.getBoolean("visible"));
                DefaultApplication.viopExpireTypes.add(validity);
            }
            // The config is saved only after every list has parsed, so a bad config never replaces
            // the saved copy. On success the listener gets true once, below.
            saveConfig(string);
            // Only a nasdaqVersion above 2 reads the after-hours keys; at lower levels the
            // delayed-quotes flag and the allowed symbols keep whatever they held before.
            if (DefaultApplication.getSubscriptionLevel() > 2) {
                DefaultApplication.setDelayedQuotes(config.optBoolean("viopAfterHoursTrading", false));
                JSONArray markets = config.optJSONArray("viopAfterHoursMarkets");
                // Without a viopAfterHoursMarkets array the previous allowed-symbol list stays in
                // place; an empty array sets an empty list.
                if (markets != null) {
                    ArrayList<String> allowedSymbols = new ArrayList<>();
                    for (int i7 = 0; i7 < markets.length(); i7++) {
                        allowedSymbols.add(markets.getString(i7));
                    }
                    DefaultApplication.setAllowedSymbols(allowedSymbols);
                }
            }
            // When reached through onPostExecute, this runs on the main thread.
            this.listener.onBooleanChanged(true);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads global_phone.txt, applies it and returns its text; onPostExecute ignores the returned
     * text. If the saved copy fails to apply, no other source is tried and the listener is not
     * called.
     */
    public String loadCachedConfig() {
        FileOutputStream fos = null;
        FileInputStream fis = null;
        try {
            fis = this.context.openFileInput("global_phone.txt");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // No saved copy yet: store the bundled raw config and read it back
            try {
                fos = this.context.openFileOutput("global_phone.txt", 0);
                fos.write(this.cachedConfig.getBytes());
                // The file is reopened for reading after the write, so the read path below serves
                // both the existing and the freshly written copy.
                fis = this.context.openFileInput("global_phone.txt");
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e3) {
                    }
                }
            } catch (FileNotFoundException e4) {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e5) {
                    }
                }
            } catch (IOException e6) {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e7) {
                    }
                }
            } catch (Throwable th) {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e8) {
                    }
                }
                // Any other throwable still closes the output stream before propagating.
                throw th;
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        try {
            if (fis != null) {
                inputStreamReader = new InputStreamReader(fis);
            }
            if (inputStreamReader != null) {
                bufferedReader = new BufferedReader(inputStreamReader);
            }
            if (bufferedReader != null) {
                // As in doInBackground, lines are joined without separators.
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    stringBuilder.append(readLine);
                }
            }
        } catch (IOException ie) {
            ie.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
            } catch (IOException ie) {
                ie.printStackTrace();
            }
        }
        // The text read back is applied even when empty, and applyConfig decides whether it is
        // usable; a successful apply also saves it again over the same file.
        applyConfig(stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * After a cancel, AsyncTask calls onCancelled instead of onPostExecute, so neither the
     * download nor the fallback is applied and the listener is not called.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
