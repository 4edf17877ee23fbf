/*
 * Value type that wraps a non-null account name. Two instances are equal exactly when their names
 * match, and a sentinel name stands for the absent account.
 */
package app.launcher;

import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;

import java.util.Arrays;

public final class ContextAccount {
    /**
     * Sentinel for the absent account; it equals any ContextAccount built with the same sentinel
     * name.
     */
    private static ContextAccount NULL_ACCOUNT;
    private static AccountCallback pendingCallback;
    private final String accountName;

    static {
        ContextAccount.NULL_ACCOUNT = new ContextAccount("@@ContextManagerNullAccount@@");
        ContextAccount.pendingCallback = null;
    }

    public ContextAccount(final String name) {
        // Null names are rejected here, so accountName is never null after construction.
        this.accountName = (String) Preconditions.checkNotNull(name);
    }

    @Override
    public final boolean equals(final Object o) {
        boolean b = true;
        if (this == o) {
            return b;
        }
        if (o instanceof ContextAccount) {
            final ContextAccount contextAccount = (ContextAccount) o;
            b = TextUtils.equals(this.accountName, contextAccount.accountName);
            return b;
        }
        b = false;
        return b;
    }

    @Override
    public final int hashCode() {
        // A one-element array hashes to 31 plus the name's hash, which keeps it consistent with
        // the name-based equals.
        return Arrays.hashCode(new Object[]{this.accountName});
    }

    @Override
    public final String toString() {
        // Returns a fixed string, so the account name never appears in logs.
        return "#account#";
    }
}
