/*
 * A raw List that can also add entries, expose its items, copy itself and fetch by index.
 */
package unnamed;

import java.util.List;

public interface ExtendedList extends List {
    void addEntry(Entry entry);

    List<?> getItems();

    ExtendedList copy();

    Object getItem(int i);
}
