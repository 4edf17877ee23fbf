/*
 * Keeps a list ordered by a comparator by appending to a backing ArrayList and re-sorting after
 * each insertion. Reads and removals delegate directly, since removing never breaks the order.
 * Operations that place an element at a chosen position, or hand out a view that could do so,
 * throw IllegalStateException.
 */
package app.launcher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class SortedList<T> implements List<T> {
    private ArrayList<T> items;
    private Comparator<T> comparator;

    /**
     * maxSize is only the initial capacity; nothing caps the size, so callers trim with truncate.
     */
    public SortedList(int maxSize, Comparator<T> comparator) {
        this.items = new ArrayList<>(maxSize);
        this.comparator = comparator;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean contains(Object object) {
        return items.contains(object);
    }

    @Override
    public Iterator<T> iterator() {
        // The backing iterator is returned, so removing through it keeps the order intact.
        return items.iterator();
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public <T1> T1[] toArray(T1[] array) {
        return items.toArray(array);
    }

    @Override
    public boolean add(T object) {
        boolean res = items.add(object);
        // Full stable sort after each add; an element equal to existing ones ends up after them,
        // keeping insertion order among ties.
        Collections.sort(items, comparator);
        return res;
    }

    @Override
    public boolean remove(Object object) {
        return items.remove(object);
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        return items.containsAll(collection);
    }

    @Override
    public boolean addAll(Collection<? extends T> collection) {
        boolean res = items.addAll(collection);
        Collections.sort(items, comparator);
        return res;
    }

    @Override
    public boolean addAll(int index, Collection<? extends T> collection) {
        throw new IllegalStateException("Operation not supported");
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        return items.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return items.retainAll(collection);
    }

    @Override
    public void clear() {
        items.clear();
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public T set(int index, T element) {
        throw new IllegalStateException("Operation not supported");
    }

    @Override
    public void add(int index, T element) {
        throw new IllegalStateException("Operation not supported");
    }

    @Override
    public T remove(int index) {
        return items.remove(index);
    }

    @Override
    public int indexOf(Object object) {
        return items.indexOf(object);
    }

    @Override
    public int lastIndexOf(Object object) {
        return items.lastIndexOf(object);
    }

    @Override
    public ListIterator<T> listIterator() {
        // A ListIterator offers set and add, which would let callers place elements out of order,
        // so it is refused along with subList.
        throw new IllegalStateException("Operation not supported");
    }

    @Override
    public ListIterator<T> listIterator(int index) {
        throw new IllegalStateException("Operation not supported");
    }

    @Override
    public List<T> subList(int start, int end) {
        throw new IllegalStateException("Operation not supported");
    }

    @Override
    public String toString() {
        return items.toString();
    }

    /**
     * Drops elements from the end, which are the last in comparator order: with five items,
     * truncate(3) removes index 4 and then index 3. A newSize at or above the size does nothing,
     * and a negative one empties the list.
     */
    public void truncate(int newSize) {
        while (items.size() > newSize) {
            items.remove(items.size() - 1);
        }
    }
}
