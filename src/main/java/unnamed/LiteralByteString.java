package unnamed;

import java.nio.charset.Charset;
import java.util.Objects;

/**
 * {@code yd3} implementation backed directly by a {@code byte[]}.
 */
public class LiteralByteString extends ie3 {

    public final byte[] bytes;

    /**
     * Creates a instance wrapping {@code bytes}.
     *
     * @param bytes array to wrap
     */
    public LiteralByteString(byte[] bytes) {
        Objects.requireNonNull(bytes);
        this.bytes = bytes;
    }

    @Override
    public byte f(int index) {
        // Unchecked here; an ArrayIndexOutOfBoundsException is thrown for a bad index.
        return bytes[index];
    }

    @Override
    public byte z(int index) {
        return bytes[index];
    }

    @Override
    public int j() {
        return bytes.length;
    }

    @Override
    public final yd3 m(int beginIndex, int endIndex) {
        final int length = yd3.B(beginIndex, endIndex, j());

        if (length == 0) {
            return yd3.a;
        } else {
            return new ee3(bytes, getOffset() + beginIndex, length);
        }
    }

    /**
     * Returns the offset of this string's first byte in the backing array.
     *
     * @return always zero for {@code LiteralByteString}
     */
    public int getOffset() {
        return 0;
    }

    @Override
    public final String s(Charset charset) {
        return new String(bytes, getOffset(), j(), charset);
    }

    @Override
    public final void x(zd3 output) throws oe3.a {
        output.a(bytes, getOffset(), j());
    }

    @Override
    public final boolean G() {
        int offset = getOffset();
        return fi3.g(bytes, offset, offset + j());
    }

    @Override
    public final int l(int h, int offset, int length) {
        return hf3.a(h, bytes, getOffset() + offset, length);
    }

    /**
     * Compares the first {@code length} bytes of this string with the
     * {@code length} bytes of {@code other} that start at {@code offset}.
     *
     * @param other  what to compare a substring in
     * @param offset where the compared bytes start in {@code other}
     * @param length number of bytes to compare
     * @return true for equality of substrings, else false.
     */
    @Override
    public final boolean I(yd3 other, int offset, int length) {
        if (length > other.j()) {
            throw new IllegalArgumentException("Length too large: " + length + j());
        }
        if (offset + length > other.j()) {
            throw new IllegalArgumentException(
                "Ran off end of other: " + offset + ", " + length + ", " + other.j());
        }

        // If the other is also a LiteralByteString, compare the arrays directly.
        if (other instanceof LiteralByteString) {
            LiteralByteString lbsOther = (LiteralByteString) other;
            byte[] thisBytes = bytes;
            byte[] otherBytes = lbsOther.bytes;
            final int thisLimit = getOffset() + length;
            for (int thisIndex = getOffset(), otherIndex = lbsOther.getOffset() + offset;
                 thisIndex < thisLimit; thisIndex++, otherIndex++) {
                if (thisBytes[thisIndex] != otherBytes[otherIndex]) {
                    return false;
                }
            }
            return true;
        }

        // Otherwise compare the substrings through the other's equality method.
        return other.m(offset, offset + length).equals(m(0, length));
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof yd3)) {
            return false;
        }

        if (j() != ((yd3) other).j()) {
            return false;
        } else if (j() == 0) {
            return true;
        }

        if (other instanceof LiteralByteString) {
            LiteralByteString otherLiteral = (LiteralByteString) other;

            // If we know the hash codes and they are not equal, we know the byte
            // strings are not equal.
            int thisHash = H();
            int thatHash = otherLiteral.H();
            if (thisHash != 0 && thatHash != 0 && thisHash != thatHash) {
                return false;
            }

            return I(otherLiteral, 0, j());
        } else {
            // The other implementations of {@code yd3} will handle equality.
            return other.equals(this);
        }
    }
}
