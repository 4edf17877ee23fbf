package app.launcher;

import com.google.android.gms.common.api.PendingResult;

/**
 * Notified when a pending call is removed from tracking.
 */
interface CallRemovalListener {
   void onCallRemoved(PendingResult<?> call);
}
