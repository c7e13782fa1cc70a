/*
 * Contract for checking whether a class is supported and looking up its TaskInfo.
 */
package unnamed;

public interface TypeRegistry
{
  TaskInfo lookup(Class<?> type);
  
  boolean supports(Class<?> type);
}
