package com.qualemex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.launcher3.Launcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentProvider;
import org.robolectric.shadows.ShadowDialog;

import app.launcher.LauncherAppState;
import app.launcher.LauncherPrefs;

/**
 * What other apps reach through the manifest: the integration provider and the permission
 * screen that the integrating app starts for a result.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegrationsTest {
    private static final String SESAME = "ninja.sesame.app.edge";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LauncherDriver.dropLauncherState();
        LauncherAppState.init(app);
        final PackageInfo sesame = new PackageInfo();
        sesame.packageName = SESAME;
        sesame.applicationInfo = new ApplicationInfo();
        sesame.applicationInfo.packageName = SESAME;
        sesame.applicationInfo.nonLocalizedLabel = "Sesame";
        shadowOf(app.getPackageManager()).installPackage(sesame);
    }

    /**
     * The integrating app reads its own row, computed from the settings; another caller gets
     * nothing; /5secondrule starts the launcher again, which stays on its home screen.
     */
    @Test
    public void apiProviderAnswersItsCallerAndRestartsLauncher() throws Exception {
        final ActivityController<NovaLauncher> controller = LauncherDriver.start();
        final NovaLauncher launcher = controller.get();
        LauncherPrefs.getInstance().sesameShortcutMenu.set(true);
        final ContentProvider provider = app.getContentResolver()
                .acquireContentProviderClient("com.qualemex.launcher.api").getLocalContentProvider();
        final Uri uri = Uri.parse("content://com.qualemex.launcher.api/integration/" + SESAME);

        ((ShadowContentProvider) org.robolectric.shadow.api.Shadow.extract(provider)).setCallingPackage(SESAME);
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(SESAME, c.getString(0));
            assertEquals("true", c.getString(1));
        }
        ((ShadowContentProvider) org.robolectric.shadow.api.Shadow.extract(provider)).setCallingPackage("com.example.other");
        assertNull(app.getContentResolver().query(uri, null, null, null, null));

        assertEquals(1, app.getContentResolver().delete(
                Uri.parse("content://com.qualemex.launcher.api/5secondrule"), null, null));
        LauncherDriver.runFor(100);
        final Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(NovaLauncher.class.getName(), app.getPackageManager()
                .resolveActivity(restart, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        controller.newIntent(restart);
        assertEquals(Launcher.State.WORKSPACE, launcher.getState());
    }

    /** The integrating app starts the permission screen for a result: allow gives RESULT_OK. */
    @Test
    public void permissionScreenAllowsIntegration() throws Exception {
        assertTrue(app.getPackageManager().getActivityInfo(
                new ComponentName(app, IntegrationPermissionActivity.class), 0).exported);
        final ActivityController<IntegrationPermissionActivity> controller =
                Robolectric.buildActivity(IntegrationPermissionActivity.class, new Intent());
        shadowOf(controller.get()).setCallingActivity(new ComponentName(SESAME, SESAME + ".MainActivity"));
        controller.setup();
        final MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        LauncherDriver.runFor(100);
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
        assertTrue(LauncherPrefs.getInstance().sesameAppSearch.get());
    }
}
