package com.qualemex.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.launcher3.BubbleTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.launcher.BitmapIconDrawable;

/**
 * Issue 9: icons on the home screen and in the drawer, icon packs, adaptive shapes and the icon
 * layout screens, with NovaLauncher started as HOME on the SavedHomeScreen apps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconsTest {
    private Context context;

    @Before
    public void saveHomeScreen() {
        context = RuntimeEnvironment.getApplication();
        SavedHomeScreen.installApps(context);
        SavedHomeScreen.save(context);
    }

    /** The drawer shows a picture on each app, the default icon where the app has none. */
    @Test
    public void drawerIconsShowPictures() throws Exception {
        final NovaLauncher launcher = LauncherDriver.start().get();
        launcher.showAppsView();
        LauncherDriver.runFor(500);
        final View alpha = LauncherDriver.find(launcher.appsView, "Alpha");
        assertTrue(alpha instanceof BubbleTextView);
        assertNotEquals(0, Color.alpha(centre(((BubbleTextView) alpha).getIcon())));
    }

    /**
     * A pack's apply intent starts IconThemePrompt; OK applies the pack, which redraws the mapped
     * app's icon on the home screen and in the drawer, while an unmapped app keeps its own.
     */
    @Test
    public void iconThemePromptAppliesPack() throws Exception {
        FakeIconPack.install(context);
        final NovaLauncher launcher = LauncherDriver.start().get();
        final int before = centre(homeIcon(launcher, "Beta"));
        final Intent apply = new Intent("com.qualemex.launcher.action.APPLY_ICON_THEME")
                .putExtra("com.qualemex.launcher.extra.ICON_THEME_PACKAGE", FakeIconPack.PACKAGE)
                .putExtra("com.qualemex.launcher.extra.ICON_THEME_TYPE", "NOVA");
        final ResolveInfo prompt = context.getPackageManager().resolveActivity(apply, 0);
        assertEquals(IconThemePrompt.class.getName(), prompt.activityInfo.name);

        Robolectric.buildActivity(IconThemePrompt.class, apply).setup();
        final MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getContentView().getText().toString().contains(FakeIconPack.LABEL));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        LauncherDriver.waitForModel(launcher);

        final int packColour = Color.parseColor("#FF2E7D32");
        assertEquals(packColour, centre(homeIcon(launcher, "Alpha")));
        assertEquals(before, centre(homeIcon(launcher, "Beta")));
        launcher.showAppsView();
        LauncherDriver.runFor(500);
        assertEquals(packColour, centre(((BubbleTextView) LauncherDriver.find(launcher.appsView, "Alpha")).getIcon()));
    }

    private static Drawable homeIcon(NovaLauncher launcher, String title) {
        return ((BubbleTextView) LauncherDriver.find(launcher.getWorkspace(), title)).getIcon();
    }

    /** The colour at the middle of the icon's picture. */
    private static int centre(Drawable icon) {
        final Bitmap bitmap = ((BitmapIconDrawable) icon).getBitmap();
        assertNotNull(bitmap);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
