/*
 * Order states whose toString gives a Turkish label; the constructor discards its integer, so no
 * code is kept.
 */
package order;

public enum OrderStatus {
    Waiting(0),
    Canceled(1),
    Filled(2);

    OrderStatus(int code) {
    }

    @Override
    public String toString() {
        if (this.equals(Waiting))
            return "Bekliyor";
        else if (this.equals(Filled))
            return "Gerçekleşmiş";
        else
            return "İptal Edilmiş";
    }
}
