/*
 * Describes one placed widget: its host id, provider component and restore bit flags.
 * addToContentValues adds these to the base item's values and getTitle turns them into a label.
 * bindView adjusts the host view's padding and hands off to applyWidgetLayout, which marks the
 * instance as bound so later bindView calls skip the layout step.
 */
package app.launcher;

import android.content.ComponentName;
import android.view.View;

import com.android.launcher3.Launcher;

public class LauncherAppWidgetInfo extends IconCache {
   public int appWidgetId = -1;
   public ComponentName provider;

   public int restored;

   private boolean bound = false;

   public LauncherAppWidgetInfo(int appWidgetId, ComponentName providerName) {
       // An id of -100 selects item type 1002 instead of 4, and isDesktop tests the same value.
       if (appWidgetId == -100) {
           itemType = 1002;
       } else {
           itemType = 4;
       }

       this.appWidgetId = appWidgetId;
       provider = providerName;

       // Both sizes start at -1, and applyWidgetLayout passes them unchanged to
       // WidgetSizing.applyPosition unless they are set first.
       this.widthDp = -1;
       this.heightDp = -1;

       id = LauncherAppState.getLauncherProviderRef().nextId();
       restored = 0;
   }

    @Override
    public void addToContentValues(ItemValues values) {
        super.addToContentValues(values);
        values.put("appWidgetId", appWidgetId);
        values.put("appWidgetProvider", provider != null ? provider.flattenToString() : null);
        values.put("restored", restored);
    }

    public void bindView(Launcher launcher, View view) {
        // Padding is cleared when flag bit 1 is set or WidgetPadding reports the provider, and a
        // PlaceholderWidgetView never gets the layout step.
        if (hasFlag(1) || WidgetPadding.isKnownBrokenWidget(provider)) {
            view.setPadding(0, 0, 0, 0);
        }
        if (!(view instanceof PlaceholderWidgetView) && !bound) {
            applyWidgetLayout(launcher, view);
        }
    }

    public void applyWidgetLayout(Launcher launcher, View view) {
        if (view instanceof PositionProvider) {
            WidgetSizing.applyPosition((PositionProvider) view, launcher, widthDp, heightDp);
        }
        bound = true;
    }

    @Override
    public String toString() {
       return "AppWidget(id=" + Integer.toString(appWidgetId) + " " + provider + " " + rank + ", " + sizeMode + " " + widthDp + "x" + heightDp + " zOrder " + zOrder + ")";
    }

   public final boolean isNew() {
       return (restored & 1) == 0;
   }

   public final boolean hasRestoreFlag(int flag) {
       // True only when every bit of flag is set, so a flag of 3 needs both low bits and a flag of
       // 0 always matches.
       return (restored & flag) == flag;
   }

    @Override
    public CharSequence getTitle() {
        if (provider == null) {
            return "Widget_" + appWidgetId;
        }
        // A provider that flattens to "pkg/.Clock" yields "Widget_pkg:.Clock".
        return "Widget_" + provider.flattenToShortString().replace('/', ':');
    }

    public boolean isDesktop() {
        return appWidgetId == -100;
    }

    @Override
    public ComponentName getComponentName() {
        return provider;
    }
}
