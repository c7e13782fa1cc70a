/*
 * Supplies what a device would give a recording test under Robolectric. setUp clears the
 * preferences singleton and the projectionStopped flag, grants storage permission and registers
 * the free space. mainScreen installs a WorkManager that runs work on the calling thread and
 * returns a CaptureService that bindService will reach. consent builds the result Intent whose
 * binder answers as a media projection. Tests call setUp, then mainScreen or service, before
 * building an activity, and call finishBackgroundWork at the end so the service's executors are
 * idle before the next test.
 */
package com.ixvevex.screenrecorder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.Bundle;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.constraints.trackers.Trackers;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.ixvevex.screenrecorder.service.CaptureService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import unnamed.AppPreferences;
import unnamed.StorageHelper;

/**
 * What a device gives a recording and Robolectric lacks: the system's screen-capture consent (a
 * projection token), the bound CaptureService, the free space on the storage, and the permissions.
 */
public class RecordingHost {
    /** Whether the projection was stopped on the system side. */
    static boolean projectionStopped;

    /**
     * Call this before any activity or service is built. Clearing AppPreferences.instance drops a
     * singleton still tied to an earlier test's Application, and projectionStopped is static, so
     * it has to be cleared for each test.
     */
    static Application setUp(long freeBytes) {
        Application app = RuntimeEnvironment.getApplication();
        AppPreferences.instance = null;
        projectionStopped = false;
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        freeSpace(freeBytes);
        return app;
    }

    static void freeSpace(long bytes) {
        // Bytes become whole blocks, rounded down. The volume is registered with 1000 more blocks
        // in total than are free, so it is never reported as full, and the free and available
        // counts are equal.
        int blocks = (int) (bytes / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(StorageHelper.getStorageRoot(), blocks + 1000, blocks, blocks);
    }

    /** The result data the system's consent dialog returns: it carries the projection token. */
    static Intent consent() {
        // The Binder is what travels in the Intent. Attaching the proxy as its local interface
        // below means that code in the same process which turns the binder back into an
        // IMediaProjection gets the proxy itself.
        Binder token = new Binder();
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                    // Answers by method name: video projection is allowed and the projection
                    // reports itself valid, audio and secure video are refused, the virtual
                    // display flags come back unchanged, the task id is -1, and stop only records
                    // itself in projectionStopped. Every other call returns null.
                    switch (method.getName()) {
                        case "asBinder": return token;
                        case "stop": projectionStopped = true; return null;
                        case "canProjectVideo": case "isValid": return true;
                        case "canProjectAudio": case "canProjectSecureVideo": return false;
                        case "applyVirtualDisplayFlags": return args[0];
                        case "getTaskId": return -1;
                        default: return null;
                    }
                });
        token.attachInterface(projection, IMediaProjection.class.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return new Intent().putExtras(extras);
    }

    /** The service, created as the system does, answering bindService with its binder. */
    static CaptureService service(Application app) {
        // setupService creates the service and runs its onCreate. Its onBind result is then
        // registered, so a bindService for this component receives that binder.
        CaptureService service = Robolectric.setupService(CaptureService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CaptureService.class), service.onBind(null));
        return service;
    }

    /**
     * What the main screen has on a device: WorkManager, which its startup provider starts there (here one
     * that runs work on the calling thread, as the pull test's), and CaptureService to bind.
     */
    public static CaptureService mainScreen(Application app) {
        // Both executors run each task on the calling thread, so enqueued work finishes before
        // enqueue returns.
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        // setDelegate makes this the instance that WorkManager.getInstance returns, in place of
        // what the startup provider sets up on a device.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(Runnable::run), true));
        // Its constraint trackers stay with it: a later test's WorkManager watches that test's network.
        Trackers.setInstance(null);
        return service(app);
    }

    /** Waits for the service's thumbnail and media-scan work, so none of it runs on into the next test. */
    static void finishBackgroundWork(CaptureService service) throws InterruptedException {
        // Queues a latch countdown behind the pending tasks of each executor and waits for it, at
        // most 10 seconds per executor.
        for (Executor executor : new Executor[]{service.executor.ioExecutor(), service.executor.backgroundExecutor()}) {
            CountDownLatch done = new CountDownLatch(1);
            executor.execute(done::countDown);
            done.await(10, TimeUnit.SECONDS);
        }
    }

    static Intent action(String action) {
        // The action is the widget's class name followed by the given suffix, such as
        // UPDATE_STOPPED, and the Intent is addressed to CaptureService.
        return new Intent(RuntimeEnvironment.getApplication(), CaptureService.class).setAction("com.ixvevex.screenrecorder.widget.RecordWidget." + action);
    }
}
