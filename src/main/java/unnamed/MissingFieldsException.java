package unnamed;

/**
 * Thrown when a protocol buffer is constructed without all the required fields set.
 */
public final class MissingFieldsException extends RuntimeException {
  /**
   * The message argument is unused; the text never names the missing fields.
   */
  public MissingFieldsException(LiteMessage incompleteMessage) {
    super("Message was missing required fields.  (Lite runtime could not "
            + "determine which fields were missing).");
  }
}
