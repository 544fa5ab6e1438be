/*
 * Declares a callback taking a ServiceResult, a payload and an extras array.
 */
package app.instrument;

import app.trade.model.ServiceResult;

public interface Callback<T, X> {
    void invoke(ServiceResult result, T payload, X[] extra);
}
