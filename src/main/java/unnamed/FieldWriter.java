/*
 * Declares the sink that a message serializer writes through, one call per field, in the protobuf
 * wire format. Each call takes the field number first and then the value, as a scalar, list, map,
 * nested message or group. A tag is the field number shifted left by three with the wire type in
 * the low three bits, so field 1 as a varint gets tag 8. The list writers take a packed flag that
 * chooses between one length-delimited run and a tag per element. Most methods report a failed
 * write by throwing CodedOutput.WriteException. The deprecated group calls frame nested content
 * with matching start and end tags.
 */
package unnamed;

import java.util.List;
import java.util.Map;

/** Writes the fields of a message. */
public interface FieldWriter {
    int getFieldNumber();

    /**
     * A negative int32 is sign-extended and takes ten bytes as a varint.
     */
    void writeInt32(int fieldNumber, int value) throws CodedOutput.WriteException;
    /**
     * A double goes out as its 64 IEEE 754 bits, always 8 bytes.
     */
    void writeDouble(int fieldNumber, double value) throws CodedOutput.WriteException;
    /**
     * The long is read as unsigned, so -1L stands for 2^64 - 1 and takes ten varint bytes.
     */
    void writeUInt64(int fieldNumber, long value) throws CodedOutput.WriteException;
    /**
     * SInt methods use ZigZag encoding so small negative numbers stay short: -1 becomes 1 and 1
     * becomes 2.
     */
    void writeSInt32(int fieldNumber, int value) throws CodedOutput.WriteException;
    /**
     * A bool is written as a one-byte varint, 0 or 1.
     */
    void writeBool(int fieldNumber, boolean value) throws CodedOutput.WriteException;
    /**
     * Unlike most writers here, this one declares no WriteException.
     */
    void writeEnumOpt(int fieldNumber, int value);
    /**
     * With packed set to true, all elements go into one length-delimited field. With false, each
     * element gets its own tag.
     */
    void writeEnumList(int fieldNumber, List<Integer> value, boolean packed);
    /**
     * Fixed and SFixed methods always write 4 bytes for 32-bit values and 8 bytes for 64-bit
     * values, whatever the value.
     */
    void writeFixed32(int fieldNumber, int value) throws CodedOutput.WriteException;
    /**
     * Each element is written as its own field using the schema. The method has no packed flag,
     * since only scalar types can be packed.
     */
    void writeMessageList(int fieldNumber, List<?> value, FieldSchema schema) throws CodedOutput.WriteException;
    /**
     * Groups surround the value with start and end tags instead of a length prefix.
     */
    void writeGroup(int fieldNumber, Object value, FieldSchema schema) throws CodedOutput.WriteException;
    void writeFixed64(int fieldNumber, long value) throws CodedOutput.WriteException;
    /**
     * The int is taken as unsigned, so a negative value is written as its 32-bit two's-complement
     * pattern in five varint bytes.
     */
    void writeUInt32(int fieldNumber, int value) throws CodedOutput.WriteException;
    /**
     * Like int32, a negative int64 takes the full ten varint bytes.
     */
    void writeInt64(int fieldNumber, long value) throws CodedOutput.WriteException;
    void writeSFixed64(int fieldNumber, long value) throws CodedOutput.WriteException;
    /**
     * A float goes out as its 32 IEEE 754 bits, always 4 bytes.
     */
    void writeFloat(int fieldNumber, float value) throws CodedOutput.WriteException;
    void writeSInt64(int fieldNumber, long value) throws CodedOutput.WriteException;
    /**
     * When packed, n doubles form one field with an 8n-byte payload, so three doubles give 24
     * bytes after the tag and length.
     */
    void writeDoubleList(int fieldNumber, List<Double> value, boolean packed) throws CodedOutput.WriteException;
    void writeSInt32List(int fieldNumber, List<Integer> value, boolean packed);
    void writeEnumSize(int fieldNumber, int value);
    void writeInt32List(int fieldNumber, List<Integer> value, boolean packed) throws CodedOutput.WriteException;
    void writeSFixed32List(int fieldNumber, List<Integer> value, boolean packed)
            throws CodedOutput.WriteException;
    void writeFixed64List(int fieldNumber, List<Long> value, boolean packed) throws CodedOutput.WriteException;
    void writeUInt32List(int fieldNumber, List<Integer> value, boolean packed) throws CodedOutput.WriteException;
    void writeSInt64List(int fieldNumber, List<Long> value, boolean packed) throws CodedOutput.WriteException;
    void writeSFixed64List(int fieldNumber, List<Long> value, boolean packed)
            throws CodedOutput.WriteException;
    void writeFloatList(int fieldNumber, List<Float> value, boolean packed) throws CodedOutput.WriteException;
    void writeBoolList(int fieldNumber, List<Boolean> value, boolean packed) throws CodedOutput.WriteException;
    /**
     * There is no packed flag, because length-delimited elements always get one tag each.
     */
    void writeBytesList(int fieldNumber, List<ByteData> value) throws CodedOutput.WriteException;
    /**
     * Bytes, strings and messages are written length-delimited.
     */
    void writeBytes(int fieldNumber, ByteData value) throws CodedOutput.WriteException;
    void writeUInt64List(int fieldNumber, List<Long> value, boolean packed) throws CodedOutput.WriteException;
    void writeFixed32List(int fieldNumber, List<Integer> value, boolean packed) throws CodedOutput.WriteException;
    /**
     * Each string becomes its own length-delimited field holding its UTF-8 bytes.
     */
    void writeStringList(int fieldNumber, List<String> value) throws CodedOutput.WriteException;
    <K, V> void writeMap(int fieldNumber, MapEntryMetadata<K, V> metadata, Map<K, V> data);
    void writeMessage(int fieldNumber, Object value) throws CodedOutput.WriteException;
    void writeString(int fieldNumber, String value) throws CodedOutput.WriteException;

    @Deprecated
    void writeGroupLegacy(int fieldNumber, Object value, FieldSchema schema) throws CodedOutput.WriteException;

    @Deprecated
    void writeGroupListLegacy(int fieldNumber, List<?> value, FieldSchema schema) throws CodedOutput.WriteException;

    /**
     * Each writeStartGroup must be matched by a writeEndGroup with the same field number, and
     * nested groups must close in reverse order.
     */
    @Deprecated
    void writeStartGroup(int fieldNumber);

    @Deprecated
    void writeEndGroup(int fieldNumber);
    /**
     * When packed, the varint lengths add up to one prefix: the list [1, -1] gives 1 + 10 = 11
     * bytes of payload.
     */
    void writeInt64List(int fieldNumber, List<Long> value, boolean packed) throws CodedOutput.WriteException;
}
