package app.launcher;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.android.launcher3.Launcher;

import java.text.Collator;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The apps of the scrolling drawer page laid out in lines: the predicted apps first, then every
 * app sorted by title and grouped by its first letter, the drawer folders before or after the apps
 * as the drawer sorts them. A group starts a new line unless the LineBreakPolicy merges it into
 * the one before, so the RecyclerView's adapter only has to show the flat item list this builds.
 */
public class LineLayout {

    /** An empty cell that fills the rest of a line, so the next group starts a new line. */
    public static final int TYPE_LINE_BREAK = 0;
    /** An app of the list. */
    public static final int TYPE_ICON = 1;
    /** A predicted app, in the line above the list. */
    public static final int TYPE_PREDICTION = 2;
    /** A drawer folder of the list; it is sorted among the folders and merged like an app. */
    public static final int TYPE_FOLDER = 10;

    /**
     * Decides whether the group after a line may go on in the same line. Its arguments are the
     * group laid out so far, the next group, how many items the merged group holds, the items per
     * line and how many groups were merged already; true merges.
     */
    public interface LineBreakPolicy {
        boolean shouldBreak(LayoutNode lastNodeOnThisLine, LayoutNode nextNodeToAdd,
                            int nodeWidth, int cartNumber, int lineLength);
    }

    /** One item of the flat list, as the adapter shows it. */
    public static final class Item {
        public int type;
        /** The group name (first letter of the title); empty for predictions and line breaks. */
        public String value;
        public int position;
        /** Index among the app items, or -1 for predictions and line breaks. */
        public int appIndex = -1;
        public ShortcutItemInfo info;
    }

    /** A group of apps with the same first letter, and its first item. */
    public static final class LayoutNode {
        public Item lineBreakPolicy;
        public int count;
    }

    private final Launcher launcher;
    private final ArrayList<ShortcutItemInfo> apps = new ArrayList<>();
    private final ArrayList<ShortcutItemInfo> predictedApps = new ArrayList<>();
    private final ArrayList<Item> items = new ArrayList<>();
    private RecyclerView.Adapter<?> adapter;
    private LineBreakPolicy policy;
    private int numAppsPerRow = 1;
    private int numPredictedAppsPerRow = 1;
    private int appCount;

    public LineLayout(Launcher launcher) {
        this.launcher = launcher;
    }

    /** The adapter that is told whenever the items change. */
    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
    }

    /**
     * Lines hold numAppsPerRow apps; the prediction line holds numPredictedAppsPerRow. The policy
     * decides which groups share lines.
     */
    public void setNumAppsPerRow(int numAppsPerRow, int numPredictedAppsPerRow, LineBreakPolicy policy) {
        this.numAppsPerRow = Math.max(1, numAppsPerRow);
        this.numPredictedAppsPerRow = Math.max(1, numPredictedAppsPerRow);
        this.policy = policy;
        update();
    }

    /** Adds the apps to the list, in title order with those already there. */
    public void addApps(List<ShortcutItemInfo> added) {
        apps.addAll(added);
        update();
    }

    /** The apps of the prediction line; null or empty leaves the line out. */
    public void setPredictedApps(List<ShortcutItemInfo> predicted) {
        predictedApps.clear();
        if (predicted != null) {
            predictedApps.addAll(predicted);
        }
        update();
    }

    /** Empties the list and the prediction line, before the drawer binds its apps again. */
    public void clear() {
        apps.clear();
        predictedApps.clear();
        update();
    }

    /** The flat list the adapter shows. */
    public List<Item> getItems() {
        return items;
    }

    /** Apps and predicted apps on the page, without the line breaks. */
    public int getAppCount() {
        return appCount;
    }

    /** The group name of the item at the position, for the fast scroller; empty if none. */
    public String getSectionName(int position) {
        if (position < 0 || position >= items.size()) {
            return "";
        }
        for (int i = position; i < items.size(); i++) {
            final Item item = items.get(i);
            if (item.type == TYPE_ICON || item.type == TYPE_FOLDER) {
                return item.value;
            }
        }
        return "";
    }

    private String sectionNameOf(ShortcutItemInfo info) {
        final CharSequence title = info.title;
        if (TextUtils.isEmpty(title)) {
            return "#";
        }
        final String first = title.toString().trim();
        if (first.isEmpty()) {
            return "#";
        }
        final int cp = first.codePointAt(0);
        if (!Character.isLetter(cp)) {
            return "#";
        }
        // An accented letter files under its base letter, as the collator sorts it there.
        final String letter = Normalizer.normalize(new String(Character.toChars(cp)), Normalizer.Form.NFD);
        return letter.substring(0, Character.charCount(letter.codePointAt(0))).toUpperCase(locale());
    }

    private Locale locale() {
        return launcher != null ? launcher.getResources().getConfiguration().locale : Locale.getDefault();
    }

    private Item newItem(int type, String value, ShortcutItemInfo info) {
        final Item item = new Item();
        item.type = type;
        item.value = value;
        item.info = info;
        item.position = items.size();
        items.add(item);
        return item;
    }

    /** Fills the rest of the current line, if it is started, so the next item begins a new one. */
    private void breakLine(int itemsInLine) {
        if (itemsInLine % numAppsPerRow != 0) {
            newItem(TYPE_LINE_BREAK, "", null);
        }
    }

    /** Builds the flat list again and tells the adapter. */
    private void update() {
        final Collator collator = Collator.getInstance(locale());
        Collections.sort(apps, new Comparator<ShortcutItemInfo>() {
            @Override
            public int compare(ShortcutItemInfo a, ShortcutItemInfo b) {
                if ((a instanceof FolderInfo) != (b instanceof FolderInfo)) {
                    return (a instanceof FolderInfo) == BadgePrefs.DEFAULT.drawerFoldersFirst ? -1 : 1;
                }
                final String ta = a.title == null ? "" : a.title.toString();
                final String tb = b.title == null ? "" : b.title.toString();
                return collator.compare(ta, tb);
            }
        });

        items.clear();
        appCount = 0;

        // The prediction line comes first; it is never merged with the list below it.
        final int predicted = Math.min(predictedApps.size(), numPredictedAppsPerRow);
        for (int i = 0; i < predicted; i++) {
            newItem(TYPE_PREDICTION, "", predictedApps.get(i));
            appCount++;
        }
        breakLine(predicted);

        // Groups of the same first letter, in list order.
        final ArrayList<LayoutNode> nodes = new ArrayList<>();
        final ArrayList<List<ShortcutItemInfo>> nodeApps = new ArrayList<>();
        for (ShortcutItemInfo info : apps) {
            final String name = sectionNameOf(info);
            LayoutNode node = nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
            if (node == null || !node.lineBreakPolicy.value.equals(name)) {
                node = new LayoutNode();
                node.lineBreakPolicy = new Item();
                node.lineBreakPolicy.type = info instanceof FolderInfo ? TYPE_FOLDER : TYPE_ICON;
                node.lineBreakPolicy.value = name;
                nodes.add(node);
                nodeApps.add(new ArrayList<ShortcutItemInfo>());
            }
            node.count++;
            nodeApps.get(nodeApps.size() - 1).add(info);
        }

        // A group starts a new line unless the policy merges it into the group laid out so far.
        LayoutNode merged = null;
        int mergeCount = 0;
        int itemsInLine = 0;
        int appIndex = 0;
        for (int n = 0; n < nodes.size(); n++) {
            final LayoutNode node = nodes.get(n);
            final boolean merge = merged != null && policy != null
                    && policy.shouldBreak(merged, node, merged.count, numAppsPerRow, mergeCount);
            if (merge) {
                merged.count += node.count;
                mergeCount++;
            } else {
                breakLine(itemsInLine);
                itemsInLine = 0;
                merged = new LayoutNode();
                merged.lineBreakPolicy = node.lineBreakPolicy;
                merged.count = node.count;
                mergeCount = 0;
            }
            for (ShortcutItemInfo info : nodeApps.get(n)) {
                final Item item = newItem(info instanceof FolderInfo ? TYPE_FOLDER : TYPE_ICON,
                        node.lineBreakPolicy.value, info);
                item.appIndex = appIndex++;
                itemsInLine++;
                appCount++;
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
