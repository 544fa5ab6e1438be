/*
 * Put and call keyed by one character; fromCode returns null for anything but 'P' or 'C'.
 */
package order;

public enum OptionType {
    Put('P'),
    Call('C');

    public final char code;

    OptionType(char code) {
        this.code = code;
    }

    public static OptionType fromCode(char code) {
        for (OptionType t : OptionType.values()) {
            if (code == t.code)
                return t;
        }
        return null;
    }

    @Override
    public String toString() {
        // Anything that is not Put prints as Call.
        if (this.equals(Put))
            return "Put";
        else
            return "Call";
    }
}
