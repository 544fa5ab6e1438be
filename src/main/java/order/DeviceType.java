/*
 * Device kinds with fixed integer codes: Phone is 2, Tablet 14.
 */
package order;

public enum DeviceType {
    Phone(2),
    Tablet(14);

    public final int code;

    DeviceType(int code) {
        this.code = code;
    }
}
