package app.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.ProgressBar;

import com.google.android.gms.common.ErrorDialogFragment;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.SupportErrorDialogFragment;
import com.google.android.gms.common.internal.ConnectionErrorMessages;
import com.google.android.gms.common.internal.DialogRedirect;

/**
 * The dialogs that tell the user why an API client can't reach Google Play services, with the
 * library's own texts (ConnectionErrorMessages); whether an error is one the user can mend is the
 * library's answer (GoogleApiAvailability).
 */
final class AvailabilityHelper {
    /** The package whose update ends the "updating" dialog. */
    private static final String PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    boolean isUserResolvable(final int errorCode) {
        return GoogleApiAvailability.getInstance().isUserResolvableError(errorCode);
    }

    /** The error's dialog, its button leading to the fix (redirect); null for no error. */
    static Dialog getErrorDialog(final Activity activity, final int errorCode, final DialogRedirect redirect,
            final DialogInterface.OnCancelListener cancelListener) {
        if (errorCode == 0) {
            return null;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(ConnectionErrorMessages.getErrorMessage(activity, errorCode))
                .setOnCancelListener(cancelListener);
        final String button = ConnectionErrorMessages.getErrorDialogButtonMessage(activity, errorCode);
        if (button != null) {
            builder.setPositiveButton(button, redirect);
        }
        final String title = ConnectionErrorMessages.getErrorTitle(activity, errorCode);
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.create();
    }

    /** Shows the dialog in a dialog fragment, so that it outlives a configuration change. */
    static void showDialog(final Activity activity, final Dialog dialog, final String tag,
            final DialogInterface.OnCancelListener cancelListener) {
        if (activity instanceof FragmentActivity) {
            SupportErrorDialogFragment.newInstance(dialog, cancelListener)
                    .show(((FragmentActivity) activity).getSupportFragmentManager(), tag);
        } else {
            ErrorDialogFragment.newInstance(dialog, cancelListener).show(activity.getFragmentManager(), tag);
        }
    }

    /** Shows that Play services is being updated; the dialog stays until the update ends. */
    static Dialog getUpdateDialog(final Activity activity, final DialogInterface.OnCancelListener cancelListener) {
        final ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
        progress.setIndeterminate(true);
        final Dialog dialog = new AlertDialog.Builder(activity)
                .setView(progress)
                .setMessage(ConnectionErrorMessages.getErrorMessage(activity, 18))
                .create();
        showDialog(activity, dialog, "GooglePlayServicesUpdatingDialog", cancelListener);
        return dialog;
    }

    /** Runs the action once Play services has been installed again (its update ended). */
    static void addDismissListener(final Context context, final BaseAction action) {
        final IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(final Context receiverContext, final Intent intent) {
                final Uri data = intent.getData();
                if (data != null && PLAY_SERVICES_PACKAGE.equals(data.getSchemeSpecificPart())) {
                    action.execute();
                    receiverContext.unregisterReceiver(this);
                }
            }
        }, filter);
    }
}
