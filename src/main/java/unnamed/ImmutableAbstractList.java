/*
 * Adds a one-way freeze switch to AbstractList. After makeImmutable, each mutator overridden here
 * throws UnsupportedOperationException before changing anything. equals and hashCode walk the
 * elements by index.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

public abstract class ImmutableAbstractList<E>
        extends AbstractList<E> implements ValueSetter<E>
{
    /**
     * Starts true. makeImmutable turns it false, and nothing here turns it back.
     */
    public boolean mutable = true;

    @Override
    public final void makeImmutable() {
        mutable = false;
    }

    @Override
    public boolean add(E item) {
        ensureMutable();
        return super.add(item);
    }

    @Override
    public boolean addAll(Collection<? extends E> items) {
        ensureMutable();
        return super.addAll(items);
    }

    @Override
    public void clear() {
        ensureMutable();
        super.clear();
    }

    /**
     * Lists that are not RandomAccess are compared by AbstractList's iterator-based equals.
     * RandomAccess lists are compared by size, then element by element through get. In that path a
     * null element on this side throws NullPointerException instead of comparing.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof List)) {
            return false;
        }
        if (!(o instanceof RandomAccess)) {
            return super.equals(o);
        }
        List<?> other = (List<?>)o;
        int size = size();
        if (size != other.size()) {
            return false;
        }
        for (int i = 0; i < size; ++i) {
            if (!get(i).equals(other.get(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Guards every mutator overridden here. AbstractList's own add(int, E), set and remove(int)
     * throw UnsupportedOperationException unless a subclass overrides them.
     */
    public final void ensureMutable() {
        if (!mutable) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Uses the List hash formula, starting at 1 and multiplying by 31 before each element.
     * Example: element hashes 1 then 2 give (1*31+1)*31+2 = 994. A null element throws
     * NullPointerException.
     */
    @Override
    public int hashCode() {
        int hashCode = 1;
        int size = size();
        for (int i = 0; i < size; ++i) {
            hashCode = hashCode * 31 + get(i).hashCode();
        }
        return hashCode;
    }

    @Override
    public boolean remove(Object o) {
        ensureMutable();
        return super.remove(o);
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        ensureMutable();
        return super.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        ensureMutable();
        return super.retainAll(collection);
    }

    @Override
    public boolean isMutable() {
        return mutable;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        ensureMutable();
        return super.addAll(index, c);
    }
}
