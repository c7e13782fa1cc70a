/*
 * Runnable that calls cancel(true) on the OptionalValue given at construction each time it runs.
 */
package unnamed;

public final class CancelFutureRunnable implements Runnable {
    public final OptionalValue future;

    public CancelFutureRunnable(OptionalValue future) {
        this.future = future;
    }

    @Override
    public final void run() {
        this.future.cancel(true);
    }
}
