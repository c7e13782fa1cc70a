package unnamed;

/**
 * A byte sequence that can be compared range by range with another sequence.
 */
public abstract class AbstractMatcher extends ByteSequence {

  /** Compares {@code size} units from {@code index} against {@code targetBuffer}. */
  public abstract boolean compare(ByteSequence targetBuffer, int index, int size);
}
