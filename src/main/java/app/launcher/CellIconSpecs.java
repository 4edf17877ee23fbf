/*
 * Holds per-container icon and label settings, filled from shared preferences by
 * loadFromPreferences or copied from another instance by copyFrom. An optional boolean observable
 * forces the label text color to white while it emits true and returns it to the preference label
 * color when it emits false, then pushes this instance to subscribers of getChangeObservable. The
 * subscription and loadFromPreferences both choose the effective text color from the same
 * colorOverridden flag, so whichever runs last decides iconTextColor. The pixel size fields are
 * not set by any code in this class.
 */
package app.launcher;

import android.content.SharedPreferences;
import android.graphics.Color;
import com.jakewharton.rxrelay.PublishRelay;
import com.jakewharton.rxrelay.Relay;
import rx.Observable;
import rx.functions.Action1;

public class CellIconSpecs {
    public float iconScale;
    public float iconTextSizeSp;
    public int iconSizePx;
    public int cellWidthPx;
    public int cellHeightPx;
    public int iconDrawablePaddingPx;
    public int iconTextSizePx;
    public boolean iconTextVisible;
    public int iconTextColor;
    public int iconLabelColor;
    public boolean iconTextShadow = true;
    public String iconFontFamily;
    public boolean iconTextSingleLine = true;
    public boolean iconTextAllCaps = false;
    /**
     * Holds the last value from the override observable; it stays false when no observable is
     * given, so loadFromPreferences then always uses the label color.
     */
    boolean colorOverridden = false;
    /**
     * A publish relay, so subscribers get only emissions made after they subscribe; only the
     * override subscription emits to it, never loadFromPreferences or copyFrom.
     */
    Relay<CellIconSpecs, CellIconSpecs> changeListeners = PublishRelay.create();
    protected final Observable<Boolean> overrideObservable;

    /**
     * A null observable means no subscription and no change events.
     */
    public CellIconSpecs(Observable<Boolean> obs) {
        overrideObservable = obs;
        if (overrideObservable != null) {
            overrideObservable.subscribe(new Action1<Boolean>() {
                @Override
                public void call(Boolean enabled) {
                    colorOverridden = enabled;
                    if (enabled) {
                        iconTextColor = Color.WHITE;
                    } else {
                        iconTextColor = iconLabelColor;
                    }
                    changeListeners.call(CellIconSpecs.this);
                }
            });
        }
    }

    public CellIconSpecs() {
        this(null);
    }

    public void copyFrom(CellIconSpecs spec) {
      this.iconSizePx = spec.iconSizePx;
      this.cellWidthPx = spec.cellWidthPx;
      this.cellHeightPx = spec.cellHeightPx;
      this.iconDrawablePaddingPx = spec.iconDrawablePaddingPx;
      this.iconTextSizePx = spec.iconTextSizePx;
      this.iconTextVisible = spec.iconTextVisible;
      this.iconTextColor = spec.iconTextColor;
      this.iconLabelColor = spec.iconLabelColor;
      this.iconTextShadow = spec.iconTextShadow;
      this.iconFontFamily = spec.iconFontFamily;
      this.iconTextSingleLine = spec.iconTextSingleLine;
      this.iconTextSizeSp = spec.iconTextSizeSp;
      this.iconTextAllCaps = spec.iconTextAllCaps;
    }

    public void loadFromPreferences(SharedPreferences sharedPreferences, String containerName) {
      // Desktop and dock both count as desktop icons here, so they default to white labels with a
      // shadow; any other container defaults to black labels without a shadow.
      boolean isDesktopIcon;
      if (!"desktop".equals(containerName)) {
        if ("dock".equals(containerName)) {
          isDesktopIcon = true;
        }
        else {
          isDesktopIcon = false;
        }
      }
      else {
        isDesktopIcon = true;
      }
      // Each key is the container name plus a suffix, for example dock_show_labels; labels default
      // to shown everywhere except the dock.
      this.iconTextVisible = sharedPreferences.getBoolean(containerName + "_show_labels", !"dock".equals(containerName));
      this.iconLabelColor = sharedPreferences.getInt(containerName + "_label_color", isDesktopIcon ? Color.WHITE : Color.BLACK);
      if (colorOverridden) {
          iconTextColor = Color.WHITE;
      } else {
          iconTextColor = iconLabelColor;
      }
      this.iconTextShadow = sharedPreferences.getBoolean(containerName + "_label_shadow", isDesktopIcon);
      this.iconFontFamily = sharedPreferences.getString(containerName + "_label_font_family", "sans-serif-condensed");
      this.iconTextSingleLine = sharedPreferences.getBoolean(containerName + "_label_single_line", true);
      int iconSize = sharedPreferences.getInt(containerName + "_icon_size", 100);
      // Unless any size is allowed, only the dock may use 80; everything else falls back to 100.
      if (!BadgePrefs.DEFAULT.unreadCountActive && iconSize != 100) {
          if ("dock".equals(containerName)) {
              iconSize = iconSize != 80 ? 100 : 80;
          } else {
              iconSize = 100;
          }
      }
      // Worked example: for the dock under the restriction, a stored 80 stays 80 and gives a scale
      // of 0.8, while a stored 90 becomes 100 and gives 1.0.
      this.iconScale = ((float) iconSize) / 100;
      this.iconTextSizeSp = sharedPreferences.getFloat(containerName + "_label_size_sp", 13.0f);
    }

    public Observable<CellIconSpecs> getChangeObservable() {
      return changeListeners;
    }

    @Override
    public String toString() {
        return "CellIconSizeSpecs{iconScale=" + this.iconScale + ", iconTextSizeSp=" + this.iconTextSizeSp + ", iconSizePx=" + this.iconSizePx + ", cellWidthPx=" + this.cellWidthPx + ", cellHeightPx=" + this.cellHeightPx + ", iconDrawablePaddingPx=" + this.iconDrawablePaddingPx + ", iconTextSizePx=" + this.iconTextSizePx + ", iconTextVisible=" + this.iconTextVisible + ", iconTextColor=" + Integer.toHexString(this.iconTextColor) + ", iconTextShadow=" + this.iconTextShadow + ", iconFontFamily='" + this.iconFontFamily + "', iconTextSingleLine=" + this.iconTextSingleLine + '}';
    }
}
