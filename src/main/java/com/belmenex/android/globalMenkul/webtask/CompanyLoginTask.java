/*
 * Exchanges a user name, password and company number for service credentials through one SOAP
 * call, then reports the outcome to a ResultCallback. doInBackground posts the
 * CompanyAccountNoToUserPass envelope and parseLoginResponse reads the reply. The result carries
 * status 1 for success, 2 for a rejected or unreadable reply, and 3 for a connection failure. On
 * success the returned user name and password are written to BaseActivity.sessionKey and
 * sessionSecret, shared static state that other code such as ReminderTask reads.
 */
package com.belmenex.android.globalMenkul.webtask;

import android.os.AsyncTask;

import app.trade.model.ServiceResult;

import com.belmenex.android.globalMenkul.DefaultApplication;
import com.belmenex.android.globalMenkul.activities.BaseActivity;

import org.w3c.dom.NodeList;

public class CompanyLoginTask extends AsyncTask<String, Integer, ServiceResult> {
    private ResultCallback<ServiceResult> callback;
    private String userName;
    private String password;
    private String companyNo;

    public CompanyLoginTask(String userName, String password, String companyNo,
                            ResultCallback<ServiceResult> callback) {
        this.callback = callback;
        this.companyNo = companyNo;
        this.password = password;
        this.userName = userName;
    }

    /**
     * Walks s:Body, then CompanyAccountNoToUserPassResponse, then CompanyAccountNoToUserPassResult
     * by exact node names, prefixes included, so a reply that uses other prefixes matches nothing.
     * Returns the a:Exception children's texts joined with ';' if there are any, "OK" when there
     * is no exception and both user name and password are non-empty, and null otherwise.
     */
    private String parseLoginResponse(String response) {
        String resultUser = null;
        String resultPassword = null;
        String errorText = null;

        try {
            DefaultApplication.logDefault(response);
            NodeList rootNodes = HttpHelper.parseXml(response, "UTF-8").getDocumentElement().getChildNodes();

            for (int i = 0; i < rootNodes.getLength(); ++i) {
                if (rootNodes.item(i) != null && rootNodes.item(i).getNodeName().equals("s:Body")) {
                    NodeList bodyNodes = rootNodes.item(i).getChildNodes();

                    for (int j = 0; j < bodyNodes.getLength(); ++j) {
                        if (bodyNodes.item(j) != null && bodyNodes.item(j).getNodeName().equals("CompanyAccountNoToUserPassResponse")) {
                            NodeList responseNodes = bodyNodes.item(j).getChildNodes();

                            for (int k = 0; k < responseNodes.getLength(); ++k) {
                                if (responseNodes.item(k) != null && responseNodes.item(k).getNodeName().equals("CompanyAccountNoToUserPassResult")) {
                                    NodeList resultNodes = responseNodes.item(k).getChildNodes();

                                    for (int m = 0; m < resultNodes.getLength(); ++m) {
                                        if (resultNodes.item(m) != null) {
                                            if (resultNodes.item(m).getNodeName().equals("a:Password")) {
                                                resultPassword = HttpHelper.getNodeText(resultNodes.item(m)).trim();
                                            }

                                            if (resultNodes.item(m).getNodeName().equals("a:Username")) {
                                                resultUser = HttpHelper.getNodeText(resultNodes.item(m)).trim();
                                            }

                                            if (resultNodes.item(m).getNodeName().equals("a:Exception")) {
                                                NodeList exceptionNodes = resultNodes.item(m).getChildNodes();

                                                // Each child's trimmed text is appended in document
                                                // order, so children "E1" and "Bad account" give
                                                // "E1;Bad account".
                                                for (int n = 0; n < exceptionNodes.getLength(); ++n) {
                                                    if (exceptionNodes.item(n) != null) {
                                                        if (errorText == null) {
                                                            errorText = HttpHelper.getNodeText(exceptionNodes.item(n)).trim();
                                                        } else {
                                                            errorText = errorText + ";" + HttpHelper.getNodeText(exceptionNodes.item(n)).trim();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // A parse failure is only logged; values gathered before it still decide the outcome
            // below.
            DefaultApplication.logError(ex);
        }

        if (errorText == null) {
            // Within this task the session fields change only here, and only when both values are
            // present, so a failed login leaves the previous session values in place.
            if (resultPassword != null && resultPassword.length() > 0 && resultUser != null && resultUser.length() > 0) {
                BaseActivity.sessionKey = resultUser;
                BaseActivity.sessionSecret = resultPassword;
                errorText = "OK";
            } else {
                errorText = null;
            }
        }

        return errorText;
    }

    @Override
    protected ServiceResult doInBackground(String... urls) {
        ServiceResult result = new ServiceResult();
        SoapRequestBuilder requestBuilder = new SoapRequestBuilder();

        String response;
        try {
            response = HttpHelper.postSoap("https://crm.finance-data.example/MobileService/MobileService.svc",
                                           requestBuilder.buildEnvelope("CompanyAccountNoToUserPass", this.userName, this.password, this.companyNo),
                                           20000, "CompanyAccountNoToUserPass");
        } catch (Exception ex) {
            result.setStatus(3);
            result.setMessage("Bağlantı hatası!");
            return result;
        }

        if (response != null) {
            // postSoap reports these failures as sentinel strings instead of throwing, and they
            // map to the same status 3 as an exception.
            if ("CONNECTION_ERROR".equals(response) || "PARSE_ERROR".equals(response)) {
                result.setStatus(3);
                result.setMessage("Bağlantı hatası!");
                return result;
            }

            String parsed = this.parseLoginResponse(response);
            response = parsed != null ? parsed.trim() : null;
        }

        // A null response makes equals throw, so the catch gives status 2 without a message. The
        // response can be null from postSoap, or from a reply with no exception and no
        // credentials.
        try {
            if (response.equals("OK")) {
                result.setStatus(1);
            } else {
                result.setStatus(2);
                // The message is the second ';' field of the error text, so "E1;Bad account" shows
                // "Bad account". A single exception text has no second field and ends in the
                // catch.
                result.setMessage(response.split(";")[1]);
            }
        } catch (Exception ex) {
            result.setStatus(2);
        }

        return result;
    }

    @Override
    protected void onPostExecute(ServiceResult result) {
        super.onPostExecute(result);
        // A cancelled task never calls back, so the caller gets no result at all.
        if (this.isCancelled()) {
            return;
        }
        ResultCallback<ServiceResult> resultCallback = this.callback;
        if (resultCallback != null) {
            resultCallback.onResult(null, result);
        }
    }
}
