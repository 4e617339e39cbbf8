/*
 * Carries VK's error message when a call fails with error code 5.
 */
package api;

/** The VK API refused the token (error 5): the caller signs the user out. */
public final class TokenExpiredException extends Exception {
    public TokenExpiredException(String message) {
        super(message);
    }
}
