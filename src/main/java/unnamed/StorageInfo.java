/*
 * Reads the available bytes once, in the constructor, so a new figure needs a new instance;
 * hasEnoughSpace compares those bytes with the fixed RECORDING_SIZE.
 */
package unnamed;

import android.os.StatFs;

import java.io.File;

/**
 * The free space on a storage root against the room a recording is given (RECORDING_SIZE).
 */
public class StorageInfo {
    /**
     * 100 × 1024 × 1024 = 104,857,600 bytes, computed as a long.
     */
    public static final long RECORDING_SIZE = 100L * 1024 * 1024;
    public final long availableSpace;

    public StorageInfo(File root) {
        availableSpace = new StatFs(root.getAbsolutePath()).getAvailableBytes();
    }

    public long getAvailableSpace() {
        return availableSpace;
    }

    public long getRequiredSpace() {
        return RECORDING_SIZE;
    }

    public long getRecordingSize() {
        return RECORDING_SIZE;
    }

    public boolean hasEnoughSpace() {
        return availableSpace >= getRequiredSpace();
    }
}
