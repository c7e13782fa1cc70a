/*
 * Checks the recordings list on MainActivity against a folder that twoRecordings fills with two
 * videos, a temp folder and a text file. Each video is registered with
 * ShadowMediaMetadataRetriever so its row gets a duration, size, resolution and thumbnail.
 * emptyRecordingFolder, recording and list are shared with the picker test. The tests open a row
 * in the internal and then an external player, share it, delete it, read through
 * AttachmentProvider, list a folder that does not exist, and count MediaMetadataRetriever use
 * through the CountedRetriever shadow.
 */
package com.ixvevex.screenrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevex.screenrecorder.activity.MainActivity;
import com.ixvevex.screenrecorder.activity.VideoPlayerActivity;
import com.ixvevex.screenrecorder.provider.AttachmentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.RecordedVideo;
import unnamed.StorageHelper;
import unnamed.ThumbnailCache;

/** The recordings folder listed on the main screen, opened, shared and deleted. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsListTest {
    private Context context;
    private File older, newer;

    @Before
    public void twoRecordings() throws Exception {
        // Background tasks run at once; the main looper still delivers their results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        context = RuntimeEnvironment.getApplication();
        // Installs WorkManager and binds CaptureService, as the main screen expects on a device.
        RecordingHost.mainScreen(RuntimeEnvironment.getApplication());
        emptyRecordingFolder();
        // The modified times are epoch milliseconds; the larger one makes newer.mp4 the first row.
        older = recording(context, "older.mp4", 1_600_000_000_000L);
        newer = recording(context, "newer.mp4", 1_700_000_000_000L);
        // The recorder's own temp folder and files that are no video are not listed.
        new File(StorageHelper.getRecordingFolder(), "temp").mkdirs();
        Files.write(new File(StorageHelper.getRecordingFolder(), "notes.txt").toPath(), new byte[1]);
    }

    /** The folder stays from test to test (its path is fixed when AppSettings loads): each starts empty. */
    static void emptyRecordingFolder() {
        File folder = StorageHelper.getRecordingFolder();
        folder.mkdirs();
        for (File file : folder.listFiles()) file.delete();
    }

    /** A file in the recordings folder; the host's decoder is told its metadata and first frame. */
    static File recording(Context context, String name, long modified) throws Exception {
        File file = new File(StorageHelper.getRecordingFolder(), name);
        // 1500 bytes is what the row shows as 1.5 kB.
        Files.write(file.toPath(), new byte[1500]);
        file.setLastModified(modified);
        // Metadata is keyed by the AttachmentProvider content URI, so it is found only when the
        // file is read through that URI.
        DataSource source = DataSource.toDataSource(context, AttachmentProvider.getAttachmentUriForFile(file));
        // 65000 ms is shown as 01:05, and the width and height below give the 1280x720 in the row.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // A 16x9 frame at time 1, which the row's thumbnail is read from.
        ShadowMediaMetadataRetriever.addFrame(source, 1, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        return file;
    }

    static RecyclerView list(android.app.Activity activity) {
        // Idling the main looper delivers the folder listing and the thumbnail results before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.recordingsList);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheFolderNewestFirstAndOpensOne() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = list(activity);
        assertEquals(2, list.getChildCount());
        View first = list.getChildAt(0);
        // Rows are named by the file's modified date, so the expected text comes from a
        // RecordedVideo of the same file.
        assertEquals(new RecordedVideo(context, newer).getModifiedDateString(), text(first, R.id.name));
        assertEquals(new RecordedVideo(context, older).getModifiedDateString(), text(list.getChildAt(1), R.id.name));
        assertEquals("01:05 | 1.5 kB | 1280x720", text(first, R.id.thumbinfo));
        // The thumb view holds a TransitionDrawable once the thumbnail load has run.
        assertTrue(((ImageView) first.findViewById(R.id.thumb)).getDrawable() instanceof TransitionDrawable);

        first.findViewById(R.id.thumb).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(newer.getAbsolutePath(), play.getStringExtra("video"));
        // Starting the player with that Intent must not throw.
        Robolectric.buildActivity(VideoPlayerActivity.class, play).setup();

        // With the internal player off, an external one gets the content URI to read.
        AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.USE_INTERNAL_PLAYER, false);
        first.findViewById(R.id.thumb).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AttachmentProvider.getAttachmentUriForFile(newer), view.getData());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, view.getFlags());
        // Puts the preference back, since the AppPreferences singleton can outlive this test.
        AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.USE_INTERNAL_PLAYER, true);
    }

    @Test
    public void shareGivesAChooserWithTheContentUri() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 0 is newer.mp4, as the ordering test shows.
        list(activity).getChildAt(0).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream URI is the provider authority, then the download path, then the file name.
        assertEquals(Uri.parse("content://com.ixvevex.screenrecorder.provider.AttachmentProvider/download/newer.mp4"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Only the read-grant bit is required; other flags may also be set.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deleteRemovesTheFileAndItsRow() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row 1 is older.mp4.
        list(activity).getChildAt(1).findViewById(R.id.delete).performClick();
        assertFalse(older.exists());
        // Reading the list again idles the looper, so the row removal is applied.
        RecyclerView list = list(activity);
        assertEquals(1, list.getChildCount());
        assertEquals(new RecordedVideo(context, newer).getModifiedDateString(), text(list.getChildAt(0), R.id.name));
    }

    @Test
    public void providerServesAFolderFileAndRefusesOneOutsideIt() throws Exception {
        try (InputStream in = context.getContentResolver().openInputStream(AttachmentProvider.getAttachmentUriForFile(newer))) {
            assertEquals(1500, in.readAllBytes().length);
        }
        // appendPath encodes the slash, so the single segment "../newer.mp4" reaches the provider,
        // and the test expects a SecurityException instead of a file from outside the folder.
        Uri climbing = AttachmentProvider.contentUri.buildUpon().appendPath("download").appendPath("../" + newer.getName()).build();
        assertThrows(SecurityException.class, () -> context.getContentResolver().openInputStream(climbing));
    }

    @Test
    public void aFolderNotMadeYetListsNoClips() {
        List<List<Clip>> listed = new ArrayList<>();
        // A missing folder must still produce exactly one onTaskComplete(List) call, carrying an
        // empty list.
        new ClipListerAsync(context, new AsyncTaskCompleteListener<Void>() {
            public void onTaskStart(Void result) {}
            public void onTaskComplete(Void result) {}
            public void onTaskComplete(List<Clip> result) { listed.add(result); }
        }).execute(new File(StorageHelper.getRecordingFolder(), "not-made-yet"));
        shadowOf(Looper.getMainLooper()).idle();
        // One callback with no clips.
        assertEquals(List.of(List.of()), listed);
    }

    /** The device's decoder, counting the retrievers given a source and not released since. */
    @Implements(MediaMetadataRetriever.class)
    public static class CountedRetriever extends ShadowMediaMetadataRetriever {
        /**
         * made counts setDataSource calls and open counts those not yet released. Both are static,
         * so the test resets them before use.
         */
        static int made, open;

        @Implementation
        protected void setDataSource(Context context, Uri uri) {
            made++;
            open++;
            super.setDataSource(context, uri);
        }

        @Implementation
        protected void release() {
            // Only decrements the count; the superclass release is not called.
            open--;
        }
    }

    @Test
    @Config(shadows = CountedRetriever.class)
    public void theRowsReleaseTheRetrieversTheyRead() {
        // Evicting the thumbnail cache makes each row read its thumbnail again, so thumbnails
        // cached by earlier tests do not lower the count.
        ThumbnailCache.getInstance().cache.evictAll();
        CountedRetriever.made = CountedRetriever.open = 0;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("01:05 | 1.5 kB | 1280x720", text(list(activity).getChildAt(0), R.id.thumbinfo));
        // A thumbnail and the metadata for each of the two rows.
        assertEquals(4, CountedRetriever.made);
        // Zero open means every retriever the rows used was released.
        assertEquals(0, CountedRetriever.open);
    }
}
