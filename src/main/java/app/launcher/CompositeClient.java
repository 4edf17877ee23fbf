package app.launcher;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.ClientSettings;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.locks.Lock;

/**
 * An API client's clients split over two connection managers: those that need the user's
 * sign-in (secondary) and the rest (primary). Each side's events come in through
 * ConnectionStateListener (primary) and ConnectionCallbackForwarder (secondary); once both sides
 * have answered, checkCompletion tells the owner the joint outcome: connected when both are,
 * else the failure of the side that failed (the primary's first).
 */
final class CompositeClient {
    final Lock lock;
    final ClientConnectionManager primaryClients;
    final ClientConnectionManager secondaryClients;
    ConnectionResult primaryResult;
    ConnectionResult secondaryResult;
    boolean pendingSuspension;
    Bundle connectionHint;
    private final StateCallback owner;

    CompositeClient(final Context context, final ApiClientImpl owner, final Lock lock, final Looper looper,
            final ClientSettings settings, final Map<Api<?>, Boolean> enabledApis,
            final Map<Api.ClientKey<?>, Api.Client> primary, final ArrayList<CallbackBinding> primaryCallbacks,
            final Map<Api.ClientKey<?>, Api.Client> secondary, final ArrayList<CallbackBinding> secondaryCallbacks) {
        this.lock = lock;
        this.owner = owner;
        final GoogleApiAvailabilityLight availability = GoogleApiAvailabilityLight.getInstance();
        primaryClients = new ClientConnectionManager(context, owner, lock, looper, availability, primary, null,
                enabledApis, null, primaryCallbacks, new ConnectionStateListener(this));
        secondaryClients = new ClientConnectionManager(context, owner, lock, looper, availability, secondary,
                settings, enabledApis, null, secondaryCallbacks, new ConnectionCallbackForwarder(this));
    }

    void connect() {
        lock.lock();
        try {
            primaryResult = null;
            secondaryResult = null;
            connectionHint = null;
            primaryClients.onDestroy();
            secondaryClients.onDestroy();
        } finally {
            lock.unlock();
        }
    }

    /** Reports once both sides have answered; the side that still connects is let go on a failure. */
    static void checkCompletion(final CompositeClient client) {
        final ConnectionResult primary = client.primaryResult;
        final ConnectionResult secondary = client.secondaryResult;
        if (primary == null || secondary == null) {
            return;
        }
        if (primary.isSuccess() && secondary.isSuccess()) {
            client.owner.onSaveState(client.connectionHint);
        } else if (!primary.isSuccess()) {
            client.secondaryClients.onAttach();
            client.owner.onEvent(primary);
        } else {
            client.primaryClients.onAttach();
            client.owner.onEvent(secondary);
        }
    }

    /** Both sides have been suspended: the owner hears it once, and the next connect starts over. */
    static void handleSuspension(final CompositeClient client, final int cause, final boolean fatal) {
        client.primaryResult = null;
        client.secondaryResult = null;
        client.owner.onResult(cause, fatal);
    }
}
