package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Two executors off the main thread: io for file work (thumbnails), background for the rest.
 */
public class BackgroundExecutor {
    private final Executor io = Executors.newSingleThreadExecutor();
    private final Executor background = Executors.newSingleThreadExecutor();

    public Executor ioExecutor() {
        return io;
    }

    public Executor backgroundExecutor() {
        return background;
    }
}
