/*
 * Builds a direct-call shortcut. onCreate opens a phone-number picker, onActivityResult hands the
 * chosen contact URI to ContactDialer with ACTION_CALL, and onIntentCreated returns the built
 * intent as the OK result. The activity finishes without a result when no picker can be resolved,
 * when launching it throws, or when the pick is cancelled.
 */
package com.qualemex.launcher.shortcut;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.launcher.ContactDialer;
import app.launcher.ErrorLogger;

public class DirectDialShortcutCreator extends Activity implements ContactDialer.DialCallback {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets cancellation as the default, so every exit before onIntentCreated reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED, null);
        final Intent pickIntent = new Intent(Intent.ACTION_PICK);
        pickIntent.setType("vnd.android.cursor.dir/phone_v2");
        if (pickIntent.resolveActivity(getPackageManager()) != null) {
            try {
                startActivityForResult(pickIntent, 1);
                return;
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the picker launch in onCreate. Results with other codes are
        // ignored.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                final Uri selectedContact = data.getData();
                new ContactDialer(this, this).dial(selectedContact, Intent.ACTION_CALL);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onIntentCreated(final Uri contact, final Intent intent) {
        // setFlags replaces any flags already on the intent with only the URI read grant.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, intent);
        finish();
    }
}
