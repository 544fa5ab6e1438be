/*
 * Exercise styles keyed by one character; fromCode scans the constants and returns null for an
 * unknown character.
 */
package order;

public enum ExerciseStyle {
    American('A'),
    Euro('E');

    public final char code;

    ExerciseStyle(char code) {
        this.code = code;
    }

    public static ExerciseStyle fromCode(char code) {
        for (ExerciseStyle style : ExerciseStyle.values()) {
            if (code == style.code)
                return style;
        }
        return null;
    }
}
