package app.launcher;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.os.Bundle;

public final class NotificationExtras {
    @SuppressLint("NewApi")
    public static final Bundle getExtras(Notification receiver) {
        Bundle extras = receiver.extras;
        // A missing extras bundle goes to NullChecks.throwNpe before anything is returned.
        if (extras == null) {
            NullChecks.throwNpe();
        }
        return extras;
    }
}
