package unnamed;

import javax.annotation.concurrent.GuardedBy;

/**
 * A simple class that can allow processes to run with a fixed interval between executions.
 * The caller must invoke {@link #tryAcquire()} and only proceed if that returns {@code true}.
 *
 */
public final class RateLimiter {
    /**
     * The minimum interval between two consecutive invocations.
     */
    public long intervalMillis;

    /**
     * The time of the last allowed call.
     */
    @GuardedBy("lock")
    public long lastTime = Long.MIN_VALUE;

    /**
     * A lock object to synchronize operations.
     */
    public final Object lock = new Object();

    /**
     * Constructor.
     *
     * @param intervalMillis The minimum delay between two consecutive calls to {@link #tryAcquire()}.
     */
    public RateLimiter(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /**
     * Sets the minimum interval needed between two consecutive calls for the call to be allowed.
     */
    public final void setIntervalMillis(long intervalMillis) {
        synchronized (lock) {
            this.intervalMillis = intervalMillis;
        }
    }

    /**
     * Returns {@code true} if it's been long enough between this call and the previous call.
     */
    public final boolean tryAcquire() {
        synchronized (lock) {
            long currentTimeMillis = Ads.getClock().currentTimeMillis();
            // lastTime starts at Long.MIN_VALUE, so with a non-negative interval the first call
            // cannot overflow and always passes; a negative interval would wrap the sum and reject
            // calls.
            if (lastTime + intervalMillis > currentTimeMillis) {
                return false;
            }
            // Only allowed calls move lastTime, so rejected calls do not push the window forward.
            lastTime = currentTimeMillis;
            return true;
        }
    }
}
