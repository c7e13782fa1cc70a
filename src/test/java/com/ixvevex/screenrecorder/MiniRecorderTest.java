/*
 * Starts a recording from MainActivity's record button with MINIMIZE_ON_RECORD on and answers the
 * screen-capture consent. It then builds MiniScrLayoutService from the start intent the app sent
 * and checks its floating button through the drawable resource it shows. While recording, the
 * button shows the stop icon and sends ACTION_STOP to CaptureService. Afterwards it shows the
 * record icon and opens WidgetDialogActivity with ACTION_RECORD. The exit button stops the
 * service, and destroying it detaches the layout. AsyncTasks run inline so their results are there
 * without waiting.
 */
package com.ixvevex.screenrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixvevex.screenrecorder.activity.MainActivity;
import com.ixvevex.screenrecorder.activity.WidgetDialogActivity;
import com.ixvevex.screenrecorder.service.CaptureService;
import com.ixvevex.screenrecorder.service.MiniScrLayoutService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.AppPreferences;

/** The floating mini recorder, shown when a recording starts from the main screen with MINIMIZE_ON_RECORD. */
@RunWith(RobolectricTestRunner.class)
public class MiniRecorderTest {
    /** The next service start that names the class and action, past the earlier ones. */
    private Intent nextStartedService(Application app, String className, String action) {
        // Consumes queued service starts until one matches. String.valueOf turns a null action
        // into "null", so a null argument matches intents with no action. If the queue runs out,
        // the null intent throws and the test fails.
        Intent intent;
        do intent = shadowOf(app).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(className) || !String.valueOf(action).equals(String.valueOf(intent.getAction())));
        return intent;
    }

    private int recordIcon(MiniScrLayoutService mini) {
        // getCreatedFromResId gives the resource id the button's drawable was loaded from.
        return shadowOf(mini.floatingLayout.recordButton.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void minimizeOnRecordShowsTheMiniRecorderWhichStopsRecordsAndExits() {
        // AsyncTasks started from here on run on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RecordingHost.setUp(1L << 30);
        CaptureService service = RecordingHost.mainScreen(app);
        AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.MINIMIZE_ON_RECORD, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.record).performClick();
        // The record click asks for consent through startActivityForResult; feeding back RESULT_OK
        // with the host's consent data starts the recording.
        Intent consentRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(consentRequest, Activity.RESULT_OK, RecordingHost.consent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isRecording());

        // Nothing starts the service under Robolectric, so it is built from the intent the app
        // sent, which has no action.
        ServiceController<MiniScrLayoutService> controller = Robolectric.buildService(MiniScrLayoutService.class,
                nextStartedService(app, MiniScrLayoutService.class.getName(), null)).create().startCommand(0, 1);
        MiniScrLayoutService mini = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mini.floatingLayout.isAttachedToWindow());
        assertEquals(R.drawable.ic_stop_white_24dp, recordIcon(mini));

        mini.floatingLayout.recordButton.performClick();
        Intent stop = nextStartedService(app, CaptureService.class.getName(), "com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_STOP");
        // The stop intent is delivered by hand, with startId 2 after the first start.
        service.onStartCommand(stop, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isRecording());
        // Back to the record icon once the recording has ended.
        assertEquals(R.drawable.ic_record_white_24dp, recordIcon(mini));

        mini.floatingLayout.recordButton.performClick();
        Intent record = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetDialogActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_RECORD", record.getAction());

        mini.floatingLayout.findViewById(R.id.overlay_exit).performClick();
        // Exit calls stopSelf; the layout is detached only when the service is then destroyed.
        assertTrue(shadowOf(mini).isStoppedBySelf());
        controller.destroy();
        assertFalse(mini.floatingLayout.isAttachedToWindow());
    }
}
