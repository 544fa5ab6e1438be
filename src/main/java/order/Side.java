/*
 * Trade sides keyed by one character, Sell 'S' and Buy 'A'; fromCode returns null otherwise, and
 * toString gives a Turkish label.
 */
package order;

public enum Side {
    Sell('S'),
    Buy('A');

    public final char code;

    Side(char code) {
        this.code = code;
    }

    public static Side fromCode(char code) {
        for (Side side : Side.values()) {
            if (code == side.code)
                return side;
        }
        return null;
    }

    @Override
    public String toString() {
        if (this.equals(Sell))
            return "Kısa";
        else
            return "Uzun";
    }
}
