/*
 * Throws a NullPointerException carrying the given message when value is null; otherwise it does
 * nothing.
 */
package app.launcher;

final class NullCheck
{
    static <T> void checkNotNull(T value, String message)
    {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }
}
