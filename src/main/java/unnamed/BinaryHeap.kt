/*
 * A min-heap of nodes in a growable array, where each node keeps its own slot index and owning
 * heap so it can be removed from the middle. Insertion appends at the end and sifts up; removeAt
 * moves the last node into the gap and sifts it up or down; swap keeps each node's index equal to
 * its slot. remove, poll and peekSynchronized lock on the heap, while plusAssign and peek take no
 * lock.
 */
package unnamed

class BinaryHeap<T : Comparable<T>> where T : HeapNode {
    /**
     * Null until the first insert; slots from size up to the end of the array hold null.
     */
    private var items: Array<T?>? = null

    /**
     * Volatile so that size read without the heap's lock shows the latest count.
     */
    @Volatile
    private var _size: Int = 0

    var size: Int
        get() = _size
        private set(value) {
            _size = value
        }

    operator fun plusAssign(node: T) {
        // Checked only when pr4.a() is true: a node that already belongs to a heap is rejected.
        if (pr4.a() && node.heap != null) throw AssertionError()
        node.heap = this
        val items = ensureCapacity()
        // Post-increment puts the node in the old last-plus-one slot, e.g. with size 3 it goes to
        // slot 3 and size becomes 4; ensureCapacity above guarantees that slot exists.
        val index = size++
        items[index] = node
        node.index = index
        siftUp(index)
    }

    fun peek(): T? {
        // Slot 0 holds the smallest node, or null once every node has been removed, because
        // removeAt clears the freed slot.
        return if (items != null) items!![0] else null
    }

    fun isEmpty(): Boolean {
        return size == 0
    }

    /**
     * Returns the first node while holding the lock on this heap.
     */
    fun peekSynchronized(): T? {
        synchronized(this@BinaryHeap) {
            return peek()
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun ensureCapacity(): Array<T?> {
        var copy = items
        when {
            copy == null -> {
                copy = arrayOfNulls<HeapNode>(4) as Array<T?>
                items = copy
            }
            size >= copy.size -> {
                copy = copy.copyOf(size * 2)
                items = copy
            }
        }
        return copy
    }

    /**
     * Returns false for a node that is in no heap; otherwise removes it at the index the heap
     * stored in it.
     */
    fun remove(node: T): Boolean {
        synchronized(this@BinaryHeap) {
            if (node.heap == null) return false
            val index = node.index
            if (pr4.a() && index < 0) throw AssertionError()
            removeAt(index)
            return true
        }
    }

    fun poll(): T? {
        synchronized(this@BinaryHeap) {
            return if (isEmpty()) null else removeAt(0)
        }
    }

    fun removeAt(i: Int): T {
        if (pr4.a() && size <= 0) throw AssertionError()

        val items = items!!

        // After the decrement size is the last node's slot, e.g. with 5 nodes and i = 1, slot 4
        // moves into slot 1 and is re-ordered from there.
        size--
        if (i < size) {
            // Move the last node into the freed slot and restore the heap order
            swap(i, size)
            val parent = (i - 1) / 2
            // A moved node smaller than its parent can only need to go up; otherwise it may need
            // to go down.
            if (i > 0 && items[i]!! < items[parent]!!) {
                swap(i, parent)
                siftUp(parent)
            } else {
                siftDown(i)
            }
        }

        // The swap left the removed node in slot size.
        val result = items[size]!!

        if (pr4.a() && result.heap !== this) throw AssertionError()

        // Cleared so the node can join a heap again and the array drops its reference to it.
        result.heap = null
        result.index = -1
        items[size] = null

        return result
    }

    fun siftDown(e: Int) {
        var origin = e
        while (true) {
            // Children of slot i are 2i+1 and 2i+2, e.g. slot 1 has 3 and 4; the smaller is
            // compared, the left one on a tie.
            var child = origin * 2 + 1
            if (child >= size) return
            val items = items!!
            if (child + 1 < size && items[child + 1]!! < items[child]!!)
                child++
            if (items[origin]!! <= items[child]!!)
                return
            swap(origin, child)
            origin = child
        }
    }

    fun siftUp(e: Int) {
        var origin = e
        while (origin > 0) {
            val items = items!!
            // Parent of slot i is (i-1)/2, e.g. 3 and 4 both map to 1; the loop stops on equal
            // keys.
            val parent = (origin - 1) / 2
            if (items[parent]!! <= items[origin]!!)
                return
            swap(origin, parent)
            origin = parent
        }
    }

    /**
     * Swaps two slots and rewrites both nodes' index fields, which remove relies on to find a
     * node.
     */
    fun swap(i: Int, j: Int) {
        val items = items!!
        val first = items[j]!!
        val second = items[i]!!
        items[i] = first
        items[j] = second
        first.index = i
        second.index = j
    }
}
