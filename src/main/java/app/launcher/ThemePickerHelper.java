/*
 * Lists installed icon-theme packages for a picker. For each theme source, the adapter asks the
 * package manager for activities that answer the source's intent and keeps exported ones whose
 * package no earlier source claimed. It then sorts them by label and tags duplicate labels with
 * package names. Rows show a label, an optional info line and a lazily loaded icon. Choices are
 * reported through ThemePickListener.
 */
package app.launcher;

import com.qualemex.launcher.R;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ThemePickerHelper {

  public static final class ThemeEntry {
    ResolveInfo resolveInfo;
    CharSequence packageName;
    CharSequence label;
    CharSequence info;
    ThemeSource source;

    // Icon cache, filled on first display when not supplied
    Drawable icon;

    /**
     * The package comes from the resolved activity, and the icon is loaded later in getView.
     */
    ThemeEntry(ResolveInfo resolveInfo, CharSequence label, CharSequence info, ThemeSource source) {
      this.resolveInfo = resolveInfo;
      this.packageName = resolveInfo.activityInfo.packageName;
      this.label = label;
      this.info = info;
      this.source = source;
    }

    public ThemeEntry(CharSequence packageName, Drawable icon, CharSequence label, CharSequence info, ThemeSource source) {
      this.packageName = packageName;
      this.icon = icon;
      this.label = label;
      this.info = info;
      this.source = source;
    }
  }

  public static final class ThemePickerAdapter extends BaseAdapter {
    private List<ThemeEntry> items;

    private final PackageManager packageManager;
    private final LayoutInflater inflater;

    public ThemePickerAdapter(Context context) {
      packageManager = context.getPackageManager();
      inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      HashMap<String, Boolean> existing = new HashMap<String, Boolean>();
      List<ThemeEntry> items = new ArrayList<ThemeEntry>();

      // Sources are walked in enum order GO, NOVA, APEX, ADW, BUILTIN, so a package claimed by an
      // earlier source wins. BUILTIN yields no intent and is skipped.
      for (ThemeSource source : ThemeSource.values()) {
        Intent intent = source.createIntent();
        if (intent != null) {
          // Packages found for the current source are merged into existing only after its loop.
          // Several activities from one package under the same source are therefore all kept,
          // while later sources drop that package.
          HashMap<String, Boolean> intentExits = new HashMap<String, Boolean>();
          List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
          for (Iterator<ResolveInfo> iterator = resolveInfoList.iterator(); iterator.hasNext(); ) {
            ResolveInfo resolveInfo = iterator.next();
            if (!resolveInfo.activityInfo.exported || existing.containsKey(resolveInfo.activityInfo.packageName)) {
              iterator.remove();
            } else {
              ThemeSource src = source;
              // The listener therefore never receives APEX as a source name, only GO.
              if (src == ThemeSource.APEX) {
                src = ThemeSource.GO;
              }

              CharSequence name = resolveInfo.loadLabel(packageManager);
              ThemeEntry entry = new ThemeEntry(resolveInfo, name, null, src);
              items.add(entry);
              intentExits.put(resolveInfo.activityInfo.packageName, Boolean.TRUE);
            }
          }
          existing.putAll(intentExits);
        }
      }

      // Sorting and duplicate tagging are skipped for zero or one entry. Labels compare lowercased
      // in the default locale.
      if (items.size() > 1) {
        Collections.sort(items, new Comparator() {
          @Override
          public int compare(Object lhs, Object rhs) {
            return compareByLabel((ThemeEntry) lhs, (ThemeEntry) rhs);
          }

          public int compareByLabel(ThemeEntry a, ThemeEntry b) {
            return a.label.toString().toLowerCase(Locale.getDefault()).compareTo(b.label.toString().toLowerCase(Locale.getDefault()));
          }
        });

        // Duplicates are found by exact label text. For two entries both labelled "Pixel", the
        // first keeps its info, or gets its package name if its info is empty, and the second gets
        // its package name. "Pixel" and "pixel" are not treated as duplicates.
        HashMap<String, ThemeEntry> nameToEntry = new HashMap<String, ThemeEntry>();
        for (ThemeEntry entry : items) {
          String name = entry.label.toString();
          if (nameToEntry.containsKey(name)) {
            ThemeEntry dupEntry = nameToEntry.get(name);
            if (TextUtils.isEmpty(dupEntry.info)) {
              dupEntry.info = dupEntry.packageName;
            }
            entry.info = entry.packageName;
          } else {
            nameToEntry.put(name, entry);
          }
        }
      }

      this.items = items;
    }

    /**
     * Inserts at the top without sorting or duplicate checks, which shifts every position the
     * dialog callback looks up.
     */
    public void prepend(ThemeEntry entry) {
      items.add(0, entry);
    }

    @Override
    public int getCount() {
      return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
      return items.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
      if (view == null) {
        view = inflater.inflate(R.layout.resolve_list_item, viewGroup, false);
      }

      ThemeEntry item = items.get(position);

      TextView nameView = (TextView) view.findViewById(R.id.name);
      TextView infoView = (TextView) view.findViewById(R.id.info);
      ImageView iconView = (ImageView) view.findViewById(R.id.icon);

      nameView.setText(item.label);
      if (item.info != null) {
        infoView.setVisibility(View.VISIBLE);
        infoView.setText(item.info);
      } else {
        infoView.setVisibility(View.GONE);
      }

      // The icon is loaded on first display and cached on the entry, so later scrolls reuse it.
      if (item.icon == null) {
        item.icon = item.resolveInfo.loadIcon(packageManager);
      }
      iconView.setImageDrawable(item.icon);

      return view;
    }
  }

  /**
   * Each source wraps an intent action. APEX instead matches the main action plus a theme
   * category, and BUILTIN has no intent, so the adapter never lists it.
   */
  public enum ThemeSource {
    GO("com.gau.go.launcherex.theme"),
    NOVA("com.novalauncher.THEME"),
    APEX("") {
      @Override
      public Intent createIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory("com.anddoes.launcher.THEME");
      }
    },
    ADW("org.adw.launcher.icons.ACTION_PICK_ICON"),
    BUILTIN("");

    private String packageName;

    ThemeSource(String packageName) {
      this.packageName = packageName;
    }

    public Intent createIntent() {
      if (!TextUtils.isEmpty(packageName)) {
        return new Intent(packageName);
      } else {
        return null;
      }
    }
  }

  public interface ThemePickListener {
    void onDefaultChosen();

    void onThemeChosen(CharSequence label, CharSequence sourceName, CharSequence packageName);
  }
}
