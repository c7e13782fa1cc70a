/*
 * Read-only iterator over the strings of a ReadOnlyStringList. It walks the list's delegate and
 * refuses removal.
 */
package unnamed;

import java.util.Iterator;

public final class StringCollectionIterator implements Iterator
{
    public final ReadOnlyStringList owner;
    public Iterator<String> iterator;

    public StringCollectionIterator(ReadOnlyStringList owner) {
        this.owner = owner;
        // The delegate's iterator is taken once at construction, so the list's contents are read
        // through it from then on.
        this.iterator = ReadOnlyStringList.getDelegate(owner).iterator();
    }

    @Override
    public final boolean hasNext() {
        return this.iterator.hasNext();
    }

    @Override
    public final Object next() {
        return this.iterator.next();
    }

    /**
     * Removal is refused so the read-only list cannot be changed through iteration.
     */
    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
