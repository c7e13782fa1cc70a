/*
 * Read-only String view over an ExtendedList. Every read, including size, items and indexed
 * access, goes to the delegate. Adding throws, and copy hands back this same view. Iteration uses
 * StringCollectionIterator and StringListIterator, which are built on this list.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public final class ReadOnlyStringList extends AbstractList<String> implements ExtendedList, RandomAccess {
    public final ExtendedList delegate;

    public ReadOnlyStringList(ExtendedList delegate) {
        this.delegate = delegate;
    }

    public static ExtendedList getDelegate(ReadOnlyStringList list) {
        return list.delegate;
    }

    @Override
    public final void addEntry(RawEntry entry) {
        // Always rejects additions, so the delegate cannot be grown through this view.
        throw new UnsupportedOperationException();
    }

    @Override
    public final List<?> getItems() {
        return this.delegate.getItems();
    }

    @Override
    public final Object getItem(int index) {
        return this.delegate.getItem(index);
    }

    @Override
    public final String get(int index) {
        // Each element is cast to String on read, so a non-String element throws
        // ClassCastException here.
        return (String) this.delegate.get(index);
    }

    @Override
    public final Iterator<String> iterator() {
        return new StringCollectionIterator(this);
    }

    @Override
    public final ListIterator<String> listIterator(int index) {
        return new StringListIterator(this, index);
    }

    @Override
    public final int size() {
        return this.delegate.size();
    }

    @Override
    public final ExtendedList copy() {
        // Returns this instance itself rather than a new list.
        return this;
    }
}
