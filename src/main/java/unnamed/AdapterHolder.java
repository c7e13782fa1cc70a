package unnamed;

/**
 * Holds an adapter together with its listener and a name.
 */
public final class AdapterHolder<AdapterT, ListenerT extends AdapterListener> {
    /**
     * The fields are final, but the objects they refer to may still change.
     */
    public final AdapterT adapter;
    public final ListenerT listener;
    public final String name;

    public AdapterHolder(AdapterT adapter, ListenerT listener, String name) {
        this.adapter = adapter;
        this.listener = listener;
        this.name = name;
    }

}
