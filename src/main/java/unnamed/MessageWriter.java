package unnamed;

/** Gets a statement from the base class, lets the subclass fill it and releases it afterwards. */
public abstract class MessageWriter<T> extends sf {
    public MessageWriter(of session) {
        super(session);
    }

    public abstract void writeContent(gg builder, T message);

    public final void write(T message) {
        gg builder = a();
        try {
            writeContent(builder, message);
            builder.i0();
        } finally {
            f(builder);
        }
    }
}
