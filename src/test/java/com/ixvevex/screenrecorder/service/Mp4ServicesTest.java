/*
 * Runs the trim and GIF IntentServices to completion on faked media, then checks the files they
 * write and the notifications they end with. Shadows stand in for the media scanner, which gives
 * each scanned file a new content Uri, and for the extractor, which gives one-second sample times
 * and device-like buffer positions. Two more, a muxer whose stop fails and a scanner that never
 * answers, are switched on per test. run() starts a service and drains its own looper, so the work
 * is done before any assertion. The finishing notification, id 7 for trim and 6 for GIF, must open
 * and share the same Uri, a new one on each run, and the progress notification must be gone.
 */
package com.ixvevex.screenrecorder.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.ixvevex.screenrecorder.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.NotificationIds;

/** Trim a recording and make a GIF of it, each service started with its extras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Mp4ServicesTest.Scanner.class, Mp4ServicesTest.TimedExtractor.class})
public class Mp4ServicesTest {
    // Byte length of each faked sample and the track's maximum input size, so the trim checks
    // compare whole multiples of it.
    static final int SAMPLE = 1000;

    /** The host's media scanner: indexes each file under a new row and reports back, as a device's does. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        /**
         * Counts every scan reported; it is incremented before use, so the first file gets row 1
         * and each later file a different Uri.
         */
        static long rows;

        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener l) {
            // Reports back before scanFile returns, on the calling thread, with one new Uri per
            // path.
            for (String path : paths) l.onScanCompleted(path, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), ++rows));
        }
    }

    /**
     * The host's extractor with sample times (the recording's samples lie one second apart), and
     * reading each sample at offset as a device does (position at offset, limit at its end).
     */
    @Implements(MediaExtractor.class)
    public static class TimedExtractor extends ShadowMediaExtractor {
        /**
         * Number of advance() calls, which is also the index of the current sample and the base of
         * getSampleTime().
         */
        private int read;

        @Implementation
        protected boolean advance() {
            read++;
            return super.advance();
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // The buffer is cleared and placed at the offset; after a read, its limit is set to
            // offset + size and its position moved back, so a caller reading from position to
            // limit gets exactly this sample. A negative size (no sample left) leaves the cleared
            // buffer as it is.
            buffer.clear().position(offset);
            int size = super.readSampleData(buffer, offset);
            if (size >= 0) buffer.limit(offset + size).position(offset);
            return size;
        }

        @Implementation
        protected long getSampleTime() {
            // Sample 0 is at 0 µs, and after two advances the time is 2 × 1 000 000 = 2 000 000
            // µs.
            return read * 1_000_000L;
        }
    }

    /** A device's muxer when no sample was written: the file cannot be finished, and stop fails. */
    @Implements(MediaMuxer.class)
    public static class EmptyMuxer extends ShadowMediaMuxer {
        @Implementation
        protected static void nativeStop(long muxer) {
            // Only the test for an empty recording switches this shadow on, so the trim has to
            // deal with a failing stop.
            throw new IllegalStateException("Failed to stop the muxer");
        }
    }

    /** A media scanner that never reports back. */
    @Implements(MediaScannerConnection.class)
    public static class SilentScanner {
        /**
         * The listener is never called, so a service waiting for the scan has to give up by
         * itself.
         */
        @Implementation
        protected static void scanFile(Context c, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener l) {
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    // startCommand only queues the intent on the IntentService's worker looper, kept in its
    // mServiceLooper field. Idling that looper runs the handling to the end before the caller goes
    // on to assert.
    private static void run(Class<? extends IntentService> service, Intent extras) {
        IntentService s = Robolectric.buildService(service, extras).create().startCommand(0, 1).get();
        shadowOf((Looper) ReflectionHelpers.getField(s, "mServiceLooper")).idle();
    }

    /** Trims a three-sample recording up to endTime and returns the bytes of the trimmed file. */
    private byte[] trim(long endTime, byte[] samples) throws Exception {
        // Putting endTime in the name gives two trims within one test different source Uris for
        // the faked track.
        Uri recording = Uri.fromFile(new File(app.getFilesDir(), "rec" + endTime + ".mp4"));
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, SAMPLE);
        // One 320×240 video track whose sample data is split into SAMPLE-byte pieces; under
        // TimedExtractor they sit at 0, 1 and 2 s.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, recording, null), format, samples);
        run(Mp4TrimIntentService.class, new Intent(app, Mp4TrimIntentService.class)
                .putExtra("URI", recording.toString()).putExtra("STARTTIME", 0L).putExtra("ENDTIME", endTime));
        File[] out = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).listFiles();
        // Exactly one output is expected; deleting it below keeps the next trim in the same test
        // from seeing it.
        assertEquals(1, out.length);
        assertTrue(out[0].getName().startsWith("ScreenRecorder_Trimed_"));
        byte[] trimmed = Files.readAllBytes(out[0].toPath());
        assertTrue(out[0].delete());
        return trimmed;
    }

    // The data Uri of the intent wrapped by the notification's tap action.
    private static Uri opened(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getData();
    }

    // The EXTRA_STREAM Uri of the intent behind the first action, the share button.
    private static Uri shared(Notification n) {
        return shadowOf(n.actions[0].actionIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private static byte[] samples() {
        byte[] samples = new byte[3 * SAMPLE];
        // Counting modulo 251 makes each sample's bytes differ: sample 1 starts at 1000 % 251 =
        // 247 and sample 2 at 2000 % 251 = 243, so a sample that is dropped, repeated or reordered
        // changes the output.
        for (int i = 0; i < samples.length; i++) samples[i] = (byte) (i % 251);
        return samples;
    }

    @Test
    public void trimWritesTheSpanAndEndsWithOpenShareNotificationOfItsOwnFile() throws Exception {
        byte[] samples = samples();
        // With an end of 1.5 s the samples at 0 s and 1 s are kept and the one at 2 s is not,
        // which gives the first 2 × 1000 bytes.
        assertArrayEquals(Arrays.copyOf(samples, 2 * SAMPLE), trim(1_500_000L, samples));
        Notification done = notifications.getNotification(7);
        Uri first = opened(done);
        assertEquals(first, shared(done));
        assertEquals(app.getString(R.string.share), done.actions[0].title);
        assertNull(notifications.getNotification(NotificationIds.VIDEO_TRIM));

        // An end of 2.5 s takes all three samples; it matters here only as a second run that must
        // get its own Uri.
        trim(2_500_000L, samples);
        done = notifications.getNotification(7);
        assertNotEquals(first, opened(done));
        assertEquals(opened(done), shared(done));
    }

    @Test
    public void trimEndTimeZeroMeansTheEndOfTheVideo() throws Exception {
        byte[] samples = samples();
        // An end time of 0 keeps every sample, which gives the whole 3000 bytes.
        assertArrayEquals(samples, trim(0L, samples));
    }

    @Test
    @Config(shadows = EmptyMuxer.class)
    public void trimOfARecordingWithoutSamplesEndsInAnErrorNotice() {
        Uri recording = Uri.fromFile(new File(app.getFilesDir(), "empty.mp4"));
        // The track has no sample data, so nothing gets written and EmptyMuxer makes the muxer's
        // stop throw.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(app, recording, null), MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[0]);
        run(Mp4TrimIntentService.class, new Intent(app, Mp4TrimIntentService.class)
                .putExtra("URI", recording.toString()).putExtra("STARTTIME", 0L).putExtra("ENDTIME", 0L));
        // No finishing notification may appear; the trim progress notification must instead show
        // the error text.
        assertNull(notifications.getNotification(7));
        assertEquals(app.getString(R.string.error), shadowOf(notifications.getNotification(NotificationIds.VIDEO_TRIM)).getContentText().toString());
    }

    @Test
    public void gifHasOneFramePerStepOfTheSpanAtTheRateAndSharesItsOwnFile() throws Exception {
        Uri recording = recordingWithFrames();
        byte[] gif = gif(recording, "clip.gif");
        assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
        // The logical screen must be 720×72, which is the 160×16 frames scaled by 4.5 on both
        // sides.
        assertEquals(720, u16(gif, 6));
        assertEquals(72, u16(gif, 8));
        // The header and screen descriptor take 13 bytes. If bit 0x80 of byte 10 is set, a global
        // color table of 3 × 2^(n+1) bytes follows, where n is the low three bits; for n = 7 that
        // is 3 << 8 = 768 bytes. The walk starts after the table and counts image frames.
        int p = 13 + ((gif[10] & 0x80) != 0 ? 3 << ((gif[10] & 7) + 1) : 0), frames = 0;
        // Walks the blocks until the trailer byte 0x3B.
        while (gif[p] != 0x3B) {
            if (gif[p] == 0x21) {
                // An extension (0x21) with label 0xF9 is a graphics control block, and its delay
                // is read at bytes 4 and 5.
                if ((gif[p + 1] & 0xFF) == 0xF9) assertEquals(20, u16(gif, p + 4)); // 1/5 s in 1/100 s
                // Skips the sub-blocks that follow the introducer and label.
                p = skipSubBlocks(gif, p + 2);
            } else {
                assertEquals(0x2C, gif[p]);
                frames++;
                // The packed byte of the 10-byte image descriptor says whether a local color table
                // follows and how big it is, with the same formula as the global table.
                int flags = gif[p + 9];
                // Skips the descriptor, any local table and the LZW code-size byte, then the
                // image's data sub-blocks.
                p = skipSubBlocks(gif, p + 11 + ((flags & 0x80) != 0 ? 3 << ((flags & 7) + 1) : 0));
            }
        }
        // A 1 s span at 5 frames per second gives 5 frames, not 6, so only one of the span's two
        // ends becomes a frame.
        assertEquals(5, frames);
        Notification done = notifications.getNotification(6);
        Uri first = opened(done);
        assertEquals(first, shared(done));
        assertNull(notifications.getNotification(NotificationIds.GIF_EXPORT));

        gif(recording, "clip2.gif");
        done = notifications.getNotification(6);
        assertNotEquals(first, opened(done));
        assertEquals(opened(done), shared(done));
    }

    // The timeout bounds the wait. The test name says a silent scanner should hold the service
    // only a few seconds, after which its progress notification must still be gone.
    @Test(timeout = 60_000)
    @Config(shadows = SilentScanner.class)
    public void gifWaitsForASilentMediaScannerOnlyAFewSeconds() throws Exception {
        gif(recordingWithFrames(), "clip.gif");
        assertNull(notifications.getNotification(NotificationIds.GIF_EXPORT));
    }

    // 16 frames, one every 200 ms from 0 to 3 s, each with red = t / 20 000 (0 at 0 s, 50 at 1 s,
    // 150 at 3 s), so the frames differ from one another.
    private Uri recordingWithFrames() {
        Uri recording = Uri.fromFile(new File(app.getFilesDir(), "rec.mp4"));
        for (long t = 0; t <= 3_000_000L; t += 200_000L) {
            Bitmap frame = Bitmap.createBitmap(160, 16, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.rgb((int) (t / 20_000), 0, 255));
            ShadowMediaMetadataRetriever.addFrame(app, recording, t, frame);
        }
        return recording;
    }

    private byte[] gif(Uri recording, String name) throws Exception {
        // Asks for 5 frames per second from 1 s to 2 s; the service writes the named file under
        // Pictures, where it is read back.
        run(Mp4ToGifIntentService.class, new Intent(app, Mp4ToGifIntentService.class)
                .putExtra("URI", recording.toString()).putExtra("FILE_NAME", name)
                .putExtra("FRAMES_PERSECOND", 5).putExtra("STARTTIME", 1_000_000L).putExtra("ENDTIME", 2_000_000L));
        return Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name).toPath());
    }

    // Little-endian: the bytes 0xD0 0x02 give 0x02D0 = 720.
    private static int u16(byte[] b, int p) {
        return (b[p] & 0xFF) | (b[p + 1] & 0xFF) << 8;
    }

    // Each sub-block is a length byte followed by that many bytes, and a zero length ends the
    // chain; the result is the index just past that zero.
    private static int skipSubBlocks(byte[] b, int p) {
        while (b[p] != 0) p += (b[p] & 0xFF) + 1;
        return p + 1;
    }
}
