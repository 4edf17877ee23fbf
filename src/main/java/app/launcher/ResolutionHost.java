package app.launcher;

import android.app.Activity;
import android.content.DialogInterface;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.LifecycleFragment;

/**
 * Resolves an API client's connection error in the activity that holds its fragment:
 * ErrorResolutionTask starts the fix or shows its dialog while resolving is set. An error that
 * nothing mends, a cancelled dialog or a closed update dialog ends the resolving.
 */
class ResolutionHost implements DialogInterface.OnCancelListener {
    final LifecycleFragment fragment;
    final AvailabilityHelper availability;
    volatile boolean resolving;
    private static final TaggedLogger.Tag LOG = TaggedLogger.forTag("ResolutionHost");

    ResolutionHost(final LifecycleFragment fragment, final AvailabilityHelper availability) {
        this.fragment = fragment;
        this.availability = availability;
    }

    final Activity getActivity() {
        return fragment.getLifecycleActivity();
    }

    void onConnectionError(final ConnectionResult result, final int errorCode) {
        resolving = false;
        LOG.warn("Connection error not resolved: %s, client %d", result, errorCode);
    }

    void onDismiss() {
        resolving = false;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        onConnectionError(new ConnectionResult(ConnectionResult.CANCELED, null), -1);
    }
}
