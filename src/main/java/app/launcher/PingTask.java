package app.launcher;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports how one advertising-id lookup went: whether it succeeded, whether the user limits ad
 * tracking, the id's length (never the id itself) and the time it took.
 */
final class PingTask implements Runnable {
    private final AdvertisingIdClient.Info info;
    private final boolean success;
    private final long elapsedTime;

    PingTask(final AdvertisingIdClient.Info info, final boolean success, final long elapsedTime) {
        this.info = info;
        this.success = success;
        this.elapsedTime = elapsedTime;
    }

    @Override
    public final void run() {
        final Map<String, String> parameters = new HashMap<>();
        parameters.put("tag", "AdvertisingIdClient");
        parameters.put("success", this.success ? "1" : "0");
        if (this.info != null) {
            parameters.put("limit_ad_tracking", this.info.isLimitAdTrackingEnabled() ? "1" : "0");
            if (this.info.getId() != null) {
                parameters.put("ad_id_size", Integer.toString(this.info.getId().length()));
            }
        }
        parameters.put("time_spent", Long.toString(this.elapsedTime));
        new AdIdUploader().upload(parameters);
    }
}
