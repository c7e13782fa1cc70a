/*
 * Checks that a message held by a local MessagingServer is fetched by WorkManager work, saved, and
 * shown exactly once through MessagingConnector.showSavedMessage. setUp gives Robolectric a
 * validated network and swaps in a WorkManagerImpl whose executors run inline, so enqueued work
 * runs while the main looper idles. It also points the pull at the server through the
 * messaging.pull system property. tearDown closes the server, clears the property and restores the
 * earlier WorkManager, so no test sees another's state. Each test reads what the opened
 * GCMAlertActivity shows through Screens.texts.
 */
package com.ixvevex.messaging.nll.worker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.ixvevex.screenrecorder.Screens;
import com.ixvevex.screenrecorder.activity.GCMAlertActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.List;

import server.MessagingServer;
import unnamed.MessageHandler;
import unnamed.MessagingConnector;

@RunWith(RobolectricTestRunner.class)
public class PulledMessagesTest {
    /**
     * The held reply: its title, body and url are the first three texts the alert shows, ahead of
     * its OK button.
     */
    private static final String NEWS = "{\"title\":\"Hello\",\"body\":\"New effects\",\"url\":\"https://example.org\",\"id\":7,\"permanent\":false}";
    private Application app;
    private MessagingServer server;
    /**
     * The WorkManagerImpl in place before setUp, kept so tearDown can put it back; otherwise this
     * test's delegate would stay installed for later tests.
     */
    private WorkManagerImpl earlier;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A validated network, which WorkManager's CONNECTED constraint asks for.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // Registered against the active network, which is the one a connectivity check looks at.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), validated);
        // WorkManager on this test's application, running its work on the calling thread.
        earlier = WorkManagerImpl.getInstance();
        // Runnable::run for both executors runs each task on the thread that hands it over, so
        // there are no worker threads to wait for.
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(Runnable::run), true));
        server = new MessagingServer();
        // Set before any work is enqueued, and cleared in tearDown so no later test pulls from a
        // closed server.
        System.setProperty("messaging.pull", server.url());
    }

    @After
    public void tearDown() {
        server.close();
        System.clearProperty("messaging.pull");
        WorkManagerImpl.setDelegate(earlier);
    }

    /** The saved message as a later start shows it: the GCMAlertActivity it opens, or null. */
    private GCMAlertActivity showSavedMessage() {
        MessagingConnector.showSavedMessage(app, new MessageHandler());
        // getNextStartedActivity also removes the intent from the queue, so a second call sees
        // only later starts; null means nothing was started.
        Intent started = shadowOf(app).getNextStartedActivity();
        // setup drives the activity through create, start and resume so its views exist before
        // their texts are read.
        return started == null ? null : Robolectric.buildActivity(GCMAlertActivity.class, started).setup().get();
    }

    private List<String> texts(GCMAlertActivity activity) {
        List<String> texts = new ArrayList<>();
        Screens.texts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    @Test
    public void periodicPullFetchesAndSavesThenTheMessageShowsOnce() throws Exception {
        server.hold(app.getPackageName(), NEWS);
        // Enqueued twice on purpose: the single entry under "periodic-pull-message" asserted below
        // shows the second call does not add more work.
        MessagingConnector.enqueuePeriodicPull(app);
        MessagingConnector.enqueuePeriodicPull(app);
        // With the inline executors, idling the main looper is enough for the work to fetch and
        // save the message.
        shadowOf(Looper.getMainLooper()).idle();
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("periodic-pull-message").get();
        assertEquals(1, work.size());

        GCMAlertActivity shown = showSavedMessage();
        assertEquals(List.of("Hello", "New effects", "https://example.org", "OK"), texts(shown));
        // Null on the second call shows the saved message is shown once and then no longer
        // offered.
        assertNull(showSavedMessage());
    }

    private void pull() {
        // A one-time PullWorker, so a single pull runs without the periodic schedule.
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(PullWorker.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void replyThatDoesNotParseKeepsTheSavedMessage() throws Exception {
        server.hold(app.getPackageName(), NEWS);
        pull();
        // A reply with only a title; after this pull the first message must still be the one
        // shown.
        server.hold(app.getPackageName(), "{\"title\":\"Broken\"}");
        pull();
        assertTrue(texts(showSavedMessage()).contains("New effects"));
    }
}
