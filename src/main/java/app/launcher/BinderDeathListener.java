/*
 * Cleans up after a pending call when either its remote binder dies or the call is removed. It
 * drops the call's session from a tracker and unlinks itself from the binder. Everything is held
 * through weak references, so a collected call, tracker or binder just skips its part of the
 * cleanup.
 */
package app.launcher;

import android.os.IBinder;


import java.lang.ref.WeakReference;
import java.util.NoSuchElementException;

final class BinderDeathListener implements IBinder.DeathRecipient, CallRemovalListener {
   private final WeakReference<SessionTracker> clientRef;
   private final WeakReference<PendingResult<?>> callRef;
   private final WeakReference<IBinder> binderRef;

   private BinderDeathListener(PendingResult<?> call, SessionTracker client, IBinder binder) {
      this.clientRef = new WeakReference<>(client);
      this.callRef = new WeakReference<>(call);
      this.binderRef = new WeakReference<>(binder);
   }

   BinderDeathListener(PendingResult call, SessionTracker client, IBinder binder, RegistryRemovalListener registryListener) {
      this(call, client, binder);
   }

   private final void release() {
      PendingResult<?> call = this.callRef.get();
      SessionTracker client = this.clientRef.get();
      if (client != null && call != null) {
         client.removeSession(call.getSessionId());
      }

      IBinder binder = this.binderRef.get();
      if (binder != null) {
         try {
            // Unlinking a recipient that is not linked throws NoSuchElementException. It is
            // ignored so that release can run from either trigger.
            binder.unlinkToDeath(this, 0);
         } catch (NoSuchElementException e) {
         }
      }
   }

   @Override
   public final void binderDied() {
      this.release();
   }

   @Override
   public final void onCallRemoved(PendingResult<?> call) {
      this.release();
   }
}
