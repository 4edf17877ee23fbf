package app.launcher;

import android.content.Context;
import android.os.Looper;

final class SignInInternalClientBuilder extends Api.ClientBuilder {
    SignInInternalClientBuilder() {
    }

    @Override
    public final Api.Client createClient(Context context, Looper looper, ClientSettings settings, Object options, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
        // Every call throws, so no client can be built through INTERNAL_API with this builder.
        throw new NoSuchMethodError();
    }
}
