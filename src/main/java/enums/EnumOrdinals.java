/*
 * Maps the confirmation's one-based mode to a zero-based index.
 */
package enums;

public final class EnumOrdinals {
    /** The confirmation's modes 1 add, 2 remove, 3 admin are the ordinals 0, 1, 2. */
    public static int ordinal(int mode) {
        return mode - 1;
    }
}
