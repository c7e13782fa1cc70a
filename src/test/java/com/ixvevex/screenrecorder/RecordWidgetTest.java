/*
 * Tests the home-screen widget's record and stop button, which goes through WidgetDialogActivity
 * and depends on the licence. placeWidget creates a RecordWidget with AsyncTasks running inline,
 * and tapWidget clicks its button and opens the activity that click starts. Without the licence, a
 * tap opens the pro screen. With it, a tap asks for consent, records, and switches the widget
 * icon, and a second tap sends ACTION_STOP. HomeScreen forwards provider-wide updates to each
 * widget so icon changes can be read back from getViewFor.
 */
package com.ixvevex.screenrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.ixvevex.screenrecorder.activity.ProVersionInformation;
import com.ixvevex.screenrecorder.activity.WidgetDialogActivity;
import com.ixvevex.screenrecorder.service.CaptureService;
import com.ixvevex.screenrecorder.widget.RecordWidget;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The home-screen widget's record / stop button, through WidgetDialogActivity, gated on the licence. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordWidgetTest.HomeScreen.class)
public class RecordWidgetTest {
    /** The home screen's part a device has and Robolectric lacks: an update by provider reaches its widgets. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Sends the update to the id of every widget made for this provider, so the widget's
            // rendered view reflects it.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private Application app;
    private ShadowAppWidgetManager widgets;
    private int widget;

    @Before
    public void placeWidget() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RecordingHost.setUp(1L << 30);
        // Both permissions are granted up front so no permission request comes before the consent
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The widget is laid out from widget_layout_new; idling lets its first update land.
        widget = widgets.createWidget(RecordWidget.class, R.layout.widget_layout_new);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the widget's button; the activity it starts is opened. */
    private WidgetDialogActivity tapWidget() throws Exception {
        widgets.getViewFor(widget).findViewById(R.id.widget_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        // Every tap must start WidgetDialogActivity, whatever the licence.
        assertEquals(WidgetDialogActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(WidgetDialogActivity.class, started).setup().get();
    }

    private int widgetIcon() {
        ImageView button = widgets.getViewFor(widget).findViewById(R.id.widget_record);
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void withoutTheLicenceRecordOpensTheProScreen() throws Exception {
        CaptureService service = RecordingHost.service(app);
        WidgetDialogActivity dialog = tapWidget();
        assertTrue(dialog.isFinishing());
        // Exactly one start, the pro screen; the null below rules out a consent request as well.
        assertEquals(ProVersionInformation.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(dialog).getNextStartedActivity());
        // Without the licence the service is never told to record.
        assertFalse(service.isRecording());
    }

    private void installLicence() {
        PackageInfo licence = new PackageInfo();
        licence.packageName = AppSettings.PRO_PACKAGE_NAME;
        shadowOf(app.getPackageManager()).installPackage(licence);
        // The licence package is marked as installed from the store, and App.onCreate is run again
        // so that whatever it reads at startup now sees the licence.
        app.getPackageManager().setInstallerPackageName(AppSettings.PRO_PACKAGE_NAME, "com.android.vending");
        ((App) app).onCreate();
    }

    @Test
    public void withTheLicenceRecordStartsAndStopStopsTheRecording() throws Exception {
        installLicence();
        CaptureService service = RecordingHost.service(app);
        assertEquals(R.drawable.ic_record_white_24dp, widgetIcon());

        WidgetDialogActivity dialog = tapWidget();
        Intent consentRequest = shadowOf(dialog).getNextStartedActivityForResult().intent;
        shadowOf(dialog).receiveResult(consentRequest, Activity.RESULT_OK, RecordingHost.consent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isRecording());
        // A second idle lets the widget update posted after the recording started reach the view.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.ic_stop_white_24dp, widgetIcon());

        tapWidget();
        Intent stop;
        // Skips service starts without an action, such as the start that precedes binding, up to
        // the first one that carries an action.
        do stop = shadowOf(app).getNextStartedService(); while (stop.getAction() == null);
        assertEquals("com.ixvevex.screenrecorder.widget.RecordWidget.ACTION_STOP", stop.getAction());
        // Delivered by hand with startId 2, as the recording was the first start.
        service.onStartCommand(stop, 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isRecording());
        assertEquals(R.drawable.ic_record_white_24dp, widgetIcon());
    }

    @Test
    public void consentBeforeTheBindingStartsOnceBoundThenClosesAndUnbinds() {
        installLicence();
        CaptureService service = RecordingHost.service(app);
        widgets.getViewFor(widget).findViewById(R.id.widget_record).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The consent comes back while the dialog has no binding yet.
        ActivityController<WidgetDialogActivity> controller = Robolectric.buildActivity(WidgetDialogActivity.class, shadowOf(app).getNextStartedActivity()).create();
        // Only created: the result arrives before later lifecycle steps, while the dialog has no
        // binding.
        WidgetDialogActivity dialog = controller.get();
        shadowOf(dialog).receiveResult(shadowOf(dialog).getNextStartedActivityForResult().intent, Activity.RESULT_OK, RecordingHost.consent());
        // Not finishing yet: the dialog keeps the consent until the service is bound.
        assertFalse(dialog.isFinishing());

        shadowOf(Looper.getMainLooper()).idle();
        // Once bound, the kept consent starts the recording, and only then does the dialog finish.
        assertTrue(service.isRecording());
        assertTrue(dialog.isFinishing());
        controller.destroy();
        // Destroying the activity leaves no connection bound to the service.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }
}
