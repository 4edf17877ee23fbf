package app.launcher;

/**
 * The key a notification badge is kept under. BadgeData needs one key that matches no app, for
 * its shared empty value.
 */
public final class ComponentKeyMatcher {
    public static final ComponentKeyMatcher EMPTY = new ComponentKeyMatcher();

    private ComponentKeyMatcher() {
    }

    @Override
    public String toString() {
        return "ComponentKeyMatcher{EMPTY}";
    }
}
