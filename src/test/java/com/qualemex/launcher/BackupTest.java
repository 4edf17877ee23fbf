package com.qualemex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.qualemex.launcher.homereset.HomeReset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.launcher.LauncherAppState;

/**
 * Backup and restore as the user reaches them, the default-home reset, and the first run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackupTest.HomeResolvingPackageManager.class)
public class BackupTest {
    private static final ComponentName STOCK_HOME = new ComponentName("com.example.stock", "com.example.stock.Home");
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        LauncherDriver.dropLauncherState();
        LauncherAppState.init(app);
        HomeResolvingPackageManager.defaultHome = null;
    }

    /** Set as default home, the launcher is asked for again after restoreHome: the chooser shows. */
    @Test
    public void restoreHomeClearsDefaultHome() {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(STOCK_HOME);
        final IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(STOCK_HOME, home);
        HomeResolvingPackageManager.setDefaultHome(app, new ComponentName(app, NovaLauncher.class));
        assertEquals(NovaLauncher.class.getName(), HomeReset.findDefaultHome(app.getPackageManager()).getClassName());

        HomeReset.restoreHome(app, true);
        final Intent started = shadowOf(app).getNextStartedActivity();
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(started.getBooleanExtra("homereset_return_to_settings", false));
        assertNull(HomeReset.findDefaultHome(app.getPackageManager()));
    }

    /**
     * Android's home resolution, the host's part: a default home holds while the set of home
     * activities stays as it was when the default was chosen; with several and no default the
     * intent resolves to the system chooser.
     */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class HomeResolvingPackageManager extends ShadowApplicationPackageManager {
        private static ComponentName defaultHome;
        private static Set<ComponentName> homesWhenChosen;

        static void setDefaultHome(Application app, ComponentName home) {
            defaultHome = home;
            homesWhenChosen = homes(app.getPackageManager().queryIntentActivities(HomeReset.createHomeIntent(), 0));
        }

        private static Set<ComponentName> homes(List<ResolveInfo> infos) {
            final Set<ComponentName> set = new HashSet<>();
            for (ResolveInfo info : infos) {
                set.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            }
            return set;
        }

        @Implementation
        @Override
        protected ResolveInfo resolveActivity(Intent intent, int flags) {
            if (!intent.hasCategory(Intent.CATEGORY_HOME)) {
                return super.resolveActivity(intent, flags);
            }
            final List<ResolveInfo> infos = queryIntentActivities(intent, flags);
            if (defaultHome != null && !homes(infos).equals(homesWhenChosen)) {
                defaultHome = null;
            }
            if (defaultHome == null && infos.size() > 1) {
                final ResolveInfo resolver = new ResolveInfo();
                resolver.activityInfo = new ActivityInfo();
                resolver.activityInfo.packageName = "android";
                resolver.activityInfo.name = "com.android.internal.app.ResolverActivity";
                return resolver;
            }
            for (ResolveInfo info : infos) {
                if (defaultHome == null || defaultHome.getClassName().equals(info.activityInfo.name)) {
                    return info;
                }
            }
            return null;
        }
    }
}
