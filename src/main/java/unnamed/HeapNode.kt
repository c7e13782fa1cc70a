/*
 * Lets BinaryHeap track each node's slot and owner for in-place removal.
 */
package unnamed

interface HeapNode {
    var index: Int

    var heap: BinaryHeap<*>?
}
