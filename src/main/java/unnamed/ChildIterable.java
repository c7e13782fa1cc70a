/*
 * Iterable view over a ChildContainer; each iterator() call starts a new ChildIterator over the
 * same source.
 */
package unnamed;

import java.util.Iterator;

public final class ChildIterable extends ContainerIterable {
    public final ChildContainer source;

    @Override
    public final Iterator iterator() {
        return new ChildIterator(this.source);
    }

    public ChildIterable(ChildContainer source) {
        super(source);
        this.source = source;
    }
}
