package app.launcher;

import android.util.TypedValue;

/**
 * Reusable scratch objects for code that runs often on worker threads, such as decoding picker
 * icons, so each call does not allocate its own.
 */
public final class ObjectPools {
    private ObjectPools() {
    }

    /**
     * One TypedValue per thread. Callers create the shared INSTANCE on first use.
     */
    public static final class TypedValueFactory extends ThreadLocal<TypedValue> {
        public static TypedValueFactory INSTANCE;

        @Override
        protected TypedValue initialValue() {
            return new TypedValue();
        }
    }
}
