package app.launcher;

import android.content.Context;
import android.os.Looper;

final class SignInClientBuilder extends Api.ClientBuilder {
    SignInClientBuilder() {
    }

    @Override
    public final Api.Client createClient(Context context, Looper looper, ClientSettings settings, Object previous, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
        // Null options fall back to SignInOptions.DEFAULT, so SignInClientImpl never receives null
        // options.
        SignInOptions options = (SignInOptions) previous;
        if (options == null) {
            options = SignInOptions.DEFAULT;
        }
        return new SignInClientImpl(context, looper, true, settings, options, connectionCallbacks, failedListener);
    }
}
