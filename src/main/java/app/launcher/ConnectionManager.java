/*
 * Runs a group of API clients without a live connection of its own. It wraps each client in an
 * ApiConnection, asks the shared ApiManager whether they are available, and queues submitted calls
 * until the answer arrives. onDestroy starts that check under the lock. ConnectionlessCallback
 * then fills connectionResults and either flushes the queue or records a failure. onAttach clears
 * that state and cancels queued calls. Both completion callbacks read and write these fields
 * directly under the same lock and condition.
 */
package app.launcher;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.tasks.Task;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;

public final class ConnectionManager implements ComponentHost {
  /**
   * The looper on which the availability listener runs.
   */
  private final Looper looper;
  final GoogleApiAvailabilityLight clientSettingsHolder;
  /**
   * One ApiConnection for each client passed to the constructor, keyed by client key; submit and
   * resolveWithIntent assume the call's key is present.
   */
  final Map<Api.ClientKey<?>, ApiConnection<?>> connectionsByKey;
  /**
   * The subset of connectionsByKey whose clients require sign-in; ConnectionFallbackCallback
   * builds its results from it.
   */
  final Map<Api.ClientKey<?>, ApiConnection<?>> callbackConnections;
  /**
   * Each API's flag is unboxed without a null check in the constructor, isUnavailable and
   * selectFailure, so every API of a client needs an entry here.
   */
  final Map<Api<?>, Boolean> declared;
  /**
   * When true, a call whose client last reported code 4 is failed at once with a sign-in intent,
   * and selectFailure ranks code-4 failures separately.
   */
  final boolean autoManaged;
  private final ApiManager globalManager;
  private ConnectionFallbackCallback fallbackCallback;
  final ApiClientImpl connectionStatus;
  final Lock lock;
  final Condition condition;
  /**
   * The failure picked by selectFailure, or null; isReady requires it to be null.
   */
  ConnectionResult connectionResult;
  /**
   * True from onDestroy until onAttach or a reported failure; both completion callbacks drop their
   * results while it is false.
   */
  boolean connecting;
  /**
   * True only when at least one client requires Google Play services, at least one does not, and
   * every client that does has a true flag in declared. In that case failure results are rebuilt
   * per connection with the code 16 substitution.
   */
  final boolean connectedForRequests;
  /**
   * Stays null until the availability check completes; it is keyed by ApiKey, not by client key.
   */
  Map<ApiKey<?>, ConnectionResult> connectionResults;
  Map<ApiKey<?>, ConnectionResult> fallbackResults;
  final ClientSettings signInOptions;
  /**
   * Calls received by apiEnqueue before the manager is ready; flushPendingCalls sends them on in
   * arrival order, or onAttach cancels them.
   */
  final Queue<TypedApiCall<?, ?>> pendingCalls;

  /**
   * If the client of the call last failed with error code 4, fails the call with a status
   * carrying the sign-in intent.
   *
   * @return whether the call was handled here.
   */
  private final <T extends TypedApiCall<? extends Result, ? extends Api.AnyClient>>
  boolean resolveWithIntent(T call) {
    Api.AnyClientKey key = call.getClientKey();
    ConnectionResult result = connectionResultFor(key);
    boolean handled;
    // A null result covers both "no results yet" and "key not held", and such calls pass through
    // untouched.
    if (result == null || result.getErrorCode() != 4) {
      handled = false;
    } else {
      ApiManager hub = this.globalManager;
      ApiKey apiKey = connectionsByKey.get(key).getApiKey();
      // The identity hash of connectionStatus is used as the request code, so intents built for
      // the same status object share it and FLAG_UPDATE_CURRENT replaces the earlier extras.
      int identityHashCode = System.identityHashCode(this.connectionStatus);
      ClientConnection info = hub.connections.get(apiKey);
      PendingIntent intent;
      // If any link is missing (the connection record, its helper or its sign-in client), the
      // intent is null, but the call is still failed with code 4.
      if (info == null) {
        intent = null;
      } else {
        SignInClient signInClient;
        if (info.signInHelper == null) {
          signInClient = null;
        } else {
          signInClient = info.signInHelper.declared;
        }
        if (signInClient == null) {
          intent = null;
        } else {
          intent = PendingIntent.getActivity(hub.context, identityHashCode,
              signInClient.getSignInIntent(), PendingIntent.FLAG_UPDATE_CURRENT);
        }
      }
      call.setFailedResult(new Status(4, null, intent));
      handled = true;
    }
    return handled;
  }

  @Override
  public final void onDestroy() {
    this.lock.lock();
    try {
      // A second call while a check is running returns at once, so only one completion listener is
      // ever registered per check.
      if (this.connecting) {
        return;
      }
      this.connecting = true;
      this.connectionResults = null;
      this.fallbackResults = null;
      this.fallbackCallback = null;
      this.connectionResult = null;
      this.globalManager.refresh();
      ApiManager hub = this.globalManager;
      Iterable iterable = this.connectionsByKey.values();
      ResultCountdown countdown = new ResultCountdown(iterable);
      Iterator it = iterable.iterator();
      Task<Void> task;
      // The loop stops at the first connection whose shared record is missing or has no connected
      // client, posting message 2 with the countdown; the countdown only completes here when every
      // record is connected.
      while (true) {
        if (!it.hasNext()) {
          // Every client is already connected.
          countdown.taskSource.setResult((Void) null);
          task = countdown.getTaskResult();
          break;
        }
        ApiHandle connection = (ApiHandle) it.next();
        ClientConnection info = hub.connections.get(connection.getApiKey());
        if (info == null || !info.hasConnectedClient()) {
          hub.handler.sendMessage(hub.handler.obtainMessage(2, countdown));
          task = countdown.getTaskResult();
          break;
        }
      }
      // ConnectionlessCallback takes the same lock on this manager's looper, so its updates cannot
      // interleave with this method.
      task.addOnCompleteListener(new LooperExecutor(this.looper), new ConnectionlessCallback(this));
    } finally {
      this.lock.unlock();
    }
  }

  @Override
  public final void onAttach() {
    this.lock.lock();
    try {
      this.connecting = false;
      this.connectionResults = null;
      this.fallbackResults = null;
      // With connecting now false, results from a pending fallback callback would be discarded, so
      // its sink is signalled here and the reference is dropped.
      if (this.fallbackCallback != null) {
        this.fallbackCallback.fallbackSink.signalDone();
        this.fallbackCallback = null;
      }
      this.connectionResult = null;
      while (!this.pendingCalls.isEmpty()) {
        TypedApiCall<?, ?> call = this.pendingCalls.remove();
        // Each queued call is detached from its removal listener and then cancelled, so none of
        // them reaches a client.
        call.setRemovalListener((CallRemovalListener) null);
        call.cancel();
      }
      // Waiters on the condition are woken so they observe the reset state.
      this.condition.signalAll();
    } finally {
      this.lock.unlock();
    }
  }

  /**
   * Whether {@code result} should be reported as code 16 for {@code connection}.
   */
  static boolean isUnavailable(ConnectionManager manager, ApiConnection connection,
      ConnectionResult result) {
    // For example, a failed result with no resolution, for an API flagged true whose client
    // requires Google Play services and whose code the availability helper calls user-resolvable,
    // returns true; any success or result with a resolution returns false.
    return !result.isSuccess() && !result.hasResolution()
        && manager.declared.get(connection.getApi()).booleanValue()
        && connection.client.requiresGooglePlayServices()
        && manager.clientSettingsHolder.isUserResolvableError(result.getErrorCode());
  }

  /**
   * Picks the failure to report from the connection results, preferring the lowest priority
   * value; returns null when there is none to report.
   */
  static ConnectionResult selectFailure(ConnectionManager manager) {
    ConnectionResult signInFailure = null;
    int signInPriority = 0;
    ConnectionResult otherFailure = null;
    int otherPriority = 0;
    Iterator it = manager.connectionsByKey.values().iterator();
    while (it.hasNext()) {
      ApiConnection<?> connection = (ApiConnection<?>) it.next();
      Api<?> api = connection.getApi();
      ConnectionResult result = manager.connectionResults.get(connection.getApiKey());
      // A failure counts only if its API is flagged false, it has a resolution, or its code is
      // user-resolvable. Every connection must already have an entry in connectionResults, because
      // the result is dereferenced directly.
      if (!result.isSuccess()
          && (!manager.declared.get(api).booleanValue()
              || result.hasResolution()
              || manager.clientSettingsHolder.isUserResolvableError(result.getErrorCode()))) {
        int priority = api.zah().getPriority();
        // Code-4 failures take a separate slot only when autoManaged is true. Within each slot,
        // the lowest priority value wins and ties keep the first one seen.
        if (result.getErrorCode() == 4 && manager.autoManaged) {
          if (signInFailure == null || signInPriority > priority) {
            signInPriority = priority;
            signInFailure = result;
          }
        } else if (otherFailure == null || otherPriority > priority) {
          otherPriority = priority;
          otherFailure = result;
        }
      }
    }
    // For example, another failure at priority 2 and a sign-in failure at priority 1 returns the
    // sign-in failure, while 1 and 1 returns the other failure. If no other failure exists, null
    // is returned even when a sign-in failure was found.
    return (otherFailure == null || signInFailure == null || otherPriority <= signInPriority)
        ? otherFailure : signInFailure;
  }

  /**
   * Sets the scopes of the client from the required scopes and those of connected optional APIs.
   */
  static void updateScopes(ConnectionManager manager) {
    // Without sign-in options, the granted scopes are set to an empty set.
    if (manager.signInOptions == null) {
      manager.connectionStatus.grantedScopes = Collections.emptySet();
    } else {
      Set scopes = new HashSet(manager.signInOptions.getRequiredScopes());
      Map scopeOptions = manager.signInOptions.getOptionalApiSettings();
      for (Api api : (Set<Api>) scopeOptions.keySet()) {
        // An optional API adds its scopes only when its result is present and successful; failed
        // or unknown results add nothing.
        ConnectionResult result = manager.connectionResultFor(api.getClientKey());
        if (result != null && result.isSuccess()) {
          scopes.addAll(((ClientSettings.OptionalApiSettings) scopeOptions.get(api)).mScopes);
        }
      }
      manager.connectionStatus.grantedScopes = scopes;
    }
  }

  /**
   * Enqueues the pending calls and reports the connection.
   */
  static void flushPendingCalls(ConnectionManager manager) {
    while (!manager.pendingCalls.isEmpty()) {
      // Calls go through submit in arrival order, so each one still gets the code-4 check;
      // afterwards connectionStatus.onSaveState is called with a null bundle.
      manager.submit((TypedApiCall) manager.pendingCalls.remove());
    }
    manager.connectionStatus.onSaveState((Bundle) null);
  }

  public ConnectionManager(Context context, Lock lock, Looper looper,
      GoogleApiAvailabilityLight clientSettingsHolder, Map<Api.ClientKey<?>, Api.Client> clientBuilders,
      ClientSettings signInOptions,
      Map<Api<?>, Boolean> declared,
      Api.AbstractClientBuilder<? extends SignInClient, SignInOptions> clientFactory,
      ArrayList<CallbackBinding> declaredTransforms, ApiClientImpl connectionStatus,
      boolean bindAutoManageServicesOnStart) {
    this.connectionsByKey = new HashMap();
    this.callbackConnections = new HashMap();
    this.pendingCalls = new LinkedList();
    this.lock = lock;
    this.looper = looper;
    this.condition = lock.newCondition();
    this.clientSettingsHolder = clientSettingsHolder;
    this.connectionStatus = connectionStatus;
    this.declared = declared;
    this.signInOptions = signInOptions;
    this.autoManaged = bindAutoManageServicesOnStart;
    // Maps each client key back to its Api so each client entry can find its flag and binding; a
    // client key with no declared Api yields a null api.
    Map callbackByApi = new HashMap();
    for (Api<?> api : declared.keySet()) {
      callbackByApi.put(api.getClientKey(), api);
    }
    Map pendingDeclaredByApi = new HashMap();
    Iterator it = declaredTransforms.iterator();
    while (it.hasNext()) {
      CallbackBinding transform = (CallbackBinding) it.next();
      // If several bindings name the same API, the last one replaces the earlier ones.
      pendingDeclaredByApi.put(transform.api, transform);
    }
    boolean anyMandatoryApi = false;
    boolean allClientsSignedInByDefault = true;
    boolean anyClientDeclaredByDefault = false;
    for (Map.Entry<Api.ClientKey<?>, Api.Client> clientEntry : clientBuilders.entrySet()) {
      Api api = (Api) callbackByApi.get(clientEntry.getKey());
      Api.Client client = (Api.Client) clientEntry.getValue();
      if (client.requiresGooglePlayServices()) {
        anyClientDeclaredByDefault = true;
        if (!declared.get(api).booleanValue()) {
          anyMandatoryApi = true;
        }
      } else {
        allClientsSignedInByDefault = false;
      }
      CallbackBinding pendingDeclared = (CallbackBinding) pendingDeclaredByApi.get(api);
      // Each new ApiConnection posts itself to the shared manager's handler while it is being
      // built.
      ApiConnection connection = new ApiConnection(context, api, looper,
          client, pendingDeclared, signInOptions, clientFactory);
      this.connectionsByKey.put((Api.ClientKey) clientEntry.getKey(), connection);
      // Only clients that require sign-in are also recorded in callbackConnections.
      if (client.requiresSignIn()) {
        this.callbackConnections.put((Api.ClientKey) clientEntry.getKey(), connection);
      }
    }
    this.connectedForRequests = anyClientDeclaredByDefault
        && !allClientsSignedInByDefault && !anyMandatoryApi;
    this.globalManager = ApiManager.getInstance();
  }

  private final ConnectionResult connectionResultFor(Api.AnyClientKey<?> key) {
    this.lock.lock();
    try {
      ApiHandle connection = this.connectionsByKey.get(key);
      // Returns null both before the check completes and for a key this manager does not hold.
      if (this.connectionResults == null || connection == null) {
        return null;
      }
      return this.connectionResults.get(connection.getApiKey());
    } finally {
      this.lock.unlock();
    }
  }

  @Override
  public final <A extends Api.AnyClient, T extends TypedApiCall<? extends Result, A>> T
  submit(T call) {
    Api.AnyClientKey key = call.getClientKey();
    // With autoManaged false the intent check is skipped; otherwise a call it handles is returned
    // without reaching any client. submit does not wait for isReady.
    if (!(this.autoManaged && resolveWithIntent(call))) {
      this.connectionStatus.declared.addCall(call);
      return connectionsByKey.get(key).enqueueCall(call);
    }
    return call;
  }

  @Override
  public final <A extends Api.AnyClient, R extends Result, T extends TypedApiCall<R, A>> T
  apiEnqueue(T call) {
    if (this.autoManaged && resolveWithIntent(call)) {
      return call;
    }
    // Unlike submit, this queues the call until the manager is ready, then runs it through
    // executeCall instead of enqueueCall.
    if (isReady()) {
      this.connectionStatus.declared.addCall(call);
      return connectionsByKey.get(call.getClientKey()).executeCall(call);
    }
    pendingCalls.add(call);
    return call;
  }

  @Override
  public final void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }

  @Override
  public final void onStart() { }

  @Override
  public final boolean isReady() {
    this.lock.lock();
    try {
      // Ready means results exist and no failure was picked; a recorded failure keeps this false
      // even though results are present.
      if (this.connectionResults != null && this.connectionResult == null) {
        return true;
      }
      return false;
    } finally {
      this.lock.unlock();
    }
  }
}
