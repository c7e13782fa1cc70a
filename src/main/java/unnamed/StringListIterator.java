/*
 * Read-only ListIterator over the strings of a ReadOnlyStringList. It opens an iterator on the
 * list's backing delegate at the given index and forwards every navigation call to it. add, remove
 * and set always throw UnsupportedOperationException.
 */
package unnamed;

import java.util.ListIterator;

public final class StringListIterator
  implements ListIterator
{
  public ListIterator<String> delegate;
  public final ReadOnlyStringList parent;
  public final int startIndex;
  
  public StringListIterator(ReadOnlyStringList list, int index)
  {
    parent = list;
    startIndex = index;
    // The start index goes straight to the delegate, so the delegate's range rules apply, such as
    // 0 to size inclusive for a standard list.
    delegate = ReadOnlyStringList.getDelegate(list).listIterator(index);
  }
  
  @Override
  public final void add(Object element)
  {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public final boolean hasNext()
  {
    return delegate.hasNext();
  }
  
  @Override
  public final boolean hasPrevious()
  {
    return delegate.hasPrevious();
  }
  
  @Override
  public final Object next()
  {
    // Elements are cast to String on the way out, matching the delegate's element type.
    return (String)delegate.next();
  }
  
  @Override
  public final int nextIndex()
  {
    return delegate.nextIndex();
  }
  
  @Override
  public final Object previous()
  {
    return (String)delegate.previous();
  }
  
  @Override
  public final int previousIndex()
  {
    return delegate.previousIndex();
  }
  
  @Override
  public final void remove()
  {
    throw new UnsupportedOperationException();
  }
  
  @Override
  public final void set(Object element)
  {
    throw new UnsupportedOperationException();
  }
}
