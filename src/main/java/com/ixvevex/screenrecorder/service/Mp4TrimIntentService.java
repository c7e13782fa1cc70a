/*
 * Cuts a time range out of a video into a new MP4 in the public Movies directory by copying
 * compressed samples from MediaExtractor to MediaMuxer, without re-encoding, while an
 * indeterminate notification is shown. onHandleIntent reads the URI and the start and end times in
 * microseconds, shows the trimming notification, whose builder the error path reuses, and names
 * the output with a timestamp. It then calls trimMedia, followed by finishTrimNotification, which
 * starts a media scan and blocks the worker thread until waitingForMediaScanner is cleared or
 * about 6 seconds pass. showCompleteNotification lets outside code post the finished notification
 * with its view and share actions.
 */
package com.ixvevex.screenrecorder.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.DeviceHelper;
import unnamed.NotificationChannelHelper;
import unnamed.NotificationIds;
import unnamed.TrimScanListener;

public class Mp4TrimIntentService extends IntentService {
    public String tag = this.getClass().getName();
    Uri uri;
    Context context;
    long startTime;
    long endTime;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    MediaMetadataRetriever retriever = null;

    /**
     * Set true before the scan starts, and the wait loop in finishTrimNotification runs until it
     * is false; it is public so code outside the class holding this service can clear it.
     */
    public boolean waitingForMediaScanner = false;
    int mediaScannerWaitTime = 0;

    /**
     * Lets the media scanner callback show the complete notification.
     */
    public static void showCompleteNotification(Mp4TrimIntentService service, File file, Uri uri, Bitmap bitmap) {
        // A static entry point that forwards to the private builder, so code holding only a
        // service reference can post the complete notification.
        service.buildCompleteNotification(file, uri, bitmap);
    }

    public Mp4TrimIntentService() {
        // IntentService uses this name for its worker thread, on which onHandleIntent runs one
        // intent at a time.
        super("Mp4TrimIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceHelper.log("Mp4TrimIntentService", "Mp4TrimIntentService created");
        context = this;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    }

    @Override
    public void onDestroy() {
        DeviceHelper.log("Mp4TrimIntentService", "Mp4TrimIntentService FINISHED");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing, and missing times default to 0.
        if (intent != null) {
            uri = Uri.parse(intent.getStringExtra("URI"));
            DeviceHelper.log(tag, "uri: " + uri);
            File inFile = new File(uri.getPath());
            DeviceHelper.log(tag, "in file: " + inFile);
            startTime = intent.getLongExtra("STARTTIME", 0);
            DeviceHelper.log(tag, "exportStartTime: " + startTime);
            endTime = intent.getLongExtra("ENDTIME", 0);
            DeviceHelper.log(tag, "exportEndTime: " + endTime);
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this, uri);
            // Stays true while the trim runs and is set false again at the end on both the success
            // and the error path.
            App.getSettings().put("VIDEO_TRIM_SERVICE_RUNNING", true);
            // Any failure below, trimMedia's included, skips finishTrimNotification, and the
            // trimming notification shows the error instead.
            try {
                showTrimmingNotification();
                // The pattern yyyyMMddHHmmss has one-second resolution, and Locale.US keeps its
                // digits in ASCII.
                String fileName = "ScreenRecorder_Trimed_" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()) + ".mp4";
                File movieDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                File destinationFile = new File(movieDirectory, fileName);
                movieDirectory.mkdirs();
                trimMedia(uri, destinationFile.getAbsolutePath(), startTime, endTime, true, true);
                finishTrimNotification(destinationFile);
            } catch (Exception e) {
                e.printStackTrace();
                // Reuses the builder from showTrimmingNotification under the same id, replacing
                // the spinner with the error text; setProgress(0, 0, false) removes the bar.
                notificationManager.notify(NotificationIds.VIDEO_TRIM, notificationBuilder.setContentText(getString(R.string.error)).setProgress(0, 0, false).build());
            }

            App.getSettings().put("VIDEO_TRIM_SERVICE_RUNNING", false);

        }

    }


    /**
     * Selects the audio and video tracks that the flags allow and registers each with the muxer,
     * then copies the source rotation and seeks near the start. It copies samples in extractor
     * order until the source ends or a sample's time passes the end time. Sample times are written
     * unchanged, so the output keeps the source timeline, and because the seek goes to a sync
     * frame the cut may begin slightly before or after exportStartTimeUS.
     */
    private void trimMedia(Uri uri, final String path, final long exportStartTimeUS, final long exportEndTimeUS, final boolean includeAudio, final boolean includeVideo) throws IOException {


        MediaExtractor sampleExtractor = new MediaExtractor();
        Map<String, String> map = new HashMap<>();
        map.put("dummy", "value");


        sampleExtractor.setDataSource(Mp4TrimIntentService.this, uri, map);


        // One pass over all tracks follows, because every track must be added to the muxer before
        // start().
        final int trackCount = sampleExtractor.getTrackCount();
        MediaMuxer mediaMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        // Set up the tracks.
        HashMap<Integer, Integer> indexMap = new HashMap<>(trackCount);
        // -1 means no size is known yet. The loop keeps the largest KEY_MAX_INPUT_SIZE among the
        // selected tracks, so an audio track with 4096 and a video track with 200000 give 200000.
        // If no track reports one, the size becomes 1 MiB.
        int maxInputSize = -1;
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = sampleExtractor.getTrackFormat(i);
            String mimeType = format.getString(MediaFormat.KEY_MIME);
            // A track whose MIME type is neither audio nor video, such as subtitles, is never
            // selected or added.
            boolean shouldInclude = false;
            if (mimeType.startsWith("audio/") && includeAudio) {
                shouldInclude = true;
            } else if (mimeType.startsWith("video/") && includeVideo) {
                shouldInclude = true;
            }

            if (shouldInclude) {
                sampleExtractor.selectTrack(i);
                int dstIndex = mediaMuxer.addTrack(format);
                indexMap.put(i, dstIndex);
                if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                    int newSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    maxInputSize = newSize > maxInputSize ? newSize : maxInputSize;
                }

            }
        }
        // Set up the orientation and starting time for extractor.
        if (maxInputSize < 0)
            maxInputSize = 1024 * 1024;
        MediaMetadataRetriever retrieverSrc = new MediaMetadataRetriever();
        retrieverSrc.setDataSource(Mp4TrimIntentService.this, uri);
        // The rotation, such as 90, has to reach the muxer through setOrientationHint before
        // start(), or the output would play unrotated.
        String degreesString = retrieverSrc.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (degreesString != null) {
            int degrees = Integer.parseInt(degreesString);
            if (degrees >= 0) {
                mediaMuxer.setOrientationHint(degrees);
            }
        }
        // A start of 0 skips the seek, and reading begins at the first sample.
        if (exportStartTimeUS > 0) {
            sampleExtractor.seekTo(exportStartTimeUS, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        }


        // Copy the samples from MediaExtractor to MediaMuxer. We will loop
        // for copying each sample and stop when we get to the end of the source
        // file or exceed the end time of the trimming.

        ByteBuffer buffer = ByteBuffer.allocate(maxInputSize);
        //ByteBuffer is the container
        //BufferInfo is the meta-data for what is contained in the ByteBuffer.
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        try {
            mediaMuxer.start();
            while (true) {
                bufferInfo.offset = 0;
                // Fills the buffer from offset 0 with the current sample; a negative size means no
                // samples remain.
                bufferInfo.size = sampleExtractor.readSampleData(buffer, bufferInfo.offset);
                if (bufferInfo.size < 0) {
                    DeviceHelper.log(tag, "Saw input EOS.");
                    bufferInfo.size = 0;
                    break;
                } else {
                    bufferInfo.presentationTimeUs = sampleExtractor.getSampleTime();
                    // An end time of 0 means there is no end limit. A sample exactly at the end
                    // time is still written, and the loop stops at the first sample from any track
                    // whose time is later.
                    if (exportEndTimeUS > 0 && bufferInfo.presentationTimeUs > exportEndTimeUS) {
                        DeviceHelper.log(tag, "The current sample is over the trim end time.");
                        break;
                    } else {
                        // The extractor's sample flags, such as the sync-frame mark, are passed to
                        // the muxer with each sample.
                        bufferInfo.flags = sampleExtractor.getSampleFlags();
                        int trackIndex = sampleExtractor.getSampleTrackIndex();
                        mediaMuxer.writeSampleData(indexMap.get(trackIndex), buffer, bufferInfo);
                        sampleExtractor.advance();
                    }
                }
            }

            // stop() finalizes the MP4. An IllegalStateException from reading, writing or stopping
            // lands in the catch and goes on to the caller, and release() always runs.
            mediaMuxer.stop();
        } catch (IllegalStateException ise) {
            DeviceHelper.log(tag, "The source video file is malformed");
            throw ise;
        } finally {
            mediaMuxer.release();
        }
    }

    /**
     * The bar is indeterminate because trimMedia reports no progress. The builder is stored in the
     * field so the error path can update this same notification.
     */
    private void showTrimmingNotification() {
        String text = getString(R.string.triming);
        notificationBuilder = new NotificationCompat.Builder(this);
        // Without a channel, API 26+ does not show the notification. Progress updates stay silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(new NotificationChannelHelper(notificationManager).getSilentChannel().getId());
        }
        notificationBuilder
                .setContentTitle(getText(R.string.video_trimer))
                .setContentText(text)
                .setSmallIcon(R.drawable.screen_recording_flash_new)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setColor(ContextCompat.getColor(context, R.color.notificationBgColor));

        notificationBuilder.setProgress(0, 0, true);
        notificationManager.notify(NotificationIds.VIDEO_TRIM, notificationBuilder.build());
    }

    /**
     * Unlike the GIF path, the trimming notification stays unchanged during the wait. The loop
     * checks the counter before incrementing it, so if the flag is never cleared elsewhere it
     * stops after 12 sleeps of 500 ms, and the trimming notification is cancelled afterwards.
     */
    private void finishTrimNotification(final File fileName) {
        // The running flag is cleared before the scanner wait, so other code already sees the trim
        // as finished during the wait.
        App.getSettings().put("VIDEO_TRIM_SERVICE_RUNNING", false);
        DeviceHelper.log(tag, "finishNotification fileName : " + fileName);
        waitingForMediaScanner = true;
        MediaScannerConnection.scanFile(context, new String[]{fileName.getAbsolutePath()}, null, new TrimScanListener(this, fileName));
        while (waitingForMediaScanner) {
            DeviceHelper.log(tag, "Waiting for mediascanner: " + mediaScannerWaitTime);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (mediaScannerWaitTime > 10) {
                // stop waiting if the media scanner never reports back
                DeviceHelper.log(tag, "Waited too long! waitingForMediaScanner is now false");
                waitingForMediaScanner = false;
            }
            mediaScannerWaitTime++;

        }
        notificationManager.cancel(NotificationIds.VIDEO_TRIM);
    }


    /**
     * shows the complete notification
     */
    private void buildCompleteNotification(File fileName, Uri outPutUri, Bitmap thumb) {
        DeviceHelper.log(tag, "showCompleteNotification Sharing uri: " + outPutUri);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, outPutUri);
        // Both PendingIntents use request code 0. They stay distinct because their intent actions
        // differ; a share intent matches the previous one but for its extras, so FLAG_UPDATE_CURRENT
        // puts this file's URI in it.
        PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0, viewIntent, 0);

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, outPutUri);
        // FLAG_UPDATE_CURRENT makes a pending share intent that already exists take this trim's
        // URI as its stream extra.
        PendingIntent sharePendingIntent = PendingIntent.getActivity(context, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = getString(R.string.app_name);
        String content = getString(R.string.trimed);
        // Without a thumbnail there is no big picture, so the file name is appended to the text
        // instead, making the notification still say which file was trimmed.
        if (thumb == null) {
            content = getString(R.string.trimed) + " " + fileName.getName();
        }
        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setColor(ContextCompat.getColor(context, R.color.notificationBgColor))
                .setSmallIcon(R.drawable.notification_rec_on)
                .setContentIntent(viewPendingIntent)
                .setAutoCancel(true)
                .addAction(R.drawable.ic_share, getString(R.string.share), sharePendingIntent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(new NotificationChannelHelper(notificationManager).getDefaultChannel().getId());
        }

        if (thumb != null) {
            builder.setLargeIcon(thumb)
                    .setStyle(new Notification.BigPictureStyle().setBigContentTitle(title).setSummaryText(content)
                            .bigPicture(thumb));
        } else {
            DeviceHelper.log(tag, "Cannot get bitmap for : " + outPutUri);

        }

        Notification myNotification = builder.build();
        notificationManager.notify(7, myNotification);
    }


}
