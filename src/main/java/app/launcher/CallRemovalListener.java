/*
 * Notified with a pending call when that call is removed from tracking.
 */
package app.launcher;


interface CallRemovalListener {
   void onCallRemoved(PendingResult<?> call);
}
