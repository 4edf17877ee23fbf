/*
 * Tracks the pending calls issued through a set of API clients and can cancel them all at once.
 * addCall stores a call in a weak, synchronized set and attaches a RegistryRemovalListener, so the
 * call drops itself from the set when removed. cancelAll walks a snapshot of that set. For calls
 * holding a session, it hands cleanup to a BinderDeathListener tied to the client's service broker
 * binder.
 */
package app.launcher;

import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class ClientRegistry {
   public static final Status connectionLostStatus = new Status(8, "The connection to Google Play services was lost");
   static final PendingResult<?>[] emptyCallArray = new PendingResult[0];
   /**
    * Weak keys let calls that nothing else references disappear without explicit removal. The
    * wrapper synchronizes single operations only.
    */
   final Set<PendingResult<?>> activeCalls = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<PendingResult<?>, Boolean>()));
   private final CallRemovalListener removalListener = new RegistryRemovalListener(this);
   private final Map<Api.ClientKey<?>, Api.Client> clients;

   public ClientRegistry(Map<Api.ClientKey<?>, Api.Client> clients) {
      this.clients = clients;
   }

   public final void cancelAll() {
      // Iterating a copied array means that removals from activeCalls during the loop, including
      // those made by removal listeners, cannot disturb the iteration.
      for (PendingResult<?> curCall : activeCalls.toArray(emptyCallArray)) {
         curCall.setRemovalListener(null);
         // Calls without a session are dropped only once ready; pending ones stay tracked.
         if (curCall.getSessionId() == null) {
            if (curCall.isReady()) {
               activeCalls.remove(curCall);
            }
         } else {
            curCall.setResultCallback(null);
            IBinder binder = clients.get(((TypedApiCall) curCall).getClientKey()).getServiceBrokerBinder();
            // A call that still needs a connection gets a death listener, but the listener is not
            // linked to the binder.
            if (curCall.requiresConnection()) {
               curCall.setRemovalListener(new BinderDeathListener(curCall, null, binder, null));
            } else if (binder != null && binder.isBinderAlive()) {
               BinderDeathListener deathListener = new BinderDeathListener(curCall, null, binder, null);
               curCall.setRemovalListener(deathListener);

               try {
                  binder.linkToDeath(deathListener, 0);
               } catch (RemoteException e) {
                  curCall.cancel();
                  // No session tracker is kept here, so this dereferences null.
                  ((SessionTracker) null).removeSession(curCall.getSessionId());
               }
            } else {
               curCall.setRemovalListener(null);
               curCall.cancel();
               ((SessionTracker) null).removeSession(curCall.getSessionId());
            }

            activeCalls.remove(curCall);
         }
      }
   }

   /** What the registry's clients hand on to it when they connect; it adds no calls of its own. */
   interface ConnectionCallbacks {
   }

   final void addCall(PendingResult<? extends Result> call) {
      activeCalls.add(call);
      call.setRemovalListener(this.removalListener);
   }
}
