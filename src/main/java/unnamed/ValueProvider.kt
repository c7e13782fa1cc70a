package unnamed

/**
 * The out variance lets a provider of a subtype stand in for a provider of its supertype.
 */
public interface ValueProvider<out T> {
    /**
     * Returns the value of this [ValueProvider].
     */
    public val value: T
}
