// Stand-in for the context manager (Awareness) service of the Play services app, which is not rebuilt: it answers the weather request from a local file.
package com.google.android.gms.contextmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import app.launcher.ContextData;
import app.launcher.ContextParams;

/**
 * The binder that a bind to the Awareness service reaches. A registerListener call (code 15)
 * for the weather is answered at once through the caller's pending result (code 6) with the
 * reading in the file given, written as properties: celsius (a number), conditions (names from
 * CONDITIONS, comma-separated, the main one first) and humidity (percent). Without a readable
 * file the answer is an error status, as when the service has no weather.
 */
public final class WeatherServiceStandIn extends Binder {
    private static final String SERVICE = "com.google.android.gms.contextmanager.internal.IContextManagerService";
    private static final String PENDING_RESULT = "com.google.android.gms.contextmanager.internal.IContextManagerPendingResult";
    /** The condition names, in the order of their ids (1 to 9) as the launcher reads them. */
    private static final List<String> CONDITIONS = Arrays.asList(
            "clear", "cloudy", "foggy", "hazy", "icy", "rainy", "snowy", "stormy", "windy");

    private final File reading;

    public WeatherServiceStandIn(final File reading) {
        this.reading = reading;
    }

    @Override
    protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags)
            throws RemoteException {
        if (code != 15) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(SERVICE);
        final IBinder pendingResult = data.readStrongBinder();
        data.readString();
        data.readString();
        data.readString();
        final ContextParams params = data.readInt() != 0 ? ContextParams.CREATOR.createFromParcel(data) : null;
        reply.writeNoException();

        ContextData weather = null;
        Status status = new Status(CommonStatusCodes.DEVELOPER_ERROR, "Only the weather is served");
        if (params != null && params.getContextType() == ContextParams.TYPE_WEATHER) {
            try {
                weather = readWeather();
                status = Status.RESULT_SUCCESS;
            } catch (IOException | RuntimeException e) {
                status = new Status(CommonStatusCodes.ERROR, "No weather reading: " + e.getMessage());
            }
        }
        final Parcel answer = Parcel.obtain();
        final Parcel answerReply = Parcel.obtain();
        try {
            answer.writeInterfaceToken(PENDING_RESULT);
            answer.writeInt(1);
            status.writeToParcel(answer, 0);
            if (weather != null) {
                answer.writeInt(1);
                weather.writeToParcel(answer, 0);
            } else {
                answer.writeInt(0);
            }
            pendingResult.transact(6, answer, answerReply, 0);
            answerReply.readException();
        } finally {
            answer.recycle();
            answerReply.recycle();
        }
        return true;
    }

    private ContextData readWeather() throws IOException {
        final Properties properties = new Properties();
        try (InputStream in = new FileInputStream(reading)) {
            properties.load(in);
        }
        final String[] names = properties.getProperty("conditions", "").split(",");
        final int[] conditions = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            final int index = CONDITIONS.indexOf(names[i].trim().toLowerCase(Locale.ROOT));
            if (index < 0) {
                throw new IllegalArgumentException("unknown condition " + names[i]);
            }
            conditions[i] = index + 1;
        }
        return new ContextData(conditions, Float.parseFloat(properties.getProperty("celsius")),
                Integer.parseInt(properties.getProperty("humidity", "0")), reading.lastModified());
    }
}
