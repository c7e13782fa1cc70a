/*
 * Drives a recording from MainActivity. recordFromMainScreen prepares the host, taps record and
 * answers the consent request with RecordingHost.consent(). The tests then check the service
 * state, notifications, broadcasts and the list. One test stops through the foreground
 * notification's action and expects the temp file to be moved into the recordings folder. The
 * other gives too little free space and expects a refusal.
 */
package com.ixvevex.screenrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevex.screenrecorder.activity.MainActivity;
import com.ixvevex.screenrecorder.service.CaptureService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import unnamed.StorageHelper;

/** A recording made from the main screen lands in the recordings folder and in the list. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    private Application app;
    private CaptureService service;
    private MainActivity activity;

    /** The main screen bound to the service; record tapped and the consent dialog answered yes. */
    private void recordFromMainScreen(long freeBytes) {
        // Async tasks run at once on the calling thread, but their results still arrive through
        // the main looper, hence the idle calls.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RecordingHost.setUp(freeBytes);
        service = RecordingHost.mainScreen(app);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets the service binding and the list loading queued on the main looper finish before
        // record is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.record).performClick();
        // Record starts an activity for result, the consent request. Its Intent is handed back
        // with RESULT_OK and the consent data.
        Intent consentRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consentRequest, Activity.RESULT_OK, RecordingHost.consent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordingStoppedFromItsNotificationLandsInTheRecordingsFolder() throws Exception {
        // The folder persists from test to test, so it is emptied here to make the single-row
        // count below hold.
        StorageHelper.getRecordingFolder().mkdirs();
        for (File file : StorageHelper.getRecordingFolder().listFiles()) file.delete();
        // 1 GiB of free space, enough for the service to start.
        recordFromMainScreen(1L << 30);
        assertTrue(service.isRecording());
        Notification running = shadowOf(service).getLastForegroundNotification();
        assertEquals(app.getString(R.string.stop), ((Button) activity.findViewById(R.id.record)).getText().toString());
        // What MediaRecorder writes on a device.
        File temp = service.mRecordingConfig.tempFile;
        // Gives stop a file at the temp path to move to the target.
        Files.write(temp.toPath(), new byte[2048]);

        // The notification's actions[1] is stop. The saved Intent of its PendingIntent is
        // delivered straight to onStartCommand, with start id 2 following the first start.
        Intent stop = shadowOf(running.actions[1].actionIntent).getSavedIntent();
        service.onStartCommand(stop, 0, 2);
        // Runs the main-looper tasks posted up to one second ahead, so the posted steps of
        // stopping complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(service.isRecording());
        assertTrue(shadowOf(service).isForegroundStopped());
        File target = service.mRecordingConfig.targetFile;
        assertEquals(StorageHelper.getRecordingFolder(), target.getParentFile());
        assertTrue(target.exists());
        assertFalse(temp.exists());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 4 is the finished-recording one, and its first action is share.
        Notification done = shadowOf(manager).getNotification(4);
        assertEquals(app.getString(R.string.share), done.actions[0].title.toString());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.ixvevex.screenrecorder.widget.RecordWidget.UPDATE_STOPPED".equals(i.getAction())));
        assertEquals(app.getString(R.string.record), ((Button) activity.findViewById(R.id.record)).getText().toString());
        // Exactly one row, because the folder was emptied before recording.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recordingsList)).getAdapter().getItemCount());
        // Waits for the thumbnail and media-scan work that the stop queued.
        RecordingHost.finishBackgroundWork(service);
    }

    @Test
    public void notEnoughFreeSpaceRefusesToStart() {
        // 10 MiB is too little: the service leaves mRecordingConfig null and shows the storage
        // toast.
        recordFromMainScreen(10L << 20);
        assertFalse(service.isRecording());
        assertNull(service.mRecordingConfig);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not enough storage space"));
    }
}
