/*
 * Holds a message's schema object, encoded info string and object table, and decodes a flags int
 * from the start of the string. Bit 0 of the flags selects proto2 over proto3, and bit 1 marks
 * message-set wire format.
 */
package unnamed;

public final class RawMessageInfo
        implements MessageInfo
{
    public final String info;
    public final Object[] objects;
    public final int flags;
    public final LiteMessage schema;

    public RawMessageInfo(
            final LiteMessage schema,
            final String info,
            final Object[] objects) {
        super();
        this.schema = schema;
        this.info = info;
        this.objects = objects;
        // The flags are encoded as a variable-length sequence of 13-bit chunks
        final char charAt = info.charAt(0);
        int flags;
        // 55296 is 0xD800, the start of the surrogate range. A first char below it is the whole
        // flags value.
        if (charAt < 55296) {
            flags = charAt;
        }
        else {
            // Each char at or above 0xD800 adds its low 13 bits at the next 13-bit position. The
            // first char below 0xD800 ends the run and is ORed in whole at the current shift.
            // Example: chars 0xE001 then 0x0002 give 1 | (2 << 13) = 16385.
            int value = charAt & 0x1FFF;
            int shift = 13;
            int index = 1;
            char next;
            while (true) {
                next = info.charAt(index);
                if (next < 55296) {
                    break;
                }
                value |= (next & '\u1fff') << shift;
                shift += 13;
                ++index;
            }
            flags = (value | next << shift);
        }
        this.flags = flags;
    }

    @Override
    public final int getSyntax() {
        // Example: flags 16385 has bit 0 set, so the syntax is PROTO2.
        if ((flags & 0x1) == 0x1) {
            return GeneratedLiteMessage.Syntax.PROTO2;
        }
        return GeneratedLiteMessage.Syntax.PROTO3;
    }

    @Override
    public final boolean isMessageSetWireFormat() {
        return (flags & 0x2) == 0x2;
    }

    @Override
    public final LiteMessage getSchema() {
        return schema;
    }

    public final String getInfo() {
        return info;
    }

    public final Object[] getObjects() {
        return objects;
    }
}
