package app.launcher;

import android.content.Context;
import android.text.TextUtils;

/**
 * Where support mail goes. A build may name its own address in the string resource
 * support_email; a build without it has no SupportInfo and the support form uses its built-in
 * address.
 */
public final class SupportInfo {
    private final String email;

    private SupportInfo(final String email) {
        this.email = email;
    }

    /**
     * Null when the build names no support address.
     */
    public static SupportInfo getInstance(final Context context) {
        final int id = context.getResources().getIdentifier("support_email", "string", context.getPackageName());
        if (id == 0) {
            return null;
        }
        final String email = context.getString(id);
        return TextUtils.isEmpty(email) ? null : new SupportInfo(email);
    }

    public String getEmail() {
        return email;
    }
}
