/*
 * Asks the mobile SOAP service for the server's date-time string, stores it in the shared static
 * DefaultApplication.selectedSymbol, then reports status 1 or 2 to a ResultCallback.
 * doInBackground posts the fixed envelope from buildDateTimeRequest and extracts the result with
 * parseDateTimeResponse. Every failure path resets selectedSymbol to an empty string, so no
 * earlier value survives a failed call.
 */
package com.belmenex.android.globalMenkul.webtask;

import android.os.AsyncTask;

import app.trade.model.ServiceResult;

import com.belmenex.android.globalMenkul.DefaultApplication;

import org.w3c.dom.NodeList;

public class ServerDateTimeTask extends AsyncTask<String, Integer, ServiceResult> {
    private ResultCallback<ServiceResult> listener;

    public ServerDateTimeTask(ResultCallback<ServiceResult> listener) {
        this.listener = listener;
    }

    /**
     * The envelope has no parameters; only the GetDateTimeString operation element is sent.
     */
    private String buildDateTimeRequest() {
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        builder.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"http://tempuri.org/\">");
        builder.append("<SOAP-ENV:Body>");
        builder.append("<ns1:GetDateTimeString/>");
        builder.append("</SOAP-ENV:Body>");
        builder.append("</SOAP-ENV:Envelope>");
        return builder.toString();
    }

    /**
     * Returns the trimmed text of the first GetDateTimeStringResult under
     * GetDateTimeStringResponse in s:Body, matching exact prefixed node names. Returns null when
     * no such node exists or the XML cannot be parsed.
     */
    private String parseDateTimeResponse(String response) {
        try {
            NodeList rootNodes = HttpHelper.parseXml(response, "UTF-8").getDocumentElement().getChildNodes();

            for (int i = 0; i < rootNodes.getLength(); ++i) {
                if (rootNodes.item(i) != null && rootNodes.item(i).getNodeName().equals("s:Body")) {
                    NodeList bodyNodes = rootNodes.item(i).getChildNodes();

                    for (int j = 0; j < bodyNodes.getLength(); ++j) {
                        if (bodyNodes.item(j) != null && bodyNodes.item(j).getNodeName().equals("GetDateTimeStringResponse")) {
                            NodeList responseNodes = bodyNodes.item(j).getChildNodes();

                            for (int k = 0; k < responseNodes.getLength(); ++k) {
                                if (responseNodes.item(k) != null && responseNodes.item(k).getNodeName().equals("GetDateTimeStringResult")) {
                                    return HttpHelper.getNodeText(responseNodes.item(k)).trim();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            DefaultApplication.logError(ex);
        }

        return null;
    }

    @Override
    protected ServiceResult doInBackground(String... urls) {
        ServiceResult result = new ServiceResult();
        String response = null;

        try {
            response = HttpHelper.postSoap("https://crm.finance-data.example/MobileService/MobileService.svc",
                                       this.buildDateTimeRequest(), 20000, "GetDateTimeString");
        } catch (Exception ex) {
            // a failed request is handled below like an empty response
        }

        // A thrown request leaves response null, so exceptions, null replies and the two sentinel
        // strings all end here with status 2.
        if (response == null || "CONNECTION_ERROR".equals(response) || "PARSE_ERROR".equals(response)) {
            DefaultApplication.selectedSymbol = "";
            result.setStatus(2);
            return result;
        }

        String parsed = this.parseDateTimeResponse(response);
        String dateTime = parsed != null ? parsed.trim() : null;

        try {
            // A result node that is present but blank counts as a failure, just like a missing
            // one.
            if (dateTime == null || dateTime.length() <= 0) {
                DefaultApplication.selectedSymbol = "";
                result.setStatus(2);
                return result;
            }

            // Only this path stores a non-empty value, so status 1 always comes with
            // selectedSymbol holding the trimmed result.
            DefaultApplication.selectedSymbol = dateTime;
            result.setStatus(1);
        } catch (Exception ex) {
            DefaultApplication.selectedSymbol = "";
            result.setStatus(2);
        }

        return result;
    }

    @Override
    protected void onPostExecute(ServiceResult result) {
        super.onPostExecute(result);
        // A cancelled task skips the callback, but selectedSymbol has already been written in the
        // background.
        if (this.isCancelled()) return;

        ResultCallback<ServiceResult> callback = this.listener;
        if (callback != null) {
            callback.onResult(null, result);
        }
    }
}
