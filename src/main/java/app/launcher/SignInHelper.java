package app.launcher;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * The sign-in client of an API whose client needs the user's account: made from the builder
 * when there is one (declared), for the sign-in intent that a call answers code 4 with. Google's
 * sign-in service is not rebuilt, so the client only reports how its connection went.
 */
final class SignInHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final TaggedLogger.Tag LOG = TaggedLogger.forTag("SignInHelper");
    final SignInClient declared;

    SignInHelper(final Context context, final Handler handler, final ClientSettings settings,
            final Api.AbstractClientBuilder<? extends SignInClient, SignInOptions> clientFactory) {
        declared = clientFactory == null || settings == null ? null
                : clientFactory.buildClient(context, handler.getLooper(), settings, SignInOptions.DEFAULT, this, this);
    }

    @Override
    public void onConnected(final Bundle connectionHint) {
        LOG.info("Sign-in client connected");
    }

    @Override
    public void onConnectionSuspended(final int cause) {
        LOG.info("Sign-in client suspended: %d", cause);
    }

    @Override
    public void onConnectionFailed(final ConnectionResult result) {
        LOG.warn("Sign-in client failed: %s", result);
    }
}
