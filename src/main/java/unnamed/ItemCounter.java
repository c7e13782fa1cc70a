/*
 * A one-method contract that returns a count of items as an int.
 */
package unnamed;

public interface ItemCounter {
    int count();
}
