/*
 * Robolectric tests that act as other apps reaching the launcher through its manifest: an
 * integration provider, a deep-shortcut provider with its dispatcher activity, a permission
 * activity, and the hotword service binding. setUp drops any launcher state left from an earlier
 * test, initialises LauncherAppState for this application and installs the Sesame package. Each
 * test then starts the launcher or builds the component directly and sets the calling package or
 * activity on its shadow before querying it. The tests check cursors, started intents, result
 * codes and LauncherPrefs values. FakeSesame and AllShortcutsLauncherApps play the host's part,
 * serving Sesame's providers and Android's shortcut behaviour.
 */
package com.qualemex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.UserHandle;
import android.system.Os;
import android.system.OsConstants;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.launcher3.Launcher;
import com.android.launcher3.popup.PopupContainerWithArrow;
import com.qualemex.launcher.deepshortcutproxy.DSPDispatcherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowContentProvider;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import app.launcher.LauncherAppState;
import app.launcher.LauncherPrefs;

/**
 * What other apps reach through the manifest (the integration provider, the permission screen
 * that the integrating app starts for a result, the deep-shortcut proxy) and the launcher's use
 * of the Google app's hotword service.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegrationsTest {
    /**
     * The integrating app's package: installed in setUp, set as caller on providers and the
     * dispatcher, and used as the last path segment of the integration URI.
     */
    private static final String SESAME = "ninja.sesame.app.edge";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LauncherDriver.dropLauncherState();
        LauncherAppState.init(app);
        // Registers Sesame with the shadow package manager, with a label, so lookups of SESAME
        // find an installed package.
        final PackageInfo sesame = new PackageInfo();
        sesame.packageName = SESAME;
        sesame.applicationInfo = new ApplicationInfo();
        sesame.applicationInfo.packageName = SESAME;
        sesame.applicationInfo.nonLocalizedLabel = "Sesame";
        shadowOf(app.getPackageManager()).installPackage(sesame);
    }

    /**
     * Integrations: with the Google page row off, Swipe from the screen edge alone keeps the feed
     * overlay's window shown, as the settings screen says.
     */
    @Test
    public void edgeSwipeAloneKeepsGooglePageShown() throws Exception {
        // The preferences are written after the launcher has started, so the test checks that it
        // reacts to the change; runFor then lets the main looper deliver the change.
        final NovaLauncher launcher = LauncherDriver.start().get();
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("google_now_bezel_swipe", true).putBoolean("google_now_page", false).commit();
        LauncherDriver.runFor(100);
        // The overlay object and its wallpaperVisible flag are private, so they are read by
        // reflection.
        final Object overlay = ReflectionHelpers.getField(launcher, "launcherCallbacks");
        assertTrue(ReflectionHelpers.<Boolean>getField(overlay, "wallpaperVisible"));
    }

    /**
     * The integrating app reads its own row, computed from the settings; another caller gets
     * nothing; /5secondrule starts the launcher again, which stays on its home screen.
     */
    @Test
    public void apiProviderAnswersItsCallerAndRestartsLauncher() throws Exception {
        final ActivityController<NovaLauncher> controller = LauncherDriver.start();
        final NovaLauncher launcher = controller.get();
        // The provider reports this setting in the second column of the caller's row, so it must
        // be set before the query.
        LauncherPrefs.getInstance().sesameShortcutMenu.set(true);
        final ContentProvider provider = app.getContentResolver()
                .acquireContentProviderClient("com.qualemex.launcher.api").getLocalContentProvider();
        final Uri uri = Uri.parse("content://com.qualemex.launcher.api/integration/" + SESAME);

        ((ShadowContentProvider) Shadow.extract(provider)).setCallingPackage(SESAME);
        // With Sesame as caller, the row holds the package in column 0 and the setting as the
        // string "true" in column 1.
        try (Cursor c = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(SESAME, c.getString(0));
            assertEquals("true", c.getString(1));
        }
        ((ShadowContentProvider) Shadow.extract(provider)).setCallingPackage("com.example.other");
        // The same URI queried with any other calling package gives a null cursor rather than an
        // empty one.
        assertNull(app.getContentResolver().query(uri, null, null, null, null));

        // The delete on /5secondrule reports one row and posts the restart, which runFor lets run
        // before the started intent is read.
        assertEquals(1, app.getContentResolver().delete(
                Uri.parse("content://com.qualemex.launcher.api/5secondrule"), null, null));
        LauncherDriver.runFor(100);
        final Intent restart = shadowOf(app).getNextStartedActivity();
        // Resolving with MATCH_DEFAULT_ONLY checks that the restart intent reaches NovaLauncher as
        // a normal start would.
        final String target = app.getPackageManager().resolveActivity(restart, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
        assertEquals(NovaLauncher.class.getName(), target);
        // Android delivers it with the component it resolved to.
        controller.newIntent(restart.setClassName(app, target));
        // The redelivered intent must leave the launcher on its workspace, not open another state.
        assertEquals(Launcher.State.WORKSPACE, launcher.getState());
    }

    /**
     * Sesame shortcuts in icon menus on, with Sesame allowing the integration: Alpha's popup
     * lists Sesame's link into Alpha, with its icon; a tap starts the link and closes the popup.
     */
    @Test
    public void popupListsSesameLinksOfApp() throws Exception {
        // Alpha must be on the home screen, so that it can be long-pressed.
        SavedHomeScreen.installApps(app);
        SavedHomeScreen.save(app);
        // The same FakeSesame class serves both authorities; its query tells them apart only by
        // the last path segment.
        Robolectric.buildContentProvider(FakeSesame.class).create("ninja.sesame.app.provider");
        Robolectric.buildContentProvider(FakeSesame.class).create("ninja.sesame.app.provider.config");
        final NovaLauncher launcher = LauncherDriver.start().get();
        LauncherPrefs.getInstance().sesameShortcutMenu.set(true);
        // The long click opens Alpha's popup, which then asks the fake provider for links into
        // Alpha's package.
        LauncherDriver.find(launcher.getWorkspace(), "Alpha").performLongClick();
        final TextView link = (TextView) LauncherDriver.find(PopupContainerWithArrow.getOpen(launcher), "Alpha inbox");
        // The start drawable comes from the row's iconUri, which points at a launcher mipmap.
        assertNotNull(link.getCompoundDrawablesRelative()[0]);
        link.performClick();
        assertEquals(FakeSesame.INBOX, shadowOf(app).getNextStartedActivity().getComponent());
        // The popup closes with a delay, so the check for no open popup waits 500 ms first.
        LauncherDriver.runFor(500);
        assertNull(PopupContainerWithArrow.getOpen(launcher));
    }

    /**
     * The deep-shortcut proxy gives the integrating app a row per shortcut whose icon opens
     * read-only, and its dispatcher starts the shortcut.
     */
    @Test
    @Config(shadows = AllShortcutsLauncherApps.class)
    public void deepShortcutProxyListsAndStartsShortcuts() throws Exception {
        // The wrapper's package name becomes the shortcut's package, so the shortcut belongs to
        // com.example.mail and not to the launcher.
        final Context mail = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.example.mail";
            }
        };
        final Intent compose = new Intent(Intent.ACTION_SENDTO).setClassName("com.example.mail", "com.example.mail.Compose");
        final LauncherApps apps = app.getSystemService(LauncherApps.class);
        // An 8 by 8 bitmap gives the icon real bytes, which the stat size check below needs to be
        // above zero.
        shadowOf(apps).addDynamicShortcut(new ShortcutInfo.Builder(mail, "compose")
                .setShortLabel("Compose")
                .setIcon(Icon.createWithBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)))
                .setActivity(new ComponentName("com.example.mail", "com.example.mail.Main"))
                .setIntent(compose)
                .build());
        final ContentProvider provider = app.getContentResolver()
                .acquireContentProviderClient("com.qualemex.launcher.deepshortcut").getLocalContentProvider();
        ((ShadowContentProvider) Shadow.extract(provider)).setCallingPackage(SESAME);
        final Uri icon;
        // Only the shortcuts query is made, with no selection, and it must list just the one
        // dynamic shortcut.
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://com.qualemex.launcher.deepshortcut/shortcuts"),
                null, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals("compose", c.getString(c.getColumnIndexOrThrow("id")));
            assertEquals("Compose", c.getString(c.getColumnIndexOrThrow("label")));
            icon = Uri.parse(c.getString(c.getColumnIndexOrThrow("iconUri")));
        }
        try (ParcelFileDescriptor fd = app.getContentResolver().openFileDescriptor(icon, "r")) {
            assertTrue(fd.getStatSize() > 0);
            // F_GETFL masked with O_ACCMODE leaves only the access mode, which must be read-only
            // and not read-write.
            assertTrue((Os.fcntlInt(fd.getFileDescriptor(), OsConstants.F_GETFL, 0) & OsConstants.O_ACCMODE) == OsConstants.O_RDONLY);
        }

        // The calling package is set before setup, so it is in place when the activity's creation
        // runs.
        final ActivityController<DSPDispatcherActivity> dispatcher = Robolectric.buildActivity(DSPDispatcherActivity.class,
                new Intent().putExtra("packageName", "com.example.mail").putExtra("id", "compose"));
        shadowOf(dispatcher.get()).setCallingPackage(SESAME);
        dispatcher.setup();
        assertEquals(Activity.RESULT_OK, shadowOf(dispatcher.get()).getResultCode());
        // The dispatcher goes through LauncherApps.startShortcut, which the shadow below turns
        // into starting the compose intent.
        assertEquals(compose.getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
    }

    /**
     * "OK Google" switched on while the screen is on: the launcher asks to bind the Google app's
     * hotword service. With no Google app nothing binds, and the launcher lives on and closes.
     */
    @Test
    public void okGoogleAsksHotwordServiceToBind() throws Exception {
        // Binding to this action now fails, as on a device without the Google app; the test counts
        // the launcher's bind attempts.
        shadowOf(app).declareActionUnbindable("com.google.android.googlequicksearchbox.HOTWORD_SERVICE");
        final ActivityController<NovaLauncher> controller = LauncherDriver.start();
        // The launcher's background looper is idled by hand, since runFor does not reach the work
        // posted there.
        final Looper background = controller.get().getBackgroundHandler().getLooper();
        shadowOf(background).idle();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());

        LauncherPrefs.getInstance().okGoogle.set(true);
        LauncherDriver.runFor(100);
        shadowOf(background).idle();
        // After the switch, exactly one bind attempt is recorded.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // The full teardown must finish without error after the failed bind.
        controller.pause().stop().destroy();
    }

    /** The integrating app starts the permission screen for a result: allow gives RESULT_OK. */
    @Test
    public void permissionScreenAllowsIntegration() throws Exception {
        // The activity must be exported, as other apps start it.
        assertTrue(app.getPackageManager().getActivityInfo(
                new ComponentName(app, IntegrationPermissionActivity.class), 0).exported);
        final ActivityController<IntegrationPermissionActivity> controller =
                Robolectric.buildActivity(IntegrationPermissionActivity.class, new Intent());
        // A calling activity is set before setup, as startActivityForResult would supply one,
        // since the screen answers with a result.
        shadowOf(controller.get()).setCallingActivity(new ComponentName(SESAME, SESAME + ".MainActivity"));
        controller.setup();
        final MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        LauncherDriver.runFor(100);
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        assertTrue(controller.get().isFinishing());
        // Allowing also switches on Sesame app search in the launcher's preferences.
        assertTrue(LauncherPrefs.getInstance().sesameAppSearch.get());
    }

    /**
     * The host's part: Sesame's providers, which allow the integration and hold one link into
     * Alpha, served for a query of Alpha's package.
     */
    public static class FakeSesame extends ReadOnlyProvider {
        /**
         * The test compares the started component with this one to show the link's intent was
         * used.
         */
        static final ComponentName INBOX = new ComponentName("com.example.alpha", "com.example.alpha.Inbox");

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The config authority's integration path answers one row that allows the integration.
            if ("integration".equals(uri.getLastPathSegment())) {
                final MatrixCursor integration = new MatrixCursor(new String[]{"enabled"});
                integration.addRow(new Object[]{"true"});
                return integration;
            }
            // The cursor takes the caller's projection; RowBuilder.add by column name ignores any
            // column the projection does not hold.
            final MatrixCursor links = new MatrixCursor(projection);
            // A row is returned only for a selection by package naming Alpha; any other query gets
            // an empty cursor.
            if ("packageName = ?".equals(selection) && "com.example.alpha".equals(args[0])) {
                links.newRow().add("packageName", "com.example.alpha").add("displayLabel", "Alpha inbox")
                        .add("iconUri", "android.resource://" + getContext().getPackageName() + "/" + R.mipmap.ic_launcher_home)
                        .add("intentUri", new Intent().setComponent(INBOX).toUri(0)).add("type", "shortcut");
            }
            return links;
        }
    }

    /**
     * The host's part: Robolectric keeps only dynamic and pinned shortcuts and refuses a query of
     * other kinds, which Android answers with the kinds it asks for: the test has only dynamic ones.
     */
    @Implements(value = LauncherApps.class, isInAndroidSdk = false)
    public static class AllShortcutsLauncherApps extends ShadowLauncherApps {
        @Implementation
        @Override
        protected List<ShortcutInfo> getShortcuts(LauncherApps.ShortcutQuery query, UserHandle user) {
            // The flags are overwritten before super runs, so queries for other kinds still return
            // the dynamic shortcut instead of being refused.
            ReflectionHelpers.setField(query, "mQueryFlags",
                    LauncherApps.ShortcutQuery.FLAG_MATCH_DYNAMIC | LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
            return super.getShortcuts(query, user);
        }

        /** Android starts the intent of the shortcut, which Robolectric does not. */
        @Implementation
        @Override
        protected void startShortcut(String packageName, String id, Rect bounds, Bundle options, UserHandle user) {
            // The shortcut is looked up by package and id; get(0) throws if no shortcut matches.
            final LauncherApps.ShortcutQuery query = new LauncherApps.ShortcutQuery()
                    .setPackage(packageName).setShortcutIds(Collections.singletonList(id));
            final Intent intent = getShortcuts(query, user).get(0).getIntent();
            // FLAG_ACTIVITY_NEW_TASK is added because the intent is started from the application
            // context, not from an activity.
            RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
