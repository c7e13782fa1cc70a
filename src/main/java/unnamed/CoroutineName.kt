/*
 * An element keyed by its companion Key that carries a name string; two instances are equal when
 * their names match, and the hash follows the name.
 */
package unnamed

class CoroutineName(
    /**
     * User-defined coroutine name.
     */
    val name: String
) : tm4(Key) {
    companion object Key : ym4.c<CoroutineName>

    /**
     * Returns a string representation of the object.
     */
    override fun toString(): String = "CoroutineName($name)"

    /**
     * Identity first, then name comparison.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is CoroutineName) {
                if (name == other.name) {
                    return true
                }
            }
            return false
        }
        return true
    }

    override fun hashCode(): Int = name.hashCode()
}
