/*
 * Base for holdings that report their request type and a reference string.
 */
package session;

import order.RequestType2;

public abstract class Holding {
    public abstract RequestType2 getRequestType();
    public abstract String getReference();
}
