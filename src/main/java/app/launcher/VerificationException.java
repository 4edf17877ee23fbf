package app.launcher;

/**
 * A licence answer that cannot be checked (its signature does not decode); the code entry
 * treats it as a refusal.
 */
public class VerificationException extends Exception {

    public VerificationException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
