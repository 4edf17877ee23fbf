/*
 * Runs the app under Robolectric as a program rather than as a check, choosing what to start from
 * the component system property. With no property it installs the apps and saved home screen and
 * starts the activity the package manager resolves for HOME; otherwise it starts the named
 * component relative to the app's package. A service is created, given one start command, and the
 * run ends. An activity is brought up to resumed and its main looper idled until posted work is
 * done. Its decor view is then drawn into a PNG, and describe writes the view tree as indented
 * text.
 */
package com.qualemex.launcher;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The program's start, not a test: Robolectric stands in for Android. It resolves the manifest's HOME
 * activity, or starts the component named by -Dcomponent, brings it to the resumed state and writes
 * what the screen shows to target/screen.png and target/screen.txt (the view tree).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // An absent property gives the empty default, which selects the home path.
        final String name = System.getProperty("component", "");
        final Intent intent;
        if (name.isEmpty()) {
            // Both run before any activity is built, so what they install is already there when
            // the activity starts.
            SavedHomeScreen.installApps(context);
            SavedHomeScreen.save(context);
            // With no HOME activity in the manifest, home is null and the next statement throws a
            // NullPointerException.
            final ResolveInfo home = context.getPackageManager().resolveActivity(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0);
            // Naming the class explicitly keeps the MAIN/HOME action and category on the intent
            // and makes getComponent below non-null.
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .setClassName(home.activityInfo.packageName, home.activityInfo.name);
        } else {
            // A name that starts with "." is appended to the package name, so -Dcomponent=.Foo
            // gives <package>.Foo; a name without a leading dot is used as the full class name.
            intent = new Intent().setComponent(ComponentName.createRelative(context.getPackageName(), name));
        }
        // An unknown class name ends the run here with ClassNotFoundException.
        final Class<?> type = Class.forName(intent.getComponent().getClassName());
        if (Service.class.isAssignableFrom(type)) {
            // Start flags are 0 and the start id is 1; no screen is captured for a service.
            Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1);
            System.out.println("started service " + type.getName());
            return;
        }
        // asSubclass throws ClassCastException for a type that is neither a Service nor an
        // Activity. setup drives create, start, postCreate, resume and visible in order.
        final Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
        // Work the activity posted (a loader's results) runs before the screen is drawn.
        for (int i = 0; i < 100; i++) {
            // There are 100 rounds of idle, each followed by a 10 ms sleep. This gives other
            // threads about a second to post results, which the next idle then runs.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        final View decor = activity.getWindow().getDecorView();
        // A zero width or height from the decor's layout makes createBitmap throw
        // IllegalArgumentException.
        final Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The paths are relative to the working directory, and target must already exist, or
        // FileNotFoundException is thrown. Both streams are closed even if drawing the tree fails.
        try (FileOutputStream png = new FileOutputStream("target/screen.png");
             PrintWriter tree = new PrintWriter("target/screen.txt")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
            describe(decor, "", tree);
        }
        System.out.println("started " + type.getName() + ": target/screen.png, target/screen.txt");
    }

    /**
     * Walks the tree depth first, writing one line per view and adding two spaces of indent per
     * level. For example, a visible TextView with id title and text Home under the root prints as
     * `  TextView #title "Home"`.
     */
    private static void describe(View view, String indent, PrintWriter out) {
        // Only positive ids are looked up as resource entry names, so NO_ID (-1) is left out. Both
        // INVISIBLE and GONE print as hidden.
        out.println(indent + view.getClass().getSimpleName()
                + (view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "")
                + (view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "")
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), indent + "  ", out);
            }
        }
    }
}
