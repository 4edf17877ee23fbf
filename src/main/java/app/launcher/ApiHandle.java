package app.launcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;

/**
 * An API as a caller holds it: its calls go to the API's one client, which the ApiManager
 * connects and shares (ClientConnection). Subclasses say how the client and its sign-in helper
 * are made.
 */
public abstract class ApiHandle<O extends Api.ApiOptions> implements HasApiKey<O> {
    final Context context;
    private final Api<O> api;
    final Looper looper;
    private final ApiKey<O> apiKey;
    final ApiManager manager;
    /** Tells this handle's failures apart in the manager (ApiManager.handleFailure). */
    final int id;

    protected ApiHandle(final Context context, final Api<O> api, final Looper looper) {
        this.context = context.getApplicationContext();
        this.api = api;
        this.looper = looper;
        this.apiKey = new ApiKey<>(api);
        this.manager = ApiManager.getInstance(this.context);
        this.id = manager.nextId();
    }

    @Override
    public final ApiKey<O> getApiKey() {
        return apiKey;
    }

    final Api<O> getApi() {
        return api;
    }

    public abstract Api.Client createClient(Looper looper, ClientConnection<O> callbacks);

    public abstract SignInHelper createHelper(Context context, Handler handler);

    /** The call runs once the API's client is connected, or fails with the reason it is not. */
    final <A extends Api.AnyClient, T extends TypedApiCall<? extends Result, A>> T enqueueCall(final T call) {
        manager.enqueue(this, call);
        return call;
    }

    final <A extends Api.AnyClient, R extends Result, T extends TypedApiCall<R, A>> T executeCall(final T call) {
        manager.enqueue(this, call);
        return call;
    }
}
