/*
 * CodedException subtype. The one-argument constructor uses code 0.
 */
package unnamed;

public final class RetryableException extends CodedException {
    public RetryableException(String str) {
        super(str, 0);
    }

    public RetryableException(String str, int i) {
        super(str, i);
    }
}
