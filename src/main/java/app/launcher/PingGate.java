/*
 * Process-wide singleton that decides whether an ad-id ping is sent. maybePing reads a configured
 * sampling ratio and, for the sampled share of calls, starts a new thread running PingTask.
 */
package app.launcher;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class PingGate
{
    private static PingGate instance;
    public final Context context;

    private PingGate(Context context)
    {
        this.context = context;
    }

    public static PingGate getInstance(Context context)
    {
        synchronized (PingGate.class)
        {
            // The first caller's context is kept; contexts passed later are ignored.
            if (instance == null) {
                instance = new PingGate(context);
            }
            return instance;
        }
    }

    public final void maybePing(AdvertisingIdClient.Info info, boolean success, long elapsedTime)
    {
        // 0.0 is passed as the fallback when the ratio is not configured.
        float pingRatio = new PingConfig(this.context).getFloat("gads:ad_id_use_shared_preference:ping_ratio", 0.0F);
        // only a sampled share of calls sends a ping
        if (Math.random() > pingRatio) {
            return;
        }
        // The ping runs on its own thread, so the caller does not wait for it.
        new Thread(new PingTask(info, success, elapsedTime)).start();
    }
}
