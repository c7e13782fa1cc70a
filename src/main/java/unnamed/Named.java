package unnamed;

/**
 * An object with a name, and callbacks that receive it.
 */
public interface Named {
    /**
     * Callbacks receive the named object itself as their first argument.
     */
    interface OnNamedEvent {
        void onEvent(Named named, String msg);
    }

    interface OnNamedDone {

        void onDone(Named named);
    }

    String getName();
}
