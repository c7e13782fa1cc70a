/*
 * Abstract operations for unknown fields, where T is the stored field set and B is its builder.
 * Subclasses get and set these on message objects, merge two sets, compute sizes, write them
 * plainly or as a message set, and make a message immutable.
 */
package unnamed;

public abstract class UnknownFieldSchema<T, B> {
    public abstract void addVarint(B b, int i, long j);

    public abstract B newBuilder();

    public abstract void setToMessage(Object obj, T t);

    public abstract T getFromMessage(Object obj);

    public abstract T merge(T t, T t2);

    public abstract void setBuilderToMessage(Object obj, B b);

    public abstract int getSerializedSize(T t);

    public abstract int getSerializedSizeAsMessageSet(T t);

    public abstract void writeAsMessageSetTo(T t, FieldWriter writer) throws ProtoException.ParseException;

    public abstract void writeTo(T t, FieldWriter writer) throws ProtoException.ParseException;

    public abstract void makeImmutable(Object obj);
}
