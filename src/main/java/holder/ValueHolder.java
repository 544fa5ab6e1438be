/*
 * Pairs a value with the ServiceResult describing it; isActive reports whether that result's
 * status is 1.
 */
package holder;

import app.trade.model.ServiceResult;

public class ValueHolder<T> {
    private T value;
    private ServiceResult type;

    public T getValue() {
        return value;
    }

    public ServiceResult getType() {
        return type;
    }

    /**
     * Requires setType first, since type starts null.
     */
    public boolean isActive() {
        return (type.getStatus() == 1);
    }

    public void setValue(T value) {
        this.value = value;
    }

    public void setType(ServiceResult value) {
        this.type = value;
    }
}
