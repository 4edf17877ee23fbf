/*
 * Tries to resolve a failed connection for a ResolutionHost and does nothing unless the host is
 * still resolving. It picks one route per ConnectionResult. It launches the result's resolution
 * through GoogleApiActivity, shows a user-resolvable error dialog, shows an update dialog for
 * error code 18, or hands the failure back to the host.
 */
package app.launcher;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.gms.common.api.internal.LifecycleFragment;
import com.google.android.gms.common.internal.DialogRedirect;

final class ErrorResolutionTask implements Runnable {

   final ResolutionHost host;
   private final ErrorResult errorResult;

   ErrorResolutionTask(ResolutionHost helper, ErrorResult errorResult1) {
      host = helper;
      errorResult = errorResult1;
   }

   @Override
   public final void run() {
      if (host.resolving) {
         ConnectionResult connectionResult = errorResult.getConnectionResult();
         if (connectionResult.hasResolution()) {
            // Request code 1 identifies this resolution when its result comes back to the
            // fragment.
            host.fragment.startActivityForResult(GoogleApiActivity.zaa(host.getActivity(), connectionResult.getResolution(), errorResult.getErrorCode(), false), 1);
         } else if (host.availability.isUserResolvable(connectionResult.getErrorCode())) {
            AvailabilityHelper availability = host.availability;
            Activity activity = host.getActivity();
            LifecycleFragment lifecycleFragment = host.fragment;
            int errorCode = connectionResult.getErrorCode();
            // The dialog redirects through the fragment with the availability resolution intent
            // and request code 2. The host receives the dialog's callbacks.
            Dialog errorDialog = AvailabilityHelper.getErrorDialog(activity, errorCode,
                  DialogRedirect.getInstance(lifecycleFragment, GoogleApiAvailability.getInstance().getErrorResolutionIntent(activity, errorCode, "d"), 2), host);
            if (errorDialog != null) {
               AvailabilityHelper.showDialog(activity, errorDialog, "GooglePlayServicesErrorDialog", host);
            }
         } else if (connectionResult.getErrorCode() == 18) {
            Dialog dialog = AvailabilityHelper.getUpdateDialog(host.getActivity(), host);
            // DialogDismissTask is registered so that, when it runs, the host is notified and the
            // update dialog is closed.
            AvailabilityHelper.addDismissListener(host.getActivity().getApplicationContext(), new DialogDismissTask(this, dialog));
         } else {
            host.onConnectionError(connectionResult, errorResult.getErrorCode());
         }

      }
   }
}
