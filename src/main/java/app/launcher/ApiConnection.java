/*
 * Wraps a client that already exists so the handle machinery can use it. Building an instance
 * posts it to the shared manager's handler. createClient attaches the given callbacks to the
 * binding and hands back the stored client. createHelper builds a sign-in helper from the stored
 * settings and factory.
 */
package app.launcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.ClientSettings;

/**
 * An {@link ApiHandle} bound to an already created client.
 */
public final class ApiConnection<O extends Api.ApiOptions> extends ApiHandle<O> {
  final Api.Client client;
  private final CallbackBinding declared;
  private final ClientSettings connectionInfo;
  private final Api.AbstractClientBuilder<? extends SignInClient, SignInOptions> clientFactory;

  public ApiConnection(Context context, Api<O> api, Looper looper, Api.Client client,
      CallbackBinding declared, ClientSettings connectionInfo,
      Api.AbstractClientBuilder<? extends SignInClient, SignInOptions> clientFactory) {
    super(context, api, looper);
    this.client = client;
    this.declared = declared;
    this.connectionInfo = connectionInfo;
    this.clientFactory = clientFactory;
    // Registers this instance with the manager's handler.
    ApiManager hub = this.manager;
    // The message goes out before the constructor returns, so every field the handler side might
    // read is assigned above it.
    hub.handler.sendMessage(hub.handler.obtainMessage(7, this));
  }

  @Override
  public final Api.Client createClient(Looper looper, ClientConnection<O> callbacks) {
    // The looper argument is not used; each call attaches the callbacks again, and the same client
    // instance is returned every time.
    this.declared.attach(callbacks);
    return this.client;
  }

  @Override
  public final SignInHelper createHelper(Context context, Handler handler) {
    return new SignInHelper(context, handler, this.connectionInfo,
        this.clientFactory);
  }
}
