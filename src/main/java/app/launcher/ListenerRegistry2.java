package app.launcher;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class ListenerRegistry2 {
    // Weakly held so that unused holders can be garbage collected.
    final Set<ListenerHolder<?>> listeners = Collections.newSetFromMap(new WeakHashMap<>());
}
