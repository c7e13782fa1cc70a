package unnamed;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Objects;

/** Utility methods for protos */
public final class ProtoUtils {
  public static <T> T checkNotNull(T obj) {
    return Objects.requireNonNull(obj);
  }

  public static <T> T checkNotNull(T obj, String message) {
    return Objects.requireNonNull(obj, message);
  }

  public static final Charset UTF_8 = Charset.forName("UTF-8");
  public static final byte[] EMPTY_BYTES;

  static {
    Charset.forName("ISO-8859-1");
    EMPTY_BYTES = new byte[0];
    ByteBuffer.wrap(EMPTY_BYTES);
    CodedInput.fromBytes(EMPTY_BYTES, 0, EMPTY_BYTES.length, false);
  }

  public static boolean isValidUtf8(byte[] bytes) {
    return Utf8Util.isValidUtf8(bytes);
  }

  public static String newStringUtf8(byte[] byteString) {
    return new String(byteString, UTF_8);
  }

  /** Hashes all bytes of the array; never returns 0. */
  public static int hashBytes(byte[] bytes) {
    // The length seeds the hash. Example: {1,2} starts at 2, then 2*31+1 = 63, then 63*31+2 =
    // 1955.
    int h = bytes.length;
    h = hashBytesWithSeed(h, bytes, 0, h);
    return h == 0 ? 1 : h;
  }

  public static int hashBytesWithSeed(int seed, byte[] bytes, int offset, int length) {
    int h = seed;
    for (int i = offset; i < offset + length; i++) {
      // Bytes are signed, so values from 0x80 up lower the sum. Overflow wraps silently.
      h = (h * 31) + bytes[i];
    }
    return h;
  }

  /** Computes the hash code for a {@code long} value. */
  public static int hashLong(long n) {
    // Folds the high 32 bits onto the low 32, the same as Long.hashCode.
    return (int) (n ^ (n >>> 32));
  }

  /** Computes the hash code for a {@code boolean} value. */
  public static int hashBoolean(boolean b) {
    // Same constants as Boolean.hashCode.
    return b ? 1231 : 1237;
  }

  public static boolean isInitialized(ProtoMessage message) {
    return false;
  }

  /** Merges {@code second} into a builder of {@code first} and returns the built result. */
  public static Object mergeMessages(Object first, Object second) {
    // Throws ClassCastException when either argument is not a ProtoMessage.
    ProtoMessageBuilder builder = ((ProtoMessage) first).toBuilder();
    builder.mergeFrom((ProtoMessage) second);
    return builder.build();
  }
}
