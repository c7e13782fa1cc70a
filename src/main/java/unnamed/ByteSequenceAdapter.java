/*
 * Presents a ByteData as a ByteSequence, forwarding byteAt and size to the wrapped source.
 */
package unnamed;

public final class ByteSequenceAdapter implements ByteSequence {
    public final ByteData source;

    public ByteSequenceAdapter(ByteData source) {
        this.source = source;
    }

    @Override
    public final byte byteAt(int i) {
        return this.source.getByte(i);
    }

    @Override
    public final int size() {
        return this.source.size();
    }
}
