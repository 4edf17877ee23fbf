/*
 * Options type for SignInApi.API. The constructor sets every field to false or null whatever it is
 * passed, so DEFAULT and any other instance hold identical values, and both getters return null.
 */
package app.launcher;

import com.google.android.gms.common.api.Api;

public final class SignInOptions implements Api.ApiOptions.Optional {
    public static final SignInOptions DEFAULT;
    final boolean accountId;
    final boolean auth;
    final String displayName;
    final boolean email;
    final boolean familyId;
    final String iconUrl;

    private final Long createdAtSeconds;
    private final Long expiryTimeSeconds;

    static {
        new SignInStaticInit();
        // DEFAULT is the only instance this class creates, since the constructor is private and
        // called only here.
        DEFAULT = new SignInOptions(false, false, (String) null, false, (String) null, false, (Long) null, (Long) null);
    }

    private SignInOptions(boolean accountId, boolean auth, String displayName, boolean email, String iconUrl, boolean familyId, Long createdAtSeconds, Long expiryTimeSeconds) {
        this.accountId = false;
        this.auth = false;
        this.displayName = null;
        this.email = false;
        this.familyId = false;
        this.iconUrl = null;
        this.createdAtSeconds = null;
        this.expiryTimeSeconds = null;
    }

    public final Long getExpiryTimeSeconds() {
        return this.expiryTimeSeconds;
    }

    public final Long getCreatedAtSeconds() {
        return this.createdAtSeconds;
    }
}
