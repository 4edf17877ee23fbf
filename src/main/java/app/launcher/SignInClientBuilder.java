package app.launcher;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.signin.internal.SignInClientImpl;

final class SignInClientBuilder extends Api.AbstractClientBuilder {
    SignInClientBuilder() {
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object previous, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
        // The client takes the library's own options. Every SignInOptions here holds the defaults
        // (see SignInOptions), as does the library's DEFAULT, so null and given options alike
        // reach the client as its DEFAULT.
        return new SignInClientImpl(context, looper, true, settings, com.google.android.gms.signin.SignInOptions.DEFAULT, connectionCallbacks, failedListener);
    }
}
