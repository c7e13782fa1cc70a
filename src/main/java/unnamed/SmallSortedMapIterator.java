/*
 * Walks an ArraySortedMap's entries, first its entry list by index and then its overflow map
 * through a lazily created iterator. nextIndex holds the index of the last entry returned,
 * counting past the list into the overflow, and canRemove allows one remove per next.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class SmallSortedMapIterator implements Iterator {
    public boolean canRemove;
    public Iterator overflowIterator;
    public final ArraySortedMap owner;
    public int nextIndex;

    public SmallSortedMapIterator(ArraySortedMap owner) {
        this.owner = owner;
        // Starts at -1 so the first next reads index 0.
        this.nextIndex = -1;
    }

    @Override
    public final boolean hasNext() {
        boolean hasMore = this.nextIndex + 1 < ArraySortedMap.getEntryList(this.owner).size() || (!ArraySortedMap.getOverflowEntries(this.owner).isEmpty() && getOverflowIterator().hasNext());
        return hasMore;
    }

    public final Iterator getOverflowIterator() {
        if (this.overflowIterator == null) {
            this.overflowIterator = ArraySortedMap.getOverflowEntries(this.owner).entrySet().iterator();
        }
        return this.overflowIterator;
    }

    @Override
    public final Object next() {
        this.canRemove = true;
        int i = this.nextIndex + 1;
        this.nextIndex = i;
        // Once the index passes the list size, entries come from the overflow iterator in that
        // map's order.
        return i < ArraySortedMap.getEntryList(this.owner).size() ? (Map.Entry) ArraySortedMap.getEntryList(this.owner).get(this.nextIndex) : (Map.Entry) getOverflowIterator().next();
    }

    @Override
    public final void remove() {
        if (this.canRemove) {
            this.canRemove = false;
            ArraySortedMap.checkMutable(this.owner);
            // An index still inside the list means the last entry came from the list, and
            // nextIndex steps back one so the next call reads slot i again.
            if (this.nextIndex < ArraySortedMap.getEntryList(this.owner).size()) {
                ArraySortedMap map = this.owner;
                int i = this.nextIndex;
                this.nextIndex = i - 1;
                ArraySortedMap.removeArrayEntryAt(map, i);
                return;
            }
            getOverflowIterator().remove();
            return;
        }
        throw new IllegalStateException("remove() was called before next()");
    }

    public SmallSortedMapIterator(ArraySortedMap owner, ArraySortedMapMarker marker) {
        this(owner);
    }
}
