package app.launcher;

import android.os.Bundle;
import android.os.DeadObjectException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * One API's client as the ApiManager shares it between handles, used on the manager's thread:
 * calls wait until the client is connected, countdowns learn how connecting ended, and the
 * listeners registered with the client are kept by key. The client reaches the Play services
 * app, which is not here: connecting fails, and the waiting calls fail with the reason.
 */
final class ClientConnection<O extends Api.ApiOptions> implements ConnectionEventListener {
    private final ApiManager manager;
    private final ApiKey<O> apiKey;
    final Api.Client client;
    final SignInHelper signInHelper;
    final int clientId;
    final Map<ListenerKey<?>, Registration<?>> listeners = new HashMap<>();
    private final Queue<TypedApiCall<? extends Result, ?>> waitingCalls = new LinkedList<>();
    private final List<ResultCountdown> countdowns = new ArrayList<>();

    ClientConnection(final ApiManager manager, final ApiHandle<O> handle) {
        this.manager = manager;
        this.apiKey = handle.getApiKey();
        this.clientId = handle.id;
        this.client = handle.createClient(manager.handler.getLooper(), this);
        this.signInHelper = client.requiresSignIn() ? handle.createHelper(manager.context, manager.handler) : null;
    }

    Api.Client getClient() {
        return client;
    }

    boolean hasConnectedClient() {
        return client.isConnected();
    }

    void connect() {
        if (client.isConnected() || client.isConnecting()) {
            return;
        }
        client.connect(new BaseGmsClient.ConnectionProgressReportCallbacks() {
            @Override
            public void onReportServiceBinding(final ConnectionResult result) {
                if (!result.isSuccess()) {
                    manager.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleFailure(result, null, false);
                        }
                    });
                }
            }
        });
    }

    /** The countdown hears how this client's connecting ends. */
    void waitFor(final ResultCountdown countdown) {
        countdowns.add(countdown);
        connect();
    }

    <A extends Api.AnyClient> void enqueue(final TypedApiCall<? extends Result, A> call) {
        if (client.isConnected()) {
            run(call);
        } else {
            waitingCalls.add(call);
            connect();
        }
    }

    @SuppressWarnings("unchecked")
    private void run(final TypedApiCall<? extends Result, ?> call) {
        try {
            ((TypedApiCall<? extends Result, Api.AnyClient>) call).execute(client);
        } catch (DeadObjectException e) {
            // The call has failed with the remote error; the client is let go and connects anew.
            client.disconnect();
        }
    }

    @Override
    public void onConnected(final Bundle connectionInfo) {
        for (final ResultCountdown countdown : countdowns) {
            countdown.onResult(apiKey, ConnectionResult.RESULT_SUCCESS);
        }
        countdowns.clear();
        while (!waitingCalls.isEmpty()) {
            run(waitingCalls.remove());
        }
    }

    /** The connection was lost: calls made meanwhile wait, and it connects again. */
    @Override
    public void suspend(final int reason) {
        connect();
    }

    @Override
    public void handleFailure(final ConnectionResult result, final Api<?> api, final boolean isResolutionResult) {
        for (final ResultCountdown countdown : countdowns) {
            countdown.onResult(apiKey, result);
        }
        countdowns.clear();
        final Status status = new Status(result.getErrorCode(), result.getErrorMessage(), result.getResolution());
        while (!waitingCalls.isEmpty()) {
            waitingCalls.remove().setFailedResult(status);
        }
    }
}
