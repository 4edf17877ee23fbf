package app.launcher;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationExtras {
    @SuppressLint("NewApi")
    public static final Bundle getExtras(Notification receiver) {
        Bundle extras = receiver.extras;
        // A missing extras bundle goes to Intrinsics.throwNpe before anything is returned.
        if (extras == null) {
            Intrinsics.throwNpe();
        }
        return extras;
    }
}
