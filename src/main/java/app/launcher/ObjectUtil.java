package app.launcher;

import com.google.android.gms.common.internal.Objects;

/**
 * Small helpers of the measurement components: value equality that takes nulls, and the stamp
 * (now) that tells screen records apart.
 */
final class ObjectUtil {
    static boolean equal(final Object a, final Object b) {
        return Objects.equal(a, b);
    }

    long now() {
        return System.currentTimeMillis();
    }
}
