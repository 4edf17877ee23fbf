package app.launcher;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.util.ArraySet;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.Preconditions;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The process's one manager of API connections, made by the first ApiHandle: each API's client is
 * connected once and shared by the handles of that API (ClientConnection), on the manager's own
 * thread. Its handler takes: 2 a countdown that waits for the clients it names, 3 a refresh that
 * connects the clients again, 5 a failure that a lifecycle helper could not resolve, 7 a new
 * handle. The lifecycle client that is started (ManagedClient) names the keys it tracks.
 */
final class ApiManager implements Handler.Callback {
    static final Object LOCK = new Object();
    private static ApiManager instance;

    final Context context;
    final Handler handler;
    final Map<ApiKey<?>, ClientConnection<?>> connections = new ConcurrentHashMap<>();
    ManagedClient lifecycleClient;
    final Set<ApiKey<?>> trackedKeys = new ArraySet<>();
    private final AtomicInteger nextId = new AtomicInteger();

    private ApiManager(final Context context, final Looper looper) {
        this.context = context;
        this.handler = new Handler(looper, this);
    }

    static ApiManager getInstance(final Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                final HandlerThread thread = new HandlerThread("GoogleApiHandler", Process.THREAD_PRIORITY_FOREGROUND);
                thread.start();
                instance = new ApiManager(context.getApplicationContext(), thread.getLooper());
            }
            return instance;
        }
    }

    /** The manager that a handle already made; callers come after their handles. */
    static ApiManager getInstance() {
        synchronized (LOCK) {
            Preconditions.checkNotNull(instance, "Must guarantee manager is non-null before using getInstance");
            return instance;
        }
    }

    int nextId() {
        return nextId.getAndIncrement();
    }

    /** Connects again the clients that are not connected (a failure was resolved). */
    void refresh() {
        handler.sendMessage(handler.obtainMessage(3));
    }

    /** A failure that the handle's lifecycle helper could not resolve fails its waiting calls. */
    void handleFailure(final ConnectionResult result, final int clientId) {
        handler.sendMessage(handler.obtainMessage(5, clientId, 0, result));
    }

    <A extends Api.AnyClient> void enqueue(final ApiHandle<?> handle, final TypedApiCall<? extends Result, A> call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                connectionFor(handle).enqueue(call);
            }
        });
    }

    private <O extends Api.ApiOptions> ClientConnection<?> connectionFor(final ApiHandle<O> handle) {
        ClientConnection<?> connection = connections.get(handle.getApiKey());
        if (connection == null) {
            connection = new ClientConnection<>(this, handle);
            connections.put(handle.getApiKey(), connection);
        }
        return connection;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            case 2:
                final ResultCountdown countdown = (ResultCountdown) msg.obj;
                for (final ApiKey<?> key : countdown.results.keySet()) {
                    final ClientConnection<?> connection = connections.get(key);
                    if (connection == null) {
                        countdown.onResult(key, new ConnectionResult(ConnectionResult.API_UNAVAILABLE));
                    } else if (connection.hasConnectedClient()) {
                        countdown.onResult(key, ConnectionResult.RESULT_SUCCESS);
                    } else {
                        connection.waitFor(countdown);
                    }
                }
                return true;
            case 3:
                for (final ClientConnection<?> connection : connections.values()) {
                    connection.connect();
                }
                return true;
            case 5:
                for (final ClientConnection<?> connection : connections.values()) {
                    if (connection.clientId == msg.arg1) {
                        connection.handleFailure((ConnectionResult) msg.obj, null, false);
                    }
                }
                return true;
            case 7:
                connectionFor((ApiHandle<?>) msg.obj).connect();
                return true;
            default:
                Log.w("GoogleApiManager", "Unknown message id: " + msg.what);
                return false;
        }
    }
}
