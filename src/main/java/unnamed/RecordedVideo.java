/*
 * Wraps one recorded video file with a Context to give the UI its name, size, dates, thumbnail and
 * metadata, plus the intents to share or play it. Frames and metadata come from a
 * MediaMetadataRetriever that is released in a finally block. extractFrame reads by file path,
 * while getThumbnail and getMetadata read through the AttachmentProvider URI. getThumbnail stores
 * its frame in ThumbnailCache under the file name, which delete later removes. Retrieval failures
 * are printed and turned into a null return.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.activity.VideoPlayerActivity;
import com.ixvevex.screenrecorder.provider.AttachmentProvider;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class RecordedVideo {
    public Context context;
    public File file;

    public RecordedVideo(Context context, File file) {
        this.file = file;
        this.context = context;
    }

    /**
     * Static, so it needs no Context, and any exception, such as a file the retriever cannot open,
     * yields null.
     */
    public static Bitmap extractFrame(File video) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(video.getAbsolutePath());
                return retriever.getFrameAtTime();
            } finally {
                retriever.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // si selects decimal units (kB, MB, ...) instead of binary units (KiB, MiB, ...).
    public static String formatFileSize(long bytes, boolean si) {
        // Example: 1536 bytes with si false gives exp 1 and prefix "Ki", so "1.5 KiB", while si
        // true gives "1.5 kB". Values under one unit print as plain bytes, such as "999 B".
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        double size = bytes;
        // exp is the floor of the log base unit of bytes and selects the prefix letter at exp - 1.
        int exp = (int) (Math.log(size) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.getDefault(), "%.1f %sB", size / Math.pow(unit, exp), pre);
    }

    public boolean delete() {
        // Drops its cached thumbnail, deletes the file, then broadcasts a scan so the media store
        // forgets it. Returns whether the delete succeeded.
        ThumbnailCache.getInstance().remove(getName());
        boolean deleted = this.file.delete();
        this.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(this.file)));
        return deleted;
    }

    public String getModifiedDateString() {
        Locale current;
        // Prefers the locale from the resource configuration and falls back to the JVM default
        // when it is null, and the output uses a LONG date with a MEDIUM time.
        Resources res = this.context.getResources();
        Configuration config = res.getConfiguration();
        current = config.locale;
        if (current == null) {
            current = Locale.getDefault();
        }
        return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM, current).format(new Date(this.file.lastModified()));
    }

    public Date getLastModified() {
        return new Date(this.file.lastModified());
    }

    public File getFile() {
        return this.file;
    }

    public String getName() {
        return this.file.getName();
    }

    public Intent createShareIntent(Context c) {
        // The chooser wraps an ACTION_SEND that carries the attachment URI as EXTRA_STREAM, and
        // the read-permission flag lets the receiving app open that URI.
        Intent shareFileIntent = new Intent(Intent.ACTION_SEND);
        shareFileIntent.putExtra(Intent.EXTRA_SUBJECT, c.getString(R.string.sendMail_subject));
        shareFileIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareFileIntent.putExtra(Intent.EXTRA_STREAM, AttachmentProvider.getAttachmentUri(this));
        shareFileIntent.setType("video/*");
        return Intent.createChooser(shareFileIntent, c.getString(R.string.share));
    }

    public long getLength() {
        return this.file.length();
    }

    public Bitmap getThumbnail() {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            Bitmap bitmap;
            try {
                retriever.setDataSource(this.context, AttachmentProvider.getAttachmentUri(this));
                bitmap = retriever.getFrameAtTime();
            } finally {
                retriever.release();
            }
            // Caching runs after the retriever is released, and a failure while caching also
            // yields null instead of the frame.
            try {
                ThumbnailCache.getInstance().put(getName(), bitmap);
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public VideoMetadata getMetadata() {
        try {
            VideoMetadata metadata = new VideoMetadata();
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String height, width, durationMills;
            try {
                retriever.setDataSource(this.context, AttachmentProvider.getAttachmentUri(this));
                height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                durationMills = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                retriever.release();
            }
            // Duration arrives as millisecond text that is parsed as a double and truncated to
            // int, and a missing value leaves the duration unset.
            if (durationMills != null) {
                metadata.setDuration(formatDuration((int) Double.parseDouble(durationMills)));
            }
            // Decimal units: 2500000 bytes gives exp 2, so "2.5 MB".
            metadata.setFileSize(formatFileSize(this.file.length(), true));
            metadata.setResolution(width + "x" + height);
            return metadata;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public final String formatDuration(int mills) {
        // Example: 3725000 ms is 3725 s, giving hours 1, minutes 2 and seconds 5, printed as
        // "1:02:05". 65000 ms has no hours and prints as "01:05".
        int totalSecs = mills / 1000;
        int hours = totalSecs / 3600;
        int minutes = (totalSecs / 60) % 60;
        int seconds = totalSecs % 60;
        Formatter mFormatBuilder = new Formatter();
        if (hours > 0) {
            return mFormatBuilder.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        }
        return mFormatBuilder.format("%02d:%02d", minutes, seconds).toString();
    }

    public Intent createPlayIntent(Context c) {
        // The USE_INTERNAL_PLAYER preference defaults to true, and when it is on,
        // VideoPlayerActivity gets the absolute path in the "video" extra. Otherwise an
        // ACTION_VIEW intent passes the attachment URI, typed video/mp4, to another app with read
        // permission granted.
        if (AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.USE_INTERNAL_PLAYER, true)) {
            Intent intent = new Intent(c, VideoPlayerActivity.class);
            intent.putExtra("video", this.file.getAbsolutePath());
            return intent;
        }
        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
        viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        viewIntent.setDataAndType(AttachmentProvider.getAttachmentUri(this), "video/mp4");
        return viewIntent;
    }
}
