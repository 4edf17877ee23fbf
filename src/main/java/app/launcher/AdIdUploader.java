package app.launcher;

import android.net.Uri;

import java.util.Map;

/**
 * Sends the ad-id ping. Google's ad server that takes it is not reached from here: the ping is
 * built as its query and ends where the request would go out, logged the way a failed request is.
 */
final class AdIdUploader {

    final void upload(final Map<?, ?> parameters) {
        final Uri.Builder ping = new Uri.Builder();
        for (final Map.Entry<?, ?> parameter : parameters.entrySet()) {
            ping.appendQueryParameter(String.valueOf(parameter.getKey()), String.valueOf(parameter.getValue()));
        }
        TaggedLogger.forTag("AdIdUploader").warn("No ad server for the ping %s", ping.build().getEncodedQuery());
    }
}
