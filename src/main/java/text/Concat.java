/*
 * Builds two-parameter query strings from two numbers and their prefixes, without URL encoding.
 */
package text;

public final class Concat {
    /** Joins each prefix with its number: of(5, 7, "chat_id=", "&member_id=") is "chat_id=5&member_id=7". */
    public static String of(int first, int second, String firstPrefix, String secondPrefix) {
        return firstPrefix + first + secondPrefix + second;
    }
}
