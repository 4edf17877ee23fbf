package com.qualemex.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import org.robolectric.shadows.ShadowPackageManager;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * The host's part: an installed icon pack, as a pack's own APK would give it. The package shows
 * the theme activity that pickers look for, and its resources hold an appfilter.xml that maps
 * Alpha to one drawable (one of the launcher's own, standing in for the pack's art; no other app
 * is mapped) and the list of its icons that icon pickers show.
 */
final class FakeIconPack {
    static final String PACKAGE = "com.example.iconpack";
    static final String LABEL = "Example Icons";
    /** The drawable the pack maps Alpha to. */
    static final int ALPHA_ICON = R.drawable.ic_lptheme_phone;
    private static final int APPFILTER = 0x7f7f0001;
    private static final int DRAWABLES = 0x7f7f0002;
    private static final String APPFILTER_XML = "<resources><item component=\"ComponentInfo{"
            + SavedHomeScreen.component("com.example.alpha").flattenToString() + "}\" drawable=\"alpha\"/></resources>";
    /** The pack's list of its icons, which icon pickers show. */
    private static final String DRAWABLES_XML = "<resources><item drawable=\"alpha\"/></resources>";

    private FakeIconPack() {
    }

    /** Installs the pack with its theme activity and its resources. */
    static void install(Context context) {
        final ComponentName theme = new ComponentName(PACKAGE, PACKAGE + ".ThemeActivity");
        final ActivityInfo info = shadowOf(context.getPackageManager()).addActivityIfNotPresent(theme);
        info.applicationInfo.nonLocalizedLabel = LABEL;
        info.nonLocalizedLabel = LABEL;
        info.exported = true;
        final IntentFilter filter = new IntentFilter("com.novalauncher.THEME");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(theme, filter);
        final Resources own = context.getResources();
        ShadowPackageManager.resources.put(PACKAGE,
                new Resources(own.getAssets(), own.getDisplayMetrics(), own.getConfiguration()) {
                    @Override
                    public int getIdentifier(String name, String type, String packageName) {
                        if (!PACKAGE.equals(packageName)) {
                            return super.getIdentifier(name, type, packageName);
                        }
                        return "appfilter".equals(name) && "xml".equals(type) ? APPFILTER
                                : "drawable".equals(name) && "xml".equals(type) ? DRAWABLES
                                : "alpha".equals(name) && "drawable".equals(type) ? ALPHA_ICON : 0;
                    }

                    @Override
                    public XmlResourceParser getXml(int id) {
                        return id == APPFILTER ? xml(APPFILTER_XML) : id == DRAWABLES ? xml(DRAWABLES_XML) : super.getXml(id);
                    }
                });
    }

    /**
     * The pack's XML as its compiled XML resource is read; attributes hold no resource
     * references, so the typed attribute reads give their defaults.
     */
    private static XmlResourceParser xml(final String text) {
        try {
            final XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(text));
            return (XmlResourceParser) Proxy.newProxyInstance(FakeIconPack.class.getClassLoader(),
                    new Class<?>[]{XmlResourceParser.class}, (proxy, method, args) -> {
                        final Method parsing;
                        try {
                            parsing = XmlPullParser.class.getMethod(method.getName(), method.getParameterTypes());
                        } catch (NoSuchMethodException e) {
                            return args == null ? null : args[args.length - 1];
                        }
                        try {
                            return parsing.invoke(parser, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    });
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
