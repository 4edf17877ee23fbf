/*
 * A BadgeCountStore with nothing in it: every package counts zero, the count map is empty,
 * clearing has no effect, and the context is ignored.
 */
package app.launcher;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

public final class EmptyResourceProvider extends BadgeCountStore {

    public EmptyResourceProvider(Context context) {
    }

    @Override
    public int getCount(String packageName) {
        return 0;
    }

    @Override
    public Map<String, Integer> getCounts() {
        return Collections.emptyMap();
    }

    @Override
    public void clear() {
    }
}
