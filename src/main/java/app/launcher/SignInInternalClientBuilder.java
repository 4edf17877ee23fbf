/*
 * Client builder for SignInApi's internal API that never produces a client.
 */
package app.launcher;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class SignInInternalClientBuilder extends Api.AbstractClientBuilder {
    SignInInternalClientBuilder() {
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
        // Every build attempt fails with NoSuchMethodError, so setting up INTERNAL_API ends in
        // this error.
        throw new NoSuchMethodError();
    }
}
