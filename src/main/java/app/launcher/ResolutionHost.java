package app.launcher;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.LifecycleFragment;

/**
 * Resolves API clients' connection errors in the activity that holds its fragment, following that
 * activity's life (onHostStart ...): ErrorResolutionTask starts the fix or shows its dialog while
 * resolving is set. A closed update dialog ends as resolved; an error that nothing mends or a
 * cancelled dialog ends as an unresolved failure. Subclasses say what either means.
 */
abstract class ResolutionHost implements DialogInterface.OnCancelListener {
    final LifecycleFragment fragment;
    final AvailabilityHelper availability = new AvailabilityHelper();
    volatile boolean resolving;

    ResolutionHost(final LifecycleFragment fragment) {
        this.fragment = fragment;
    }

    final Activity getActivity() {
        return fragment.getLifecycleActivity();
    }

    public void onHostStart() {
    }

    public void onHostResume() {
    }

    public void onHostStop() {
    }

    protected abstract void onResolved();

    protected abstract void onUnresolvedFailure(ConnectionResult result, int state);

    final void onConnectionError(final ConnectionResult result, final int errorCode) {
        resolving = false;
        onUnresolvedFailure(result, errorCode);
    }

    final void onDismiss() {
        resolving = false;
        onResolved();
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        onConnectionError(new ConnectionResult(ConnectionResult.CANCELED, null), -1);
    }
}
