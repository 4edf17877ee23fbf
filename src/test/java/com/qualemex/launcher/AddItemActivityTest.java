/*
 * Drives AddItemActivity with a pin-shortcut confirm intent that the test builds itself.
 * confirmIntent wraps a dynamic proxy of IPinItemRequest in a LauncherApps.PinItemRequest, and the
 * proxy records any accept call in the shared accepted flag. One test checks that the intent
 * resolves to AddItemActivity and taps "place automatically". It then expects acceptance, the
 * activity finishing, and one favorites row titled "Call Mum" once writes are flushed. The other
 * test taps Cancel and expects no acceptance but still a finish.
 */
package com.qualemex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPinItemRequest;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.view.View;

import com.qualemex.launcher.dragndrop.AddItemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;

/** An app's request to pin a shortcut, confirmed by the user in AddItemActivity. */
@RunWith(RobolectricTestRunner.class)
public class AddItemActivityTest {
    /**
     * A one-element array lets the proxy's lambda set the flag; JUnit makes a new instance per
     * test, so it starts false in each.
     */
    private final boolean[] accepted = new boolean[1];

    /** The system's confirm intent reaches the screen; "Add automatically" places it and accepts. */
    @Test
    public void placeAutomaticallyAcceptsAndSaves() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        SavedHomeScreen.installApps(context);
        LauncherDriver.dropLauncherState();
        final Intent confirm = confirmIntent(context);
        // Flags 0 still match the manifest's filter for ACTION_CONFIRM_PIN_SHORTCUT, restricted to
        // this package by the intent.
        final ResolveInfo screen = context.getPackageManager().resolveActivity(confirm, 0);
        assertEquals(AddItemActivity.class.getName(), screen.activityInfo.name);

        final AddItemActivity activity = Robolectric.buildActivity(AddItemActivity.class, confirm).setup().get();
        LauncherDriver.find(activity.getWindow().getDecorView(), context.getString(R.string.add_item_place_automatically)).performClick();
        assertTrue(accepted[0]);
        assertTrue(activity.isFinishing());
        // Counting only after flushWrites makes the query see writes the click queued.
        LauncherDriver.flushWrites();
        // Exactly one, so a doubled placement of the shortcut fails as well as a missing one.
        assertEquals(1, rows(context));
    }

    /** Cancel closes without accepting the request. */
    @Test
    public void cancelClosesWithoutAccepting() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final AddItemActivity activity = Robolectric.buildActivity(AddItemActivity.class, confirmIntent(context)).setup().get();
        final View cancel = LauncherDriver.find(activity.getWindow().getDecorView(), context.getString(R.string.cancel));
        cancel.performClick();
        assertFalse(accepted[0]);
        assertTrue(activity.isFinishing());
    }

    /** The host's part: the pin request the system hands over, for a shortcut of the app Alpha. */
    private Intent confirmIntent(Context context) {
        final ShortcutInfo shortcut = new ShortcutInfo.Builder(context, "mum")
                .setShortLabel("Call Mum")
                .setActivity(SavedHomeScreen.component("com.example.alpha"))
                .setIntent(new Intent(Intent.ACTION_DIAL))
                .build();
        // The proxy answers by method name alone: accept flags the test and reports success, and
        // isValid keeps the request live; every other method gets null, which a primitive return
        // type would fail to unbox.
        final IPinItemRequest inner = (IPinItemRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IPinItemRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getShortcutInfo":
                            return shortcut;
                        case "accept":
                            accepted[0] = true;
                            return true;
                        case "isValid":
                            return true;
                        default:
                            return null;
                    }
                });
        // The constructor isn't public, so reflection passes the proxy and the request type value
        // 1.
        final LauncherApps.PinItemRequest request = ReflectionHelpers.callConstructor(LauncherApps.PinItemRequest.class,
                ClassParameter.from(IPinItemRequest.class, inner), ClassParameter.from(int.class, 1));
        // setPackage keeps resolution to this app, so no other handler of the action is picked.
        return new Intent(LauncherApps.ACTION_CONFIRM_PIN_SHORTCUT).setPackage(context.getPackageName())
                .putExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST, request);
    }

    /**
     * Counts favorites rows whose title is the shortcut's short label; try-with-resources closes
     * the cursor.
     */
    private static int rows(Context context) {
        try (Cursor c = context.getContentResolver().query(SavedHomeScreen.FAVORITES, null, "title = ?",
                new String[]{"Call Mum"}, null)) {
            return c.getCount();
        }
    }
}
