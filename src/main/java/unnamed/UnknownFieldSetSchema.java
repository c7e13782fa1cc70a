/*
 * Adapts UnknownFieldData to the UnknownFieldsHandler operations. Each method casts its Object
 * arguments to UnknownFieldData or GeneratedMessageBase and delegates, or reads or replaces a
 * message's unknownFields reference.
 */
package unnamed;

public final class UnknownFieldSetSchema extends UnknownFieldsHandler {

    /**
     * Shifting left by 3 builds a protobuf tag whose low three bits are wire type 0, varint; field
     * 5 gives tag 40.
     */
    @Override
    public final void addVarint(Object messageInfo, int fieldNumber, long value) {
        ((UnknownFieldData) messageInfo).storeField(fieldNumber << 3, value);
    }

    @Override
    public final Object mergeFields(Object target, Object source) {
        UnknownFieldData builtTarget = (UnknownFieldData) target;
        UnknownFieldData builtSource = (UnknownFieldData) source;
        // An empty source changes nothing, so the target is returned as is and no merged object is
        // built.
        return builtSource.equals(UnknownFieldData.getDefaultInstance()) ? builtTarget : UnknownFieldData.merge(builtTarget, builtSource);
    }

    @Override
    public final void makeImmutable(Object message) {
        ((GeneratedMessageBase) message).unknownFields.makeImmutable();
    }

    @Override
    public final Object toMessage(Object src) {
        // Returns the message's own unknownFields field directly.
        return ((GeneratedMessageBase) src).unknownFields;
    }

    @Override
    public final int getSerializedSize(Object unknowns) {
        return ((UnknownFieldData) unknowns).getSerializedSize();
    }

    @Override
    public final int getSerializedSizeAsMessageSet(Object unknowns) {
        return ((UnknownFieldData) unknowns).getSerializedSizeAsMessageSet();
    }

    @Override
    public final Object newBuilder() {
        return UnknownFieldData.newInstance();
    }

    @Override
    public final void mergeFrom(Object builder, FieldWriter cursor) throws InvalidProtoException.WireFormatException {
        ((UnknownFieldData) builder).writeAsMessageSetTo(cursor);
    }

    @Override
    public final void writeTo(Object unknowns, FieldWriter writer) throws InvalidProtoException.WireFormatException {
        ((UnknownFieldData) unknowns).writeTo(writer);
    }

    /**
     * Both setters go through setUnknownFields, so builders and messages are handled the same way.
     */
    @Override
    public final void setBuilderToMessage(Object target, Object message) {
        setUnknownFields(target, (UnknownFieldData) message);
    }

    @Override
    public final void setToMessage(Object object, Object message) {
        setUnknownFields(object, (UnknownFieldData) message);
    }

    /**
     * Replaces the reference outright; whatever the message held before is dropped, not merged.
     */
    public static void setUnknownFields(Object message, UnknownFieldData unknowns) {
        ((GeneratedMessageBase) message).unknownFields = unknowns;
    }
}
