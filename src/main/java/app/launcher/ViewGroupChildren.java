/*
 * Exposes a view group's children as a read-only Iterable and tests a view's layout direction
 * value. Each iterator keeps its own index and reads getChildCount on every hasNext, so it
 * reflects children added or removed during iteration.
 */
package app.launcher;

import android.view.View;
import android.view.ViewGroup;

import java.util.Iterator;

public final class ViewGroupChildren {
    public static final Iterable<View> children(final ViewGroup receiver) {
        return new Iterable<View>() {
            public Iterator<View> iterator() {
                return createIterator();
            }

            public Iterator<View> createIterator() {
                return new Iterator<View>() {
                    private int index;

                    public View next() {
                        return this.nextView();
                    }

                    public View nextView() {
                        // next does not check hasNext, so each extra call moves the index further
                        // past the end.
                        return receiver.getChildAt(this.index++);
                    }

                    public boolean hasNext() {
                        return this.index < receiver.getChildCount();
                    }

                    @Override
                    public void remove() {
                        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
                    }
                };
            }
        };
    }

    /**
     * True only when LayoutUtils.getLayoutDirection returns 1; any other value gives false.
     */
    public static final boolean isSpecialView(View view) {
        return LayoutUtils.getLayoutDirection(view) == 1;
    }
}
