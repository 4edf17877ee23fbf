/*
 * Api.Client with sign-in operations: disconnect, record an accessed account, set callbacks and
 * sign out.
 */
package app.launcher;

import android.accounts.Account;

import com.google.android.gms.common.api.Api;

public interface SignInClient extends Api.Client {
    void disconnectClient();

    void onAccountAccessed(Account account, boolean flag);

    void setCallbacks(SignInCallbacks callbacks);

    void signOut();
}
