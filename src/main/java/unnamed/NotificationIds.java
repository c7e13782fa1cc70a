/*
 * Shared int constants, so the code that posts these progress notifications and the code that
 * cancels them use the same id.
 */
package unnamed;

/**
 * Ids of the progress notifications of the GIF export and the video trim. They differ from the
 * ids of the finished notifications (6 and 7) and of the recording's (1, 4, 13).
 */
public class NotificationIds {
    public static final int GIF_EXPORT = 8;
    public static final int VIDEO_TRIM = 9;
}
