/*
 * Robolectric tests of the push path. FCMMessagingService receives token refreshes and message
 * intents, and FCMRegistrationIntentService sends the token to a local RegistrationServer whose
 * url goes in the messaging.backend system property. The results are checked in AppPreferences,
 * FcmAppInterface, the posted notifications and MainActivity's menu. Each test resets the
 * AppPreferences singleton and JobIntentService's static enqueuer map, and tearDown closes the
 * server and clears the property, so no state leaks from one test to the next. The waiting loops
 * poll up to 500 × 20 ms, about ten seconds, for work done on other threads.
 */
package com.ixvevex.messaging.fcm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.RecordingHost;
import com.ixvevex.screenrecorder.activity.GCMAlertActivity;
import com.ixvevex.screenrecorder.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import server.RegistrationServer;
import unnamed.AppPreferences;
import unnamed.FcmAppInterface;
import unnamed.RegistrationResult;
import unnamed.RegistrationType;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private Application app;
    /**
     * Null in tests that never start a server, which tearDown checks for.
     */
    private RegistrationServer backend;
    /**
     * The token that refreshes send, compared with what the server stores.
     */
    private String token;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Dropping the singleton makes getInstance build it again for this test's application.
        AppPreferences.instance = null;
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // A package with this name is installed, so code that checks for it finds it.
        shadowOf(app.getPackageManager()).installPackage(playServices);
        // JobIntentService keeps each service's enqueuer (and so an earlier test's JobScheduler) in a static map.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
    }

    @After
    public void tearDown() {
        if (backend != null) backend.close();
        // Cleared so that a later test does not reach a closed server.
        System.clearProperty("messaging.backend");
    }

    private void startBackend(String... apps) throws Exception {
        // The packages given are the ones the server accepts; a test that passes another name gets
        // a false answer for this app.
        backend = new RegistrationServer(apps);
        // The app reads the backend url from this property.
        System.setProperty("messaging.backend", backend.url());
    }

    /** Firebase reports a new token; the registration job it enqueues then runs on a worker thread, as JobScheduler would. */
    private void refreshToken() throws Exception {
        // Delivers ACTION_NEW_TOKEN with the token extra, as Firebase would.
        Robolectric.buildService(FCMMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token)).create().startCommand(0, 1);
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // The first pending job must be FCMRegistrationIntentService.
        assertEquals(FCMRegistrationIntentService.class.getName(), jobs.getAllPendingJobs().get(0).getService().getClassName());
        FCMRegistrationIntentService service = Robolectric.buildService(FCMRegistrationIntentService.class).create().get();
        // onHandleWork runs off the test thread as a job would, and join() makes its effects
        // visible before the assertions.
        Thread worker = new Thread(() -> service.onHandleWork(new Intent()));
        worker.start();
        worker.join();
    }

    private boolean promo() {
        // An unset promo counts as false.
        return AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.PROMO_NOTIFICATION, false);
    }

    private List<Notification> push(String type, String sendFor) {
        return push(type, sendFor, "New effects");
    }

    private List<Notification> push(String type, String sendFor, String body) {
        // Each push is a new service instance that handles one messaging event with these extras.
        Robolectric.buildService(FCMMessagingService.class, new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("Type", type).putExtra("SendFor", sendFor).putExtra("Subject", "Hello")
                .putExtra("Body", body).putExtra("ExtraString", "https://example.org/news")).create().startCommand(0, 1);
        // Returns every notification posted so far, not only this push's, so the counts grow
        // across pushes within one test.
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void tokenRefreshRegistersWithBackendAndTurnsPromoOn() throws Exception {
        startBackend(app.getPackageName());
        refreshToken();
        // After one refresh the server holds the token, promo is on and FcmAppInterface reports
        // the same token.
        assertTrue(backend.tokens(app.getPackageName()).contains(token));
        assertTrue(promo());
        assertEquals(token, new FcmAppInterface(app).getFcmToken());
    }

    @Test
    public void tokenIsSentAgainAfterTheProviderCallThrew() throws Exception {
        startBackend(app.getPackageName());
        String authority = app.getString(R.string.fcm_provider_authority);
        // A command provider that was never created: its call throws.
        ShadowContentResolver.registerProviderInternal(authority, new FCMAppCommandProvider());
        // This refresh meets the throwing provider; the next one must still get the token to the
        // server.
        refreshToken();
        // Creates a working provider under the same authority, replacing the one that throws.
        Robolectric.setupContentProvider(FCMAppCommandProvider.class, authority);
        refreshToken();
        assertTrue(backend.tokens(app.getPackageName()).contains(token));
    }

    @Test
    public void backendAnswerFalseTurnsPromoOffAndForgetsToken() throws Exception {
        // The server knows only another.app, so it answers false for this package.
        startBackend("another.app");
        AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.PROMO_NOTIFICATION, true);
        refreshToken();
        assertFalse(promo());
        // The stored token becomes the empty string.
        assertEquals("", new FcmAppInterface(app).getFcmToken());
    }

    @Test
    public void notificationPushOpensMainActivityAndAlertPushOpensAlert() throws Exception {
        AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.PROMO_NOTIFICATION, true);
        List<Notification> posted = push("Notification", "all");
        assertEquals(1, posted.size());
        // Body travels as the Message extra of the MainActivity intent, and Subject becomes the
        // title.
        Intent opens = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("New effects", opens.getStringExtra("Message"));
        assertEquals("Hello", shadowOf(posted.get(0)).getContentTitle());

        // A free push is delivered on this install, while a pro push is dropped in a later test.
        posted = push("AlertWithNotification", "free");
        // 2, because the first notification is still posted.
        assertEquals(2, posted.size());
        assertEquals(GCMAlertActivity.class.getName(), shadowOf(posted.get(1).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void eachOfTwoNotificationsOpensItsOwnMessage() throws Exception {
        AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.PROMO_NOTIFICATION, true);
        push("Notification", "all", "First news");
        List<Notification> posted = push("Notification", "all", "Second news");
        assertEquals(2, posted.size());
        for (Notification n : posted) {
            // Matching each notification's text with its intent's Message extra catches a pending
            // intent that carries the other notification's body.
            assertEquals(shadowOf(n).getContentText().toString(), shadowOf(n.contentIntent).getSavedIntent().getStringExtra("Message"));
        }
    }

    @Test
    public void pushIsDroppedForProOnlyWhileFreeAndWhilePromoIsOff() throws Exception {
        AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.PROMO_NOTIFICATION, true);
        // With promo on, a pro-only push is still dropped on this install.
        assertEquals(0, push("Notification", "pro").size());
        AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.PROMO_NOTIFICATION, false);
        // With promo off, even a push for all is dropped.
        assertEquals(0, push("Notification", "all").size());
    }

    @Test
    public void newVersionPushShowsTheMainMenuItemThatOpensTheStorePage() throws Exception {
        startBackend(app.getPackageName());
        RecordingHost.mainScreen(app);
        push("NewVersionIconInTheMenu", "all", "1"); // the installed version code
        // A push with the installed version code leaves the item hidden.
        assertFalse(newVersionItem(Robolectric.buildActivity(MainActivity.class).setup().get()).isVisible());

        push("NewVersionIconInTheMenu", "all", "4712");
        // The item shows in an activity built after the push, so the push's effect outlives any
        // single activity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(newVersionItem(main).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_new_version);
        // The click starts an activity whose data is the store uri for this package.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    private static MenuItem newVersionItem(MainActivity main) {
        // Idling the main looper runs the queued menu work before the item is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) main.findViewById(R.id.toolbar_actionbar)).getMenu().findItem(R.id.action_new_version);
    }

    @Test
    public void updatePushRegistersTheTokenAgain() throws Exception {
        startBackend(app.getPackageName());
        push("Update", "all");
        // The Update push registers in the background, so the test polls for up to about ten
        // seconds for the token to appear.
        for (int i = 0; i < 500 && backend.tokens(app.getPackageName()).isEmpty(); i++) Thread.sleep(20);
        assertTrue(backend.tokens(app.getPackageName()).contains(token));
    }

    @Test
    public void settingsSwitchRegistersAndUnregisters() throws Exception {
        startBackend(app.getPackageName());
        FcmAppInterface fcm = new FcmAppInterface(app);
        assertResult(fcm::registerManually, RegistrationType.REGISTRATION, true);
        assertTrue(backend.tokens(app.getPackageName()).contains(token));
        // registerManually and then deRegister succeed, and the server's set empties.
        assertResult(fcm::deRegister, RegistrationType.UN_REGISTRATION, true);
        assertTrue(backend.tokens(app.getPackageName()).isEmpty());
        // A second deRegister, with the token already gone, reports failure.
        assertResult(fcm::deRegister, RegistrationType.UN_REGISTRATION, false);
    }

    /** Runs the request and waits for the result the settings screen would receive. */
    private void assertResult(Runnable request, RegistrationType type, boolean success) throws Exception {
        // An array, so the anonymous receiver can store the result that this method reads
        // afterwards.
        RegistrationResult[] received = new RegistrationResult[1];
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The result arrives as a RegistrationResult under key-for-bundle on the
                // request-completed broadcast.
                received[0] = intent.getParcelableExtra("key-for-bundle");
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, new IntentFilter("request-completed"));
        request.run();
        for (int i = 0; i < 500 && received[0] == null; i++) {
            Thread.sleep(20);
            // Local broadcasts are delivered on the main looper, so each poll idles it to let the
            // receiver run.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Unregistered before the assertions, so a failing test leaves no receiver behind.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(receiver);
        // If nothing arrived within the wait, received[0] is null and this throws
        // NullPointerException.
        assertEquals(type, received[0].getType());
        assertEquals(success, received[0].isSuccess());
    }
}
