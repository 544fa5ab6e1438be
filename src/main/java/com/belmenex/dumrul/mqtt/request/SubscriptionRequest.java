/*
 * Bundles what one subscription needs: the stream kind as a RequestType, optional string
 * parameters, and the listener that receives the stream. Each field is set in a constructor, and
 * no setter is declared.
 */
package com.belmenex.dumrul.mqtt.request;

import com.belmenex.dumrul.mqtt.listener.MtxStreamListener;
import com.belmenex.dumrul.mqtt.response.RequestType;

public class SubscriptionRequest {

    private RequestType requestType;
    private String[] params;
    private MtxStreamListener listener;

    public SubscriptionRequest(RequestType requestType, String[] params, MtxStreamListener listener) {
        this.requestType = requestType;
        this.params = params;
        this.listener = listener;
    }

    public SubscriptionRequest(RequestType requestType, MtxStreamListener listener) {
        // Passes params as null, so getParams returns null, not an empty array, for a request
        // built this way.
        this(requestType, null, listener);
    }


    public RequestType getRequestType() {
        return requestType;
    }

    public String[] getParams() {
        return params;
    }

    public MtxStreamListener getListener() {
        return listener;
    }
}
