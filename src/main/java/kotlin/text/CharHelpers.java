/*
 * Provides static char helpers for decimal digits, case-insensitive equality, surrogate checks and
 * titlecasing, mostly by delegating to CharsKt.
 */
package kotlin.text;

class CharHelpers {
    public CharHelpers() {}

    public static int digitToInt(char c) {
        // digitOf answers negative when the char is not a digit in radix 10, and that case becomes
        // the exception below.
        int digit = CharsKt.digitOf(c, 10);
        if (digit < 0) {
            throw new IllegalArgumentException("Char " + c + " is not a decimal digit");
        }
        return digit;
    }

    // Compares two chars, optionally ignoring case.
    public static final boolean charsEqual(char a, char b, boolean ignoreCase) {
        if (a == b) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperA = Character.toUpperCase(a);
        char upperB = Character.toUpperCase(b);
        // Comparing only the uppercase forms can miss pairs that agree only once lowered, so the
        // lowercase forms of the uppercased chars are compared as well.
        return upperA == upperB || Character.toLowerCase(upperA) == Character.toLowerCase(upperB);
    }

    // True for chars in the surrogate range.
    public static boolean isSurrogate(char ch) {
        return '\ud800' <= ch && ch < '\ue000';
    }

    public static String titlecase(char ch) {
        return CharsKt.titlecase(ch);
    }
}
