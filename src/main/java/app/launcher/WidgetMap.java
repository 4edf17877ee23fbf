package app.launcher;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A map from one key to a list of values, such as the widgets of each package or the deep
 * shortcut ids of each app. {@link #add} starts the list of a key on its first value.
 */
public class WidgetMap<K, V> extends HashMap<K, ArrayList<V>> {

    public void add(final K key, final V value) {
        ArrayList<V> list = get(key);
        if (list == null) {
            list = new ArrayList<>();
            put(key, list);
        }
        list.add(value);
    }
}
