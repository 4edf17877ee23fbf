/*
 * Reads an app's static shortcut XML, named by its android.app.shortcuts meta-data, into
 * ShortcutData objects. parseShortcutsForActivities walks resolved activities.
 * parseActivityShortcuts finds the meta-data and wraps the parse in a locale-config change that
 * its finally block resets. parseShortcutXml pulls through shortcut, intent and categories tags,
 * using parseShortcut, parseIntent and parseCategory for attributes. One result list is passed
 * down and back and created only on first use, so callers may get null; loadShortcuts maps that to
 * an empty list. An intent whose target cannot be launched directly is swapped for a known public
 * equivalent, or its shortcut is dropped.
 */
package app.launcher;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import com.qualemex.launcher.R;

@TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
public class ShortcutParser {
    /**
     * A non-exported maps activity. A shortcut naming it with a home or work destination extra is
     * rewritten to a navigation intent.
     */
    private static final ComponentName MAPS_LAUNCHER_COMPONENT = new ComponentName("com.google.android.apps.maps", "com.google.android.apps.maps.LauncherShortcutActivity");
    /**
     * The package name here ends with a dot and serves only as a prefix. It is matched with
     * startsWith against the intent's package, so any editor package under it qualifies.
     */
    private static final ComponentName DOCS_CREATOR_COMPONENT = new ComponentName("com.google.android.apps.docs.editors.", "com.google.android.apps.docs.editors.shared.documentcreation.DocumentCreatorActivityDelegate");

    /**
     * Returns null rather than an empty list when the input is null or empty, or when no activity
     * yields a shortcut. A RuntimeException from one activity is logged and the loop moves on,
     * keeping shortcuts already gathered from earlier entries.
     */
    public static List<ShortcutData> parseShortcutsForActivities(PackageManager packageManager, List<ResolveInfo> list, ProfileHandle errorHandler) throws IOException, XmlPullParserException {
        List list2 = null;
        if (!(list == null || list.size() == 0)) {
            for (int i = 0; i < list.size(); i++) {
                try {
                    ActivityInfo activityInfo = ((ResolveInfo) list.get(i)).activityInfo;
                    // Entries without activityInfo are skipped. This also keeps the log call in
                    // the catch block from reading a null activityInfo.
                    if (activityInfo == null) {
                        continue;
                    } else {
                        // The returned list is fed into the next call, so shortcuts from every
                        // activity build up in one list.
                        list2 = parseActivityShortcuts(packageManager, activityInfo, activityInfo.packageName, errorHandler, list2);
                    }
                } catch (RuntimeException e) {
                    TaggedLogger.forTag("ShortcutParser").log((Throwable) e, "Exception caught while parsing shortcut XML for %s", ((ResolveInfo) list.get(i)).activityInfo.packageName);
                }
            }
        }
        return list2;
    }

    /**
     * Activity meta-data wins over application meta-data. If neither has the android.app.shortcuts
     * key, the incoming list is returned untouched. A missing package is reported, and the list
     * comes back as passed in.
     */
    private static List<ShortcutData> parseActivityShortcuts(PackageManager packageManager, ActivityInfo activityInfo, String str, ProfileHandle errorHandler, List<ShortcutData> list) throws IOException, XmlPullParserException {
        Bundle bundle = null;
        if (!(activityInfo.metaData == null || !activityInfo.metaData.containsKey("android.app.shortcuts"))) {
            bundle = activityInfo.metaData;
        } else if (!(activityInfo.applicationInfo.metaData == null || !activityInfo.applicationInfo.metaData.containsKey("android.app.shortcuts"))) {
            bundle = activityInfo.applicationInfo.metaData;
        }
        if (bundle == null) {
            return list;
        }
        try {
            // The value is the resource id of the shortcut XML; an id of 0 makes parseShortcutXml
            // return at once.
            int i = bundle.getInt("android.app.shortcuts");
            ComponentName componentName = new ComponentName(str, activityInfo.name);
            Resources resourcesForApplication = packageManager.getResourcesForApplication(activityInfo.applicationInfo);
            // The resource configuration is changed before parsing, and the finally block resets
            // it with the device SDK level, so the reset runs even if parsing throws.
            AdaptiveIconRenderer.INSTANCE.applyLocaleConfig(resourcesForApplication, 25);
            try {
                list = parseShortcutXml(packageManager, componentName, resourcesForApplication, i, errorHandler, list);
            } finally {
                AdaptiveIconRenderer.INSTANCE.applyLocaleConfig(resourcesForApplication, Build.VERSION.SDK_INT);
            }
        } catch (PackageManager.NameNotFoundException e) {
            ErrorLogger.reportError(e);
        }
        return list;
    }

    /**
     * Parses one XML resource id for a given component, starting from no list. A null or empty
     * result becomes Collections.EMPTY_LIST, which is immutable, so callers must not add to it.
     */
    public static List<ShortcutData> loadShortcuts(Context context, ComponentName componentName, Resources resources, int i, ProfileHandle errorHandler) {
        List<ShortcutData> parseShortcutXml = parseShortcutXml(context.getApplicationContext().getPackageManager(), componentName, resources, i, errorHandler, null);
        if (parseShortcutXml == null || parseShortcutXml.size() == 0) {
            return Collections.EMPTY_LIST;
        }
        return parseShortcutXml;
    }

    /**
     * Works as a pull-parser state machine. shortcutInfo2 is the shortcut being built, arrayList
     * holds its intents and set holds its categories; start tags at depth 3 fill them and the
     * depth-2 shortcut end tag commits them. i2 counts committed shortcuts and is passed to
     * parseShortcut unchanged. Returns the incoming list when the id is 0 or no parser is
     * obtained, and whatever was collected so far when an exception occurs.
     */
    private static List<ShortcutData> parseShortcutXml(PackageManager packageManager, ComponentName componentName, Resources resources, int i, ProfileHandle errorHandler, List<ShortcutData> list) {
        if (i == 0) {
            return list;
        }
        XmlResourceParser xmlResourceParser = null;
        List<ShortcutData> list3 = list;
        try {
            xmlResourceParser = resources.getXml(i);
            if (xmlResourceParser == null) {
                return list;
            }
            String packageName = componentName.getPackageName();
            AttributeSet asAttributeSet = Xml.asAttributeSet(xmlResourceParser);
            int i2 = 0;
            ShortcutInfo2 shortcutInfo2 = null;
            Set<String> set = null;
            ArrayList<Intent> arrayList = new ArrayList<>();
            parseLoop:
            while (true) {
                int next = xmlResourceParser.next();
                // Event 1 is END_DOCUMENT and 3 is END_TAG; an end tag back at depth 0 closes the
                // root.
                if (next == 1 || (next == 3 && xmlResourceParser.getDepth() <= 0)) {
                    break;
                }
                int depth = xmlResourceParser.getDepth();
                String name = xmlResourceParser.getName();
                // This is the commit point. A disabled shortcut is dropped without looking at its
                // intents, and an enabled one needs at least one intent.
                if (next == 3 && depth == 2 && "shortcut".equals(name)) {
                    if (shortcutInfo2 != null) {
                        if (shortcutInfo2.isEnabled()) {
                            if (arrayList.size() == 0) {
                                Log.e("ShortcutParser", "Shortcut " + shortcutInfo2.getId() + " has no intent. Skipping it.");
                                shortcutInfo2 = null;
                                continue;
                            }
                            // At most five shortcuts are kept. Once five have been added, the next
                            // enabled shortcut with an intent ends the whole parse, so no later
                            // tag is read. Example: six valid shortcuts give a list that grows by
                            // five.
                            if (i2 >= 5) {
                                TaggedLogger.forTag("ShortcutParser").log("More than 5 shortcuts found for " + packageName + ". Skipping the rest.");
                                break;
                            }
                            // FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TASK | FLAG_ACTIVITY_TASK_ON_HOME
                            arrayList.get(0).addFlags(268484608);
                            try {
                                // If storing the intents throws, the shortcut is dropped and its
                                // intents are cleared so they cannot attach to the next shortcut.
                                shortcutInfo2.setIntents(arrayList.toArray(new Intent[arrayList.size()]));
                            } catch (RuntimeException e3) {
                                Log.e("ShortcutParser", "Shortcut's extras contain un-persistable values. Skipping it.");
                                arrayList.clear();
                                shortcutInfo2 = null;
                                continue;
                            }
                            arrayList.clear();
                            // Categories are attached only when some were collected, and set is
                            // reset so the next shortcut starts with none.
                            if (set != null) {
                                shortcutInfo2.setCategories(set);
                                set = null;
                            }
                            if (list3 == null) {
                                list3 = new ArrayList<>();
                            }
                            list3.add(shortcutInfo2);
                            shortcutInfo2 = null;
                            i2++;
                        } else {
                            shortcutInfo2 = null;
                        }
                    }
                } else if (next == 2 && (depth != 1 || !"shortcuts".equals(name))) {
                    if (depth == 2 && "shortcut".equals(name)) {
                        // Null means the attributes failed validation, and such a shortcut is not
                        // made current.
                        ShortcutInfo2 parseShortcut = parseShortcut(resources, asAttributeSet, packageName, componentName, errorHandler, i2);
                        if (parseShortcut != null) {
                            if (list3 != null) {
                                // Scans committed shortcuts from newest to oldest. A match on both
                                // activity and id skips the new shortcut, so the first declaration
                                // of an id wins.
                                for (int size = list3.size() - 1; size >= 0; size--) {
                                    if (parseShortcut.getActivity().equals(list3.get(size).getActivity()) && parseShortcut.getId().equals(list3.get(size).getId())) {
                                        Log.e("ShortcutParser", "Duplicate shortcut ID detected. Skipping it.");
                                        continue parseLoop;
                                    }
                                }
                            }
                            shortcutInfo2 = parseShortcut;
                            // Clears categories left from any earlier shortcut so they cannot
                            // attach to this one.
                            set = null;
                        }
                        continue;
                    }
                    if (depth == 3 && "intent".equals(name)) {
                        // Intents are read only for a pending enabled shortcut. parseIntent
                        // consumes the intent element and its children.
                        if (shortcutInfo2 != null && shortcutInfo2.isEnabled()) {
                            Intent parseIntent = parseIntent(resources, xmlResourceParser, asAttributeSet, packageName);
                            // This compose action is replaced by a plain SEND intent aimed at the
                            // shortcut's own package; no data or extras are carried over from the
                            // parsed intent.
                            if ("com.android.mail.intent.action.LAUNCH_COMPOSE".equals(parseIntent.getAction())) {
                                parseIntent = new Intent("android.intent.action.SEND");
                                parseIntent.setType("plain/text");
                                parseIntent.setPackage(packageName);
                            }
                            // An intent without an action invalidates the whole shortcut, not just
                            // this intent.
                            if (TextUtils.isEmpty(parseIntent.getAction())) {
                                TaggedLogger.forTag("ShortcutParser").log("Shortcut intent action must be provided. activity=" + componentName);
                                shortcutInfo2 = null;
                                continue;
                            }
                            Intent launchIntent = parseIntent;
                            // Only explicit intents to another package are checked. Intents with
                            // no component, or aimed at the package whose R class is imported
                            // here, are accepted as they are.
                            if (!(parseIntent.getComponent() == null || "com.qualemex.launcher".equals(parseIntent.getComponent().getPackageName()))) {
                                ActivityInfo activityInfo = null;
                                try {
                                    activityInfo = packageManager.getActivityInfo(parseIntent.getComponent(), 0);
                                } catch (PackageManager.NameNotFoundException e6) {
                                }
                                // A component that is missing, not exported or guarded by a
                                // permission cannot be launched directly. The swallowed
                                // NameNotFoundException leaves activityInfo null to mark the
                                // missing case.
                                if (activityInfo == null || !activityInfo.exported || !TextUtils.isEmpty(activityInfo.permission)) {
                                    // The target can't be launched directly; try a known public replacement
                                    launchIntent = null;
                                    // Matches the delegate class under any package that starts
                                    // with the prefix, and aims a CREATE_DOCUMENT intent at the
                                    // creator activity in that same package.
                                    if (parseIntent.getComponent() != null && DOCS_CREATOR_COMPONENT.getClassName().equals(parseIntent.getComponent().getClassName()) && parseIntent.getComponent().getPackageName().startsWith(DOCS_CREATOR_COMPONENT.getPackageName())) {
                                        launchIntent = new Intent("CREATE_DOCUMENT");
                                        launchIntent.setClassName(parseIntent.getComponent().getPackageName(), "com.google.android.apps.docs.editors.shared.documentcreation.GDocCreatorActivity");
                                    } else if (MAPS_LAUNCHER_COMPONENT.equals(parseIntent.getComponent()) && (parseIntent.getBooleanExtra("extra_destination_home_key", false) || parseIntent.getBooleanExtra("extra_destination_work_key", false))) {
                                        Intent intent = new Intent("android.intent.action.VIEW");
                                        boolean booleanExtra = parseIntent.getBooleanExtra("extra_destination_home_key", false);
                                        CharSequence charSequence = shortcutInfo2.getLabel();
                                        // With no label, the query falls back to Home when the
                                        // home extra is set, otherwise to Work. Example: an
                                        // unlabeled shortcut with only the work extra yields
                                        // q=Work.
                                        if (TextUtils.isEmpty(charSequence)) {
                                            charSequence = booleanExtra ? "Home" : "Work";
                                        }
                                        intent.setData(Uri.parse("google.navigation:/?target=n&mode=d&q=" + charSequence + "&entry=dw"));
                                        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                        intent.putExtra("ve_type", 20408);
                                        intent.putExtra("profile", 0L);
                                        launchIntent = intent;
                                    }
                                    // No replacement was found. The log shows either that the
                                    // lookup failed or the exported flag and permission, then the
                                    // shortcut is dropped.
                                    if (launchIntent == null) {
                                        TaggedLogger.forTag("ShortcutParser").log("Permission denied to component " + parseIntent.getComponent() + " " + (activityInfo == null ? "ActivityInfo NameNotFoundException" : Boolean.valueOf(activityInfo.exported) + " " + activityInfo.permission) + " " + parseIntent.toUri(0));
                                        shortcutInfo2 = null;
                                        continue;
                                    }
                                }
                            }
                            arrayList.add(launchIntent);
                        }
                        continue;
                    }
                    if (depth == 3 && "categories".equals(name)) {
                        // Categories are gathered only while the pending shortcut has none set on
                        // it. Each categories tag adds one name to a set, so duplicates collapse.
                        if (shortcutInfo2 != null && shortcutInfo2.getCategories() == null) {
                            String parseCategory = parseCategory(resources, asAttributeSet);
                            if (TextUtils.isEmpty(parseCategory)) {
                                Log.e("ShortcutParser", "Empty category found. activity=" + componentName);
                            } else {
                                if (set == null) {
                                    set = new HashSet<>();
                                }
                                set.add(parseCategory);
                            }
                        }
                        continue;
                    }
                    // Any other start tag, including intent or categories tags at the wrong depth,
                    // is only logged, and parsing continues.
                    Log.w("ShortcutParser", String.format("Invalid tag '%s' found at depth %d", name, Integer.valueOf(depth)));
                }
            }
            return list3;
        } catch (Exception e8) {
            TaggedLogger.forTag("ShortcutParser").log(e8, "Exception caught while parsing shortcut XML for %s", componentName);
            return list3;
        } finally {
            if (xmlResourceParser != null) {
                try {
                    xmlResourceParser.close();
                } catch (Exception e7) {
                    ErrorLogger.reportError(e7);
                }
            }
        }
    }

    /**
     * Builds an Intent from the current start tag's attributes, then consumes its children up to
     * the matching end tag. A class given without a package takes the shortcut's package str, and
     * a component is set only when a class is present. Example: class com.x.Main with no package,
     * in package com.x, gives component com.x/com.x.Main.
     */
    public static Intent parseIntent(Resources resources, XmlPullParser xmlPullParser, AttributeSet attributeSet, String str) throws XmlPullParserException, IOException {
        Intent intent = new Intent();
        TypedArray obtainAttributes = resources.obtainAttributes(attributeSet, R.styleable.Intent);
        intent.setAction(obtainAttributes.getString(2));
        String string = obtainAttributes.getString(3);
        String string2 = obtainAttributes.getString(1);
        Uri parse = string != null ? Uri.parse(string) : null;
        // Data and type are set in one call because setting them separately on an Intent clears
        // the other.
        intent.setDataAndType(parse, string2);
        String string3 = obtainAttributes.getString(0);
        String string4 = obtainAttributes.getString(4);
        if (!(string4 == null || string3 != null)) {
            string3 = str;
        }
        if (!(string3 == null || string4 == null)) {
            intent.setComponent(new ComponentName(string3, string4));
        }
        // The attributes are recycled before the child loop, because the shared AttributeSet will
        // reflect each child tag as the parser moves.
        obtainAttributes.recycle();
        Bundle bundle = null;
        int depth = xmlPullParser.getDepth();
        while (true) {
            int next = xmlPullParser.next();
            // Stops at end of document, or at an end tag at or above the intent's own depth; end
            // tags and text inside are skipped.
            if (next != 1 && (next != 3 || xmlPullParser.getDepth() > depth)) {
                if (next != 3 && next != 4) {
                    String name = xmlPullParser.getName();
                    if (name.equals("categories")) {
                        // Reads the category name from the child's attributes. A missing name adds
                        // nothing, but the tag is still skipped.
                        TypedArray obtainAttributes2 = resources.obtainAttributes(attributeSet, R.styleable.IntentCategory);
                        String string5 = obtainAttributes2.getString(0);
                        obtainAttributes2.recycle();
                        if (string5 != null) {
                            intent.addCategory(string5);
                        }
                        PreferencesXml.skipTag(xmlPullParser);
                    } else if (name.equals("extra")) {
                        // All extra tags share one Bundle created on first use. replaceExtras runs
                        // only if at least one extra tag was seen.
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        resources.parseBundleExtra("extra", attributeSet, bundle);
                        PreferencesXml.skipTag(xmlPullParser);
                    } else {
                        // Unknown children are skipped whole, along with their nested tags.
                        PreferencesXml.skipTag(xmlPullParser);
                    }
                }
            } else {
                break;
            }
        }
        if (bundle != null) {
            intent.replaceExtras(bundle);
        }
        return intent;
    }

    /**
     * Accepts only a literal string (TypedValue type 3, TYPE_STRING). A resource reference or
     * missing name yields null, which the caller logs as an empty category.
     */
    private static String parseCategory(Resources resources, AttributeSet attributeSet) {
        TypedArray obtainAttributes = resources.obtainAttributes(attributeSet, R.styleable.ShortcutCategories);
        try {
            if (obtainAttributes.getType(0) == 3) {
                return obtainAttributes.getNonResourceString(0);
            }
            Log.w("ShortcutParser", "android:name for shortcut category must be string literal.");
            return null;
        } finally {
            obtainAttributes.recycle();
        }
    }

    /**
     * Returns null unless the id attribute is a non-empty literal string and a short label
     * resource is given. The enabled flag defaults to true when absent. The other two text ids may
     * be 0 and then load as null. The resource id at index 0 and i are passed to the constructor
     * unchanged.
     */
    private static ShortcutInfo2 parseShortcut(Resources resources, AttributeSet attributeSet, String str, ComponentName componentName, ProfileHandle errorHandler, int i) {
        TypedArray obtainAttributes = resources.obtainAttributes(attributeSet, R.styleable.Shortcut);
        try {
            if (obtainAttributes.getType(2) != 3) {
                Log.w("ShortcutParser", "android:shortcutId must be string literal. activity=" + componentName);
                return null;
            }
            String nonResourceString = obtainAttributes.getNonResourceString(2);
            boolean z = obtainAttributes.getBoolean(1, true);
            int resourceId = obtainAttributes.getResourceId(0, 0);
            int resourceId2 = obtainAttributes.getResourceId(3, 0);
            int resourceId3 = obtainAttributes.getResourceId(4, 0);
            int resourceId4 = obtainAttributes.getResourceId(5, 0);
            if (TextUtils.isEmpty(nonResourceString)) {
                Log.w("ShortcutParser", "android:shortcutId must be provided. activity=" + componentName);
                return null;
            } else if (resourceId2 == 0) {
                Log.w("ShortcutParser", "android:shortcutShortLabel must be provided. activity=" + componentName);
                return null;
            } else {
                return new ShortcutInfo2(componentName, loadText(resources, resourceId2), loadText(resources, resourceId3), loadText(resources, resourceId4), nonResourceString, i, errorHandler, z, resourceId);
            }
        } finally {
            obtainAttributes.recycle();
        }
    }

    /**
     * Returns null for id 0 and for any lookup failure, so a missing text resource never aborts
     * parsing.
     */
    private static CharSequence loadText(Resources resources, int i) {
        try {
            if (i == 0) {
                return null;
            }
            return resources.getText(i);
        } catch (Exception e) {
            return null;
        }
    }
}
