/*
 * Thread that, once started, passes the parameter map kept from its constructor to a new
 * AdIdUploader's upload method; nothing runs until start() is called.
 */
package app.launcher;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Map;

public final class AdIdThread
        extends Thread
{
    private Map parameters;

    public AdIdThread(AdvertisingIdClient client, Map parameters)
    {
        this.parameters = parameters;
    }

    public final void run()
    {
        new AdIdUploader().upload(this.parameters);
    }
}
