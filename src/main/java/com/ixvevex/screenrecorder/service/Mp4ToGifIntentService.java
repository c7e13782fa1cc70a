/*
 * Cuts a time range out of a video into an animated GIF on the IntentService worker thread, saves
 * it in the public Pictures directory and reports progress in a notification. onHandleIntent reads
 * the source URI, frame rate and start and end times in microseconds from the intent and opens a
 * MediaMetadataRetriever on the URI. It then calls saveGif, which writes the bytes returned by
 * encodeGif. encodeGif creates notificationBuilder, which the progress and finish steps reuse, so
 * it must run before them. After the file is written, the worker thread blocks until
 * waitingForMediaScanner is cleared or a time limit passes, and showShareNotification lets outside
 * code post the share notification.
 */
package com.ixvevex.screenrecorder.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.R;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import unnamed.DeviceHelper;
import unnamed.GifEncoder;
import unnamed.GifScanListener;
import unnamed.NotificationChannelHelper;
import unnamed.NotificationIds;

public class Mp4ToGifIntentService extends IntentService {
    public String tag = this.getClass().getName();
    Context context;
    int framesPerSecond;
    long startTime;
    long endTime;
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    /**
     * Opened per intent in onHandleIntent and read by encodeGif for every frame, so it must be set
     * before saveGif runs.
     */
    MediaMetadataRetriever retriever = null;

    /**
     * Set true just before the media scan starts, and finishGifNotification's loop spins until it
     * is false again; it is public so code outside the class holding this service can clear it.
     */
    public boolean waitingForMediaScanner = false;
    /**
     * Counts the 500 ms sleeps of the wait loop and is compared against 10 there.
     */
    int mediaScannerWaitTime = 0;

    /**
     * Lets the media scanner callback show the share notification.
     */
    public static void showShareNotification(Mp4ToGifIntentService service, Uri uri, Bitmap bitmap) {
        // A static entry point that forwards to the private builder, so code holding only a
        // service reference can post the share notification.
        service.buildShareNotification(uri, bitmap);
    }

    public Mp4ToGifIntentService() {
        // IntentService uses this name for its worker thread, on which onHandleIntent runs one
        // intent at a time.
        super("Mp4ToGifIntentService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DeviceHelper.log("Mp4ToGifIntentService", "Mp4ToGifIntentService created");
        // The service itself is the Context used for system services, colors and the media
        // scanner.
        context = this;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

    }

    @Override
    public void onDestroy() {
        DeviceHelper.log("Mp4ToGifIntentService", "Mp4ToGifIntentService FINISHED");
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent does nothing, so no flag or notification is touched.
        if (intent != null) {
            String fileName = intent.getStringExtra("FILE_NAME");
            DeviceHelper.log(tag, "fileName: " + fileName);
            Uri uri = Uri.parse(intent.getStringExtra("URI"));
            DeviceHelper.log(tag, "uri: " + uri);
            // A missing frame rate or time defaults to 0; the times are in microseconds, the unit
            // getFrameAtTime takes.
            framesPerSecond = intent.getIntExtra("FRAMES_PERSECOND", 0);
            DeviceHelper.log(tag, "gifFramesPersecond: " + framesPerSecond);
            startTime = intent.getLongExtra("STARTTIME", 0);
            DeviceHelper.log(tag, "gifStartTime: " + startTime);
            endTime = intent.getLongExtra("ENDTIME", 0);
            DeviceHelper.log(tag, "gifEndTime: " + endTime);
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(this, uri);
            // Marks the export as running for other code reading the settings; it is cleared after
            // saveGif returns, whether it succeeded or not, since saveGif catches its own
            // exceptions.
            App.getSettings().put("GIF_EXPORT_SERVICE_RUNNING", true);
            saveGif(fileName);
            App.getSettings().put("GIF_EXPORT_SERVICE_RUNNING", false);
        }

    }


    /**
     * Builds the whole GIF in memory, then writes it in a single write. On any exception it
     * cancels the progress notification and returns false; on success it returns true only after
     * finishGifNotification has finished waiting for the scanner.
     */
    private boolean saveGif(String fileName) {
        DeviceHelper.log(tag, "fileName : " + fileName);
        File pictureDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File outfile = new File(pictureDirectory, fileName);
        // The directory must exist before FileOutputStream opens the file; a file of the same name
        // is overwritten.
        pictureDirectory.mkdirs();
        try {
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(outfile));
            os.write(encodeGif());
            os.flush();
            os.close();
            finishGifNotification(outfile);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            notificationManager.cancel(NotificationIds.GIF_EXPORT);
            return false;
        }


    }

    /**
     * Samples one frame per interval from startTime up to, but not including, endTime, scales each
     * frame to 720 pixels wide and feeds it to GifEncoder, which writes into the in-memory buffer.
     * For example, at 10 fps the interval is 100000 µs, so a range from 0 to 2050000 gives
     * (2050000 + 99999) / 100000 = 21 frames, taken at 0, 100000, up to 2000000.
     */
    private byte[] encodeGif() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        GifEncoder gifEncoder = new GifEncoder();
        gifEncoder.setFrameRate(framesPerSecond);
        gifEncoder.setQuality(20);

        gifEncoder.start(bos);
        // This is integer division, so at 3 fps the interval is 333333 µs and the frame times
        // drift by under 1 µs per frame.
        long frameIntervalUs = 1000000 / framesPerSecond;// frame interval in microseconds
        // Rounded up, as the loop below takes a frame for each started interval.
        long totalFramestoExtract = (endTime - startTime + frameIntervalUs - 1) / frameIntervalUs;
        showGifMakingNotification(0L, totalFramestoExtract);
        int step = 0;
        for (long currentTime = startTime; currentTime < endTime; currentTime += frameIntervalUs) {
            // OPTION_CLOSEST returns the frame nearest the given time, not only a sync frame.
            Bitmap bmp = retriever.getFrameAtTime(currentTime, MediaMetadataRetriever.OPTION_CLOSEST);
            Bitmap scaledBitmap = scaleBitmap(bmp, 720);
            gifEncoder.addFrame(scaledBitmap);
            // Both bitmaps are recycled as soon as addFrame returns, so addFrame must be done with
            // their pixels by then.
            scaledBitmap.recycle();
            bmp.recycle();

            long framesRomaining = (endTime - currentTime) / frameIntervalUs;
            DeviceHelper.log(tag, "Step: " + step + ", frame time:" + currentTime + " out of " + totalFramestoExtract + " added remaining " + framesRomaining);
            // step runs from 0 to total minus 1, so the bar never reaches 100; with 21 frames the
            // last update is 20 * 100 / 21 = 95. The finish notification then replaces the bar.
            int currProgress = (int) ((step * 100) / totalFramestoExtract);
            DeviceHelper.log(tag, "Notification currProgress: " + currProgress + ", step:" + step + " totalFramestoExtract " + totalFramestoExtract);
            updateProgressNotification(currProgress, step, totalFramestoExtract);
            step++;


        }
        gifEncoder.finish();
        return bos.toByteArray();

    }

    /**
     * Creates the builder and stores it in the field, so later updates change this notification in
     * place under the same id. It starts at 0 of total with an empty determinate bar out of 100.
     */
    private void showGifMakingNotification(long step, long totalFramestoExtract) {
        String text = String.format(getString(R.string.gif_making), step, totalFramestoExtract);
        notificationBuilder = new NotificationCompat.Builder(this);
        // Without a channel, API 26+ does not show the notification. Progress updates stay silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setChannelId(new NotificationChannelHelper(notificationManager).getSilentChannel().getId());
        }
        notificationBuilder
                .setContentTitle(getText(R.string.gif_maker))
                .setContentText(text)
                .setSmallIcon(R.drawable.screen_recording_flash_new)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setColor(ContextCompat.getColor(context, R.color.notificationBgColor));

        notificationBuilder.setProgress(100, 0, false);
        notificationManager.notify(NotificationIds.GIF_EXPORT, notificationBuilder.build());
    }

    private void updateProgressNotification(int currProgress, long step, long totalFramestoExtract) {
        String text = String.format(getString(R.string.gif_making), step, totalFramestoExtract);
        // Reuses the stored builder and id, so each frame's update replaces the previous
        // notification instead of adding a new one.
        notificationBuilder.setContentText(text).setProgress(100, currProgress, false);
        notificationManager.notify(NotificationIds.GIF_EXPORT, notificationBuilder.build());
    }


    /**
     * Switches the progress notification to the done text and hides the bar, starts a media scan
     * of the file, then blocks until the wait ends and cancels the progress notification. The
     * share notification uses its own id, 6, so the cancel leaves it in place.
     */
    private void finishGifNotification(final File fileName) {
        // The flag is cleared here, before the scanner wait, so other code already sees the export
        // as finished while this thread is still waiting.
        App.getSettings().put("GIF_EXPORT_SERVICE_RUNNING", false);
        DeviceHelper.log(tag, "fileName : " + fileName);
        //update notification
        notificationBuilder.setContentText(getText(R.string.gif_made))
                .setSmallIcon(R.drawable.notification_rec_on)
                .setProgress(0, 0, false);

        notificationManager.notify(NotificationIds.GIF_EXPORT, notificationBuilder.build());

        waitingForMediaScanner = true;
        MediaScannerConnection.scanFile(context, new String[]{fileName.getAbsolutePath()}, null, new GifScanListener(this, fileName));
        // Blocks the worker thread until waitingForMediaScanner is cleared, either from outside or
        // by the limit below. The counter counts 500 ms sleeps, so the limit ends the loop after
        // 12 sleeps, about 6 s.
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
        notificationManager.cancel(NotificationIds.GIF_EXPORT);
    }


    /**
     * Shows a notification that opens or shares the finished GIF.
     */
    private void buildShareNotification(Uri outPutUri, Bitmap thumb) {
        DeviceHelper.log(tag, "Sharing uri: " + outPutUri);
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, outPutUri);
        // Both PendingIntents use request code 0. They stay distinct because their intent actions
        // differ; a share intent matches the previous one but for its extras, so FLAG_UPDATE_CURRENT
        // puts this file's URI in it.
        PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0, viewIntent, 0);

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, outPutUri);
        PendingIntent sharePendingIntent = PendingIntent.getActivity(context, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String title = getString(R.string.app_name);
        String content = getString(R.string.gif_made);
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
            builder.setLargeIcon(thumb).setStyle(new Notification.BigPictureStyle().setBigContentTitle(title).setSummaryText(content)
                    .bigPicture(thumb));
        }

        Notification myNotification = builder.build();
        notificationManager.notify(6, myNotification);
    }

    /**
     * Scales a bitmap
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth) {
        // Scales by the width to height ratio. For example, 1080x1920 gives a ratio of 0.5625 and
        // a size of 720x1280, and 1920x1080 gives a ratio of about 1.78 and a size of 720x405.
        // Passing false as the filter flag skips bilinear filtering.
        float ratio = (float) bitmap.getWidth() / (float) bitmap.getHeight();

        int newHeight;
        int newWidth;
        if (ratio > 0) {
            newWidth = wantedWidth;
            newHeight = (int) (wantedWidth / ratio);
        } else {
            newHeight = wantedWidth;
            newWidth = (int) (newHeight * ratio);
        }
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
    }
}
