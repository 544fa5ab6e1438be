/*
 * Builds a semicolon-separated reminder command from the constructor's values, sends it with one
 * HTTP GET through NetworkUtils, and turns the reply into a NamedEntry whose enabled flag marks
 * success and whose name holds a localized message. send picks the builder from mode: "INSERTX"
 * inserts, "UPDATEDEVICEIDX" sends the push token, and any other non-null mode removes. The insert
 * and update commands read the shared BaseActivity.pushToken, so it has to be set before send is
 * called.
 */
package com.belmenex.android.globalMenkul.c2dm;

import com.belmenex.android.globalMenkul.NetworkUtils;
import com.belmenex.android.globalMenkul.activities.BaseActivity;
import com.belmenex.android.globalMenkul.config.AppConfig;
import com.belmenex.android.globalMenkul.model.NamedEntry;
import com.belmenex.android.globalMenkul.tradeactivities.TradeActivity;

public class ReminderRequest {
    private String mode;
    private String userCode;
    private String deviceId;
    private String price;
    private int type;

    public ReminderRequest(String mode, String userCode, String deviceId, String price, int type) {
        this.mode = mode;
        this.userCode = userCode;
        this.deviceId = deviceId;
        this.price = price;
        this.type = type;
    }

    private String buildRemoveRequest() {
        return "2;" + userCode + ";" + deviceId + ";android";
    }

    /**
     * Dots in the price become commas, so "12.50" is sent as "12,50". The type, the broker code
     * from AppConfig and the push token then fill their fixed positions after it.
     */
    private String buildInsertRequest() {
        String priceText = price.replace('.', ',');
        return "1;" + userCode + ";" + deviceId + ";1;" + type + ";" +
               priceText + ";" + AppConfig.getInstance().getBrokerCode() + ";01.01.1970 12:00:00;" +
               "01.01.1970 12:00:00;;" + BaseActivity.pushToken + ";android";
    }

    private String buildUpdateDeviceRequest() {
        return "3;" + userCode + ";;" + BaseActivity.pushToken + ";android";
    }

    /**
     * Success is only a trimmed reply of exactly "1". Otherwise the second ';' field becomes the
     * error, so "0;Limit exceeded" yields texts[89] followed by "[Limit exceeded]". A null reply,
     * or one without a ';', gives texts[89] alone.
     */
    private NamedEntry parseResponse(String data) {
        boolean success = false;

        if (data != null) {
            try {
                success = data.trim().equals("1");
            } catch (Exception exception) {
                BaseActivity.logError(exception);
            }
        }

        String errorMsg = null;
        if (!success) {
            try {
                errorMsg = data.split(";")[1];
            } catch (Exception exception) {
                errorMsg = null;
            }
        }

        String message;
        if (!success) {
            message = TradeActivity.texts[89][BaseActivity.languageIndex];
            if (errorMsg != null) {
                message = message + "[" + errorMsg + "]";
            }
        } else {
            message = TradeActivity.texts[88][BaseActivity.languageIndex];
        }

        NamedEntry result = new NamedEntry();
        result.setEnabled(success);
        result.setName(message);
        return result;
    }

    public NamedEntry send() {
        String response = null;

        try {
            if (mode.equals("INSERTX")) {
                response = NetworkUtils.httpGetText("https://www.reminders.example/services/reminder/process.aspx?param=",
                                                    buildInsertRequest(), 4000);
            } else if (mode.equals("UPDATEDEVICEIDX")) {
                response = NetworkUtils.httpGetText("https://www.reminders.example/services/reminder/process.aspx?param=",
                                                    buildUpdateDeviceRequest(), 4000);
            } else {
                response = NetworkUtils.httpGetText("https://www.reminders.example/services/reminder/process.aspx?param=",
                                                    buildRemoveRequest(), 4000);
            }
        } catch (Exception exception) {
            // A failed request or a null mode leaves response null, which parseResponse reports as
            // a failure instead of throwing.
            BaseActivity.logError(exception);
        }

        return parseResponse(response);
    }
}
