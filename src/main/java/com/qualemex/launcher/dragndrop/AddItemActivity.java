/*
 * Shows a confirmation screen for a pin-item request carried in the launching intent and lets the
 * user add a requested shortcut to the launcher. onCreate reads the PinItemRequest from the
 * intent, stores it in request, and fills the label, type text and preview icon. The two click
 * handlers read that same stored request, so they rely on onCreate having set it. The LauncherApps
 * service is held as a lazy value and resolved on the first icon lookup.
 */
package com.qualemex.launcher.dragndrop;

import com.qualemex.launcher.R;

import android.app.Activity;
import android.content.Context;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher3.InstallShortcutReceiver;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import android.content.pm.LauncherApps.PinItemRequest;
import app.launcher.ShortcutData;

public final class AddItemActivity extends Activity {
    /**
     * Reflective reference to the launcherApps property; onCreate reads its single entry next to
     * the lazy lookup.
     */
    static final KProperty[] delegates = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AddItemActivity.class), "launcherApps", "getLauncherApps()Landroid/content/pm/LauncherApps;"))};
    /**
     * Set in onCreate only when the intent carries a request; every later read checks it and
     * throws an uninitialized-property error if it is still null.
     */
    private PinItemRequest request;
    private final Lazy launcherApps;

    public AddItemActivity() {
        // Zero-argument function that supplies the LauncherApps system service; a null service
        // raises a NullPointerException rather than being returned.
        final class LauncherAppsGetter extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                Object systemService = AddItemActivity.this.getSystemService(LauncherApps.class);
                if (systemService == null) {
                    Intrinsics.throwNpe();
                }
                return (LauncherApps) systemService;
            }

            LauncherAppsGetter() {
                // Arity 0 matches the no-argument invoke above.
                super(0);
            }
        }
        // LauncherApps is looked up lazily on the first getValue() call rather than here, because
        // getSystemService needs the activity's base context, which is attached only after
        // construction.
        this.launcherApps = LazyKt.lazy(LazyThreadSafetyMode.NONE, (Function0) new LauncherAppsGetter());
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A missing extra means there is nothing to confirm, so the activity closes before any
        // layout is inflated.
        PinItemRequest fromIntent = (PinItemRequest) getIntent().getParcelableExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST);
        if (fromIntent == null) {
            finish();
            return;
        }
        this.request = fromIntent;
        setContentView(R.layout.add_item_confirmation_activity);
        TextView textView = (TextView) findViewById(R.id.label);
        TextView textView2 = (TextView) findViewById(R.id.dimens);
        ImageView imageView = (ImageView) findViewById(R.id.preview);
        PinItemRequest itemRequest = this.request;
        if (itemRequest == null) {
            Intrinsics.throwUninitializedPropertyAccessException("request");
        }
        // Type 1 is LauncherApps.PinItemRequest.REQUEST_TYPE_SHORTCUT: the screen shows the
        // shortcut's label, the fixed text "Shortcut" and its icon.
        if (itemRequest.getRequestType() == 1) {
            PinItemRequest itemRequest2 = this.request;
            if (itemRequest2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("request");
            }
            ShortcutInfo shortcutInfo = itemRequest2.getShortcutInfo();
            ShortcutData shortcutInfoWrapper = new ShortcutData(shortcutInfo);
            Lazy lazy = this.launcherApps;
            KProperty property = delegates[0];
            LauncherApps launcherApps2 = (LauncherApps) lazy.getValue();
            PinItemRequest itemRequest3 = this.request;
            if (itemRequest3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("request");
            }
            // The icon is rendered at the display's densityDpi, so the preview matches the
            // screen's resolution.
            Drawable shortcutIconDrawable = launcherApps2.getShortcutIconDrawable(itemRequest3.getShortcutInfo(), getResources().getDisplayMetrics().densityDpi);
            textView.setText(shortcutInfoWrapper.getLabel());
            textView2.setText("Shortcut");
            imageView.setImageDrawable(shortcutIconDrawable);
        } else {
            PinItemRequest itemRequest4 = this.request;
            if (itemRequest4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("request");
            }
            // Type 2 (REQUEST_TYPE_APPWIDGET) passes through with the views left as inflated; any
            // other type shows a short toast naming the numeric type and then finishes.
            if (itemRequest4.getRequestType() != 2) {
                Context context = this;
                StringBuilder append = new StringBuilder().append("Unable to handle request of unknown type ");
                PinItemRequest itemRequest5 = this.request;
                if (itemRequest5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("request");
                }
                Toast.makeText(context, append.append(itemRequest5.getRequestType()).toString(), 0).show();
                finish();
                return;
            }
        }
    }

    /**
     * Closes without calling accept(), so the request is not granted.
     */
    public final void onCancelClick(View view) {
        finish();
    }

    /**
     * Only shortcut requests (type 1) are acted on; for any other type the click does nothing and
     * the activity stays open.
     */
    public final void onPlaceAutomaticallyClick(View view) {
        PinItemRequest itemRequest = this.request;
        if (itemRequest == null) {
            Intrinsics.throwUninitializedPropertyAccessException("request");
        }
        if (itemRequest.getRequestType() == 1) {
            PinItemRequest itemRequest2 = this.request;
            if (itemRequest2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("request");
            }
            ShortcutInfo shortcutInfo = itemRequest2.getShortcutInfo();
            ShortcutData shortcutInfoWrapper = new ShortcutData(shortcutInfo);
            Context context = this;
            // The wrapped shortcut is queued with InstallShortcutReceiver, which does the
            // placement; accept() then reports to the system that the pin was taken.
            InstallShortcutReceiver.PendingShortcut pendingShortcut = new InstallShortcutReceiver.PendingShortcut(shortcutInfoWrapper, context);
            InstallShortcutReceiver.queuePendingShortcut(this, pendingShortcut);
            PinItemRequest itemRequest3 = this.request;
            if (itemRequest3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("request");
            }
            itemRequest3.accept();
            finish();
            Toast.makeText(this, getString(R.string.item_added), 0).show();
        }
    }
}
