/*
 * Turns an Intent into a one-line string for logs, naming its action, component, package,
 * FLAG_ACTIVITY_ flags, categories, extras and data. It also wraps android.util.Log calls and
 * passes their return values through. The flag names come from reflection over Intent's static
 * fields; they are built on the first describe call and cached in flagNames for later calls.
 */
package app.launcher;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

public final class IntentLogger {

    public static String TAG = "Acme";

    /**
     * Maps each FLAG_ACTIVITY_ bit value to its constant name. It is volatile so that a map
     * assigned by initFlagNames is seen by other threads.
     */
    private static volatile SparseArray<String> flagNames = null;

    /**
     * describe checks for null outside this lock, so two threads can each build the map. The later
     * assignment then replaces the earlier one, which has the same content.
     */
    private static synchronized void initFlagNames() {
        SparseArray<String> names = new SparseArray<>();

        Field[] declaredFields = Intent.class.getDeclaredFields();
        for (Field field : declaredFields) {
            if (Modifier.isStatic(field.getModifiers()) && field.getName().startsWith("FLAG_ACTIVITY_")) {
                try {
                    Object value = field.get(Intent.class);
                    if (value instanceof Integer) {
                        // If two constants share a value, the name of whichever field is visited
                        // last wins.
                        names.put((Integer) value, field.getName());
                    }
                } catch (IllegalAccessException e) {
                    ErrorLogger.log(e);
                }
            }
        }
        flagNames = names;
    }

    public static String describe(Intent intent) {
        if (intent == null) return "null";
        StringBuilder sb = new StringBuilder("Intent(");
        sb.append(intent.getAction()).append(", ");

        if (intent.getComponent() != null) {
            sb.append("cn:").append(intent.getComponent().flattenToShortString())
            .append(", ");
        }

        if (!TextUtils.isEmpty(intent.getPackage())) {
            sb.append("pkg:").append(intent.getPackage())
            .append(", ");
        }

        if (flagNames == null) {
            initFlagNames();
        }

        sb.append("flags: ");
        int flags = intent.getFlags();
        // SparseArray keeps its keys sorted, so names print in ascending value order. For example,
        // flags with bits 0x4 and 0x10 set list the 0x4 name first.
        for (int i = 0; i < flagNames.size(); i++) {
            int flag = flagNames.keyAt(i);
            if ((flags & flag) != 0) {
                sb.append(flagNames.valueAt(i)).append(" ");
            }
        }
        sb.append("categories:").append(intent.getCategories());

        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.size() > 0) {
            sb.append(", [ ");
            for (String key : bundle.keySet()) {
                Object obj = bundle.get(key);
                // Object arrays are printed element by element. Primitive arrays fall through to
                // the else branch and print their default toString.
                if (obj instanceof Object[]) {
                    sb.append(key).append("=").append(Arrays.toString((Object[]) obj));

                } else {
                    sb.append(key).append("=").append(obj);
                }
                sb.append("; ");
            }
            sb.append("]");
        }

        Uri data = intent.getData();
        if (data != null) {
            sb.append(" Data {").append(data).append("}");
        }
        sb.append(")");
        return sb.toString();
    }


    /**
     * String.format here uses the default locale.
     */
    public static int verboseFormat(String tag, String fmt, Object... args) {
        return verbose(tag, String.format(fmt, args));
    }

    public static int verbose(String tag, String msg) {
        return Log.v(tag, msg);
    }

    public static int debug(String tag, String msg) {
        return Log.d(tag, msg);
    }

    public static int warn(String tag, String msg) {
        return Log.w(tag, msg);
    }

    public static int warnThrowable(String tag, String msg, Throwable throwable) {
        return Log.w(tag, msg, throwable);
    }

    public static int error(String tag, String msg) {
        return Log.e(tag, msg);
    }

    public static int errorThrowable(String tag, String msg, Throwable throwable) {
        return Log.e(tag, msg, throwable);
    }

}
