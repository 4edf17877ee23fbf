package app.launcher;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * An API client over its APIs' clients, connected through one ClientConnectionManager. It keeps
 * the calls in flight (ClientRegistry), the calls that wait for the connection, and the steps held
 * on their results. Told of the manager's events (StateCallback): connected, it runs the waiting
 * calls; suspended, it connects again after a pause or when Play services is back; failed, the
 * waiting calls fail with the reason.
 */
final class ApiClientImpl implements StateCallback {
    /** Pause before a suspended client connects again. */
    private static final long RECONNECT_DELAY_MILLIS = 5000;
    /** Longest wait for Play services to come back after a suspension. */
    private static final long RESUME_TIMEOUT_MILLIS = 120000;

    final Lock lock = new ReentrantLock();
    final Map<Api.ClientKey<?>, Api.Client> clients;
    final ClientRegistry declared;
    final Set<HeldListener> heldListeners = Collections.newSetFromMap(new ConcurrentHashMap<HeldListener, Boolean>());
    final Queue<TypedApiCall<?, ?>> queuedCalls = new LinkedList<>();
    /** The scopes that the connected APIs were granted. */
    Set<Scope> grantedScopes = Collections.emptySet();
    private final Context context;
    private final ClientMessageHandler handler;
    private final ClientConnectionManager manager;
    private boolean suspended;

    ApiClientImpl(final Context context, final Looper looper, final ClientSettings settings,
            final Map<Api<?>, Boolean> enabledApis, final Map<Api.ClientKey<?>, Api.Client> clients,
            final ArrayList<CallbackBinding> callbacks) {
        this.context = context;
        this.clients = clients;
        this.declared = new ClientRegistry(clients);
        this.handler = new ClientMessageHandler(this, looper);
        this.manager = new ClientConnectionManager(context, this, lock, looper, GoogleApiAvailabilityLight.getInstance(),
                clients, settings, enabledApis, null, callbacks, this);
    }

    void connect() {
        lock.lock();
        try {
            manager.onDestroy();
        } finally {
            lock.unlock();
        }
    }

    boolean isConnected() {
        return manager.isReady();
    }

    boolean hasHeldListeners() {
        return !heldListeners.isEmpty();
    }

    /** The reconnect pause ran out (message 1). */
    static void handleReconnect(final ApiClientImpl client) {
        client.resume();
    }

    /** Play services came back, or the wait for it ran out (message 2). */
    static void handleTimeout(final ApiClientImpl client) {
        client.handler.removeMessages(1);
        client.resume();
    }

    private void resume() {
        lock.lock();
        try {
            if (suspended) {
                suspended = false;
                manager.onDestroy();
            }
        } finally {
            lock.unlock();
        }
    }

    /** Connected: the calls that waited run now. */
    @Override
    public void onSaveState(final Bundle outState) {
        suspended = false;
        handler.removeMessages(1);
        handler.removeMessages(2);
        while (!queuedCalls.isEmpty()) {
            manager.apiEnqueue(queuedCalls.remove());
        }
    }

    /** The connection was lost: connect again after a pause, or once Play services is back. */
    @Override
    public void onResult(final int cause, final boolean isDetected) {
        suspended = true;
        handler.sendMessageDelayed(handler.obtainMessage(1), RECONNECT_DELAY_MILLIS);
        AvailabilityHelper.addDismissListener(context.getApplicationContext(), new WeakClientCallback(this));
        handler.sendMessageDelayed(handler.obtainMessage(2), RESUME_TIMEOUT_MILLIS);
    }

    /** Connecting failed: the calls that waited fail with the reason. */
    @Override
    public void onEvent(final ConnectionResult result) {
        suspended = false;
        final Status status = new Status(result.getErrorCode(), result.getErrorMessage(), result.getResolution());
        while (!queuedCalls.isEmpty()) {
            queuedCalls.remove().setFailedResult(status);
        }
    }
}
