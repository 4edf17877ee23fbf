/*
 * Installed by ClientRegistry.addCall so that a removed call also drops out of the registry's
 * active call set.
 */
package app.launcher;


final class RegistryRemovalListener implements CallRemovalListener {
   private ClientRegistry registry;

   RegistryRemovalListener(ClientRegistry registry) {
      this.registry = registry;
   }

   @Override
   public final void onCallRemoved(PendingResult<?> call) {
      registry.activeCalls.remove(call);
   }
}
