/*
 * Routes a client's connection lifecycle through a swappable ClientState object. Connection
 * callbacks, failures and API calls are forwarded to whichever state is current, and each
 * transition replaces the volatile state field. onConnected, suspend, handleFailure and
 * resetToDisconnected hold the shared lock while they reach the state. resetToDisconnected also
 * wakes waiters on the lock's condition. Deferred work goes through post, which queues a
 * StateAction on ManagerHandler so it runs on the given looper only if the state it was built for
 * is still current.
 */
package app.launcher;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.internal.ClientSettings;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public final class ClientConnectionManager implements ComponentHost, ConnectionEventListener {
    /**
     * Supplied by the caller, so other code can share it; onConnected, suspend, handleFailure and
     * resetToDisconnected hold it while touching the state.
     */
    final Lock lock;
    /**
     * Created from lock in the constructor and signalled in resetToDisconnected, so any thread
     * awaiting it wakes after a reset.
     */
    final Condition condition;
    final GoogleApiAvailabilityLight settings;
    ClientSettings policy;
    Map<Api<?>, Boolean> enabledApis;
    Api.AbstractClientBuilder<? extends SignInClient, SignInOptions> signInBuilder;
    final StateCallback callbackManager;
    final ApiClientImpl owner;
    /**
     * Cleared by onAttach, but only when the current state's disconnect returns true.
     */
    final Map<Api.ClientKey<?>, ConnectionResult> pendingResults;
    /**
     * Volatile because apiEnqueue, submit, isReady, onDestroy and onAttach read it without taking
     * the lock.
     */
    volatile ClientState state;
    private ConnectionResult connectionResult;
    int connectionCount;
    /**
     * Handler on the supplied looper; message id 1 carries a StateAction to run.
     */
    final ManagerHandler declared;
    final Map<Api.ClientKey<?>, Api.Client> clients;
    final Context context;

    public ClientConnectionManager(Context context,
                                    ApiClientImpl owner,
                                    Lock lock,
                                    Looper looper,
                                    GoogleApiAvailabilityLight settings,
                                    Map<Api.ClientKey<?>, Api.Client> clients,
                                    ClientSettings policy,
                                    Map<Api<?>, Boolean> enabledApis,
                                    Api.AbstractClientBuilder<? extends SignInClient, SignInOptions> signInBuilder,
                                    ArrayList<CallbackBinding> callbacks,
                                    StateCallback callbackManager) {
        this.pendingResults = new HashMap<>();
        this.connectionResult = null;
        this.context = context;
        this.lock = lock;
        this.settings = settings;
        this.clients = clients;
        this.policy = policy;
        this.enabledApis = enabledApis;
        this.signInBuilder = signInBuilder;
        this.owner = owner;
        this.callbackManager = callbackManager;
        // Each callback binding is attached to this manager before the handler, the condition and
        // the initial state are created.
        Iterator<CallbackBinding> iter = callbacks.iterator();
        while (iter.hasNext()) {
            iter.next().attach(this);
        }
        this.declared = new ManagerHandler(this, looper);
        this.condition = lock.newCondition();
        // Starts disconnected, so isReady returns false until the state becomes a
        // ClientConnectionState.
        this.state = new DisconnectedState(this);
    }

    @Override
    public final void onConnected(Bundle connectionInfo) {
        this.lock.lock();
        try {
            this.state.onConnected(connectionInfo);
        } finally {
            this.lock.unlock();
        }
    }

    @Override
    public final void suspend(int reason) {
        this.lock.lock();
        try {
            this.state.suspend(reason);
        } finally {
            this.lock.unlock();
        }
    }

    // Records the result and falls back to a fresh disconnected state
    final void resetToDisconnected(ConnectionResult result) {
        this.lock.lock();
        try {
            this.connectionResult = result;
            this.state = new DisconnectedState(this);
            // The fresh state's connect runs while the lock is still held, so no other locked
            // callback can interleave with its first steps.
            this.state.connect();
            // Signals only after the new state is in place, so woken threads see it.
            this.condition.signalAll();
        } finally {
            this.lock.unlock();
        }
    }

    final void post(StateAction callback) {
        // Id 1 is the one ManagerHandler treats as a StateAction; the action is skipped later if
        // the state has changed by the time it runs.
        Message msg = this.declared.obtainMessage(1, callback);
        this.declared.sendMessage(msg);
    }

    @Override
    public final <A extends Api.AnyClient, R extends Result, T extends TypedApiCall<R, A>> T apiEnqueue(T request) {
        // prepare runs before the state sees the request; no lock is taken, so the call goes to
        // whatever the volatile field holds at that moment.
        request.prepare();
        return this.state.execute(request);
    }

    @Override
    public final void onDestroy() {
        this.state.reconnect();
    }

    @Override
    public final <A extends Api.AnyClient, T extends TypedApiCall<? extends Result, A>> T submit(T request) {
        request.prepare();
        return this.state.enqueue(request);
    }

    @Override
    public final void onAttach() {
        // Pending results are dropped only when the state reports that its disconnect took effect.
        if (this.state.disconnect()) {
            this.pendingResults.clear();
        }
    }

    @Override
    public final void onStart() {
        // Acts only in a connected state whose reconnecting flag is set: the flag is cleared
        // first, cancelAll is called on the manager's handler, and then that state disconnects.
        if (isReady()) {
            ClientConnectionState connected = (ClientConnectionState) this.state;
            if (connected.reconnecting) {
                connected.reconnecting = false;
                connected.connectionStatus.owner.declared.cancelAll();
                connected.disconnect();
            }
        }
    }

    @Override
    public final boolean isReady() {
        return this.state instanceof ClientConnectionState;
    }

    @Override
    public final void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        // String.valueOf turns a null prefix into "null"; nested client dumps get two extra
        // spaces, so a prefix of "  " becomes "    ".
        String indent = String.valueOf(prefix).concat("  ");
        writer.append(prefix).append("mState=").println(this.state);
        // One section per enabled API, with its client looked up in clients by the API's client
        // key.
        for (Api<?> api : this.enabledApis.keySet()) {
            writer.append(prefix).append(api.getName()).println(":");
            this.clients.get(api.getClientKey()).dump(indent, fd, writer, args);
        }
    }

    @Override
    public final void handleFailure(ConnectionResult result, Api<?> api, boolean isResolutionResult) {
        this.lock.lock();
        try {
            this.state.onFailure(result, api, isResolutionResult);
        } finally {
            this.lock.unlock();
        }
    }
}
