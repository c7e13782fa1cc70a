/*
 * Runs screen recording as a bound Android service. startRecording launches a recording binary
 * through a root shell into a new file and, when the RECORD_AUDIO setting is on, records audio
 * alongside it into a temporary directory. stopRecording asks the binary to stop, and its result
 * listener either goes straight to READY or switches to MIXING, waits five seconds and runs ffmpeg
 * on a background thread to join both files into the recording directory. One RecordingState
 * field, read by all methods, decides which steps run. The bound activity learns of file names,
 * stops and list reloads through the Handler it passes to setHandler, which must be called before
 * startRecording.
 */
package com.ixvevex.screenrecorder.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.AppHelper;
import com.ixvevex.screenrecorder.AppSettings;
import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.audio.AudioRecorder;
import com.ixvevex.screenrecorder.helper.Notifications;
import com.ixvevex.screenrecorder.video.VideoRecorder;
import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.execution.Command;

import eu.chainfire.libsuperuser.Shell;

import java.io.File;
import java.util.List;

public class ScreenRecorderService extends Service {
    /**
     * Values of Message.what sent to the activity's Handler: 1 carries the new file name in obj, 2
     * and 3 report a stop with or without success, and 4 asks for the recordings list to be
     * reloaded.
     */
    public static final int MSG_NEW_RECORDING_FILE_NAME = 1, MSG_RECORDING_STOPPED = 2, MSG_RECORDING_STOPPED_DUE_TO_FAILURE = 3, MSG_RELOAD_LIST = 4;


    /**
     * Intent action that onStartCommand checks for; any other non-null action stops the recording
     * as well.
     */
    public static String NOTIFICATION_STOP_RECORDING = "NOTIFICATION_STOP_RECORDING";

    private String tag = getClass().getName();
    /**
     * Elapsed milliseconds, captured by stopRecording while the state is still RECORDING and reset
     * to 0 at each start.
     */
    private long mFinalRecordingTime = 0;
    /**
     * Set only by showNotification and cleared by cancelNotification; the mixing and audio-failure
     * notifications do not change it.
     */
    private boolean mNotificationIsShowing = false;//if notification is showing
    private final IBinder mBinder = new ScreenRecorderBinder();
    /**
     * Starts as null rather than READY, so isRecording and isMixing both return false before the
     * first recording.
     */
    private RecordingState mState;//recording state
    /**
     * Supplied by the bound activity through setHandler; every send method uses it without a null
     * check, so it must be set before a recording starts.
     */
    private Handler mActivityMessagingHandler;
    private long mTimeAtStart;
    private Context mContext;
    private String binaryName;
    private String mRecordingFileName;
    private VideoRecorder mRecorderController;
    private AudioRecorder mAudioRecorder;
    /**
     * recordAudioToo holds the RECORD_AUDIO setting read at start, while isRecordingAudio is true
     * only if the audio recorder really started; the stop listener uses the pair to choose between
     * mixing and a plain move.
     */
    private boolean recordAudioToo = false;
    private boolean isRecordingAudio = false;
    /**
     * The video goes to the temp directory when audio is recorded and otherwise straight to the
     * recording directory; the audio path is derived from the video path.
     */
    private File mOutputVideoFile;
    private File mOutputAudioFile;


    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // This name fixes, for the service's lifetime, which command form recordScreen uses and
        // which binary stopVideoRecording targets.
        binaryName = AppHelper.getBinaryName();
        mRecorderController = new VideoRecorder(binaryName);

        //listen for screen off event
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered here and unregistered in onDestroy; the pairing matters because unregistering
        // a receiver that was never registered throws.
        registerReceiver(ScreenStateReceiver, filter);
        AppHelper.Log(tag, "Recorder service created");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or one without an action is ignored; any action leads to
        // stopRecording(true, false), which does nothing unless the state is RECORDING.
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                if (action.equals(NOTIFICATION_STOP_RECORDING)) {//we should stop recording
                    AppHelper.Log(tag, "Received stop recording request from Notification. Stopping recording");
                    stopRecording(true, false);
                } else {
                    AppHelper.Log(tag, "Received unknown request. Stopping recording");
                    stopRecording(true, false);
                }
            }
        }
        // With START_NOT_STICKY the system does not recreate the service after its process is
        // killed.
        return START_NOT_STICKY;
    }

    public boolean isRecording() {//return  true if recording is in progress
        return mState == RecordingState.RECORDING;
    }

    public boolean isMixing() {//return  true if mixing is in progress
        return mState == RecordingState.MIXING;
    }

    public void startRecording() {
        AppHelper.Log(tag, "startRecording called");
        // Repeated calls while recording are ignored. The state is set to RECORDING before
        // recordScreen so that, if recordScreen fails and calls stopRecording, the stop path still
        // runs its cleanup.
        if (mState != RecordingState.RECORDING) {
            mAudioRecorder = new AudioRecorder();
            mState = RecordingState.RECORDING;
            mFinalRecordingTime = 0L;
            // Start time for recordingTime; for example, a start at 10000 ms read at 70000 ms
            // gives 60000 ms.
            mTimeAtStart = System.currentTimeMillis();
            startService(new Intent(mContext, RecordingOverLayService.class));
            AppHelper.showTouches(mContext, true);

            // Read once per recording, so changing the setting during a recording takes effect
            // only at the next start.
            recordAudioToo = App.getAppSettings().getSettingBoolean("RECORD_AUDIO", false);

            recordScreen();

        }
    }

    /**
     * Picks the output directory, tells the UI the file name, launches the recording binary and,
     * if asked, the audio recorder. Failures go through stopRecording(false, false), so the
     * overlay and touches are undone and the UI gets MSG_RECORDING_STOPPED_DUE_TO_FAILURE.
     */
    private void recordScreen() {
        File recordingDirectory;
        if (recordAudioToo) {
            recordingDirectory = AppHelper.getTempRecordingDirectory();
        } else {
            recordingDirectory = AppHelper.getRecordingDirectory();
        }

        // An unwritable directory aborts before any file name is sent to the UI.
        if (recordingDirectory.canWrite()) {
            mOutputVideoFile = AppHelper.getNewRecordingFile(recordingDirectory.getAbsolutePath());
            mRecordingFileName = mOutputVideoFile.getName();
            // Sent before the binary starts, so the UI learns the name even if launching then
            // fails.
            sendRecordingFileNameToUi(mRecordingFileName);
            mOutputAudioFile = AppHelper.getAudioFile(mOutputVideoFile.getAbsolutePath());
            mState = RecordingState.RECORDING;

            String videoBitrate = App.getAppSettings().getSettingString("VIDEO_BITRATE", "4000000");
            try {


                String duration = "1800";
                // Only the ffmpeg binary gets the ffmpeg command form; any other binary name goes
                // through recordScreenWithScreenRecorder with the duration string. Both pass the
                // same start listener.
                if (binaryName.equals(AppSettings.FFMPEG_BINARY_NAME_IN_ASSETS)) {
                    mRecorderController.recordScreenWithFFMpeg(0, videoBitrate, "24", mOutputVideoFile.getAbsolutePath(), startRecordingCommandResultListener);
                } else {

                    mRecorderController.recordScreenWithScreenRecorder(duration, videoBitrate, mOutputVideoFile.getAbsolutePath(), startRecordingCommandResultListener);
                }

                // Audio starts only after the video command has been issued; if it fails to start,
                // video recording goes on and a foreground notification tells the user.
                if (recordAudioToo) {
                    AppHelper.Log(tag, "Recording audio too");
                    isRecordingAudio = mAudioRecorder.startAudioRecording(mOutputAudioFile.getAbsolutePath());
                    if (!isRecordingAudio) {
                        showUnableToRecordAudioNotification();
                    }
                }
            } catch (Exception e) {
                // getMessage may return null, so a placeholder keeps the log line readable.
                String em = e.getMessage() == null ? "null" : e.getMessage();

                AppHelper.Log(tag, "Error message was " + em);
                stopRecording(false, false);
                e.printStackTrace();
                Toast.makeText(App.getContext(), R.string.recording_error, Toast.LENGTH_LONG).show();
            }
        } else {
            AppHelper.Log(tag, "Cannot write to recording path. It is not present. Tell user");
            stopRecording(false, false);
            Toast.makeText(App.getContext(), String.format(getString(R.string.unableto_write_storage), recordingDirectory), Toast.LENGTH_LONG).show();


        }
    }

    /**
     * Runs when the recording binary's command finishes. On a non-zero exit it repeats
     * stopRecording's UI cleanup itself; on exit 0 it changes nothing and leaves the state to the
     * stop listener.
     */
    Shell.OnCommandResultListener startRecordingCommandResultListener = new Shell.OnCommandResultListener() {

        public void onCommandResult(int commandCode, int exitCode, List<String> output) {
            AppHelper.Log(tag, "mScreenRecordingStartCommandListener Command " + commandCode);
            AppHelper.Log(tag, "mScreenRecordingStartCommandListener Exit code " + exitCode);
            for (final String line : output) {
                AppHelper.Log(tag, line);
            }
            if (exitCode != 0) {
                Toast.makeText(mContext, R.string.erorr_recording, Toast.LENGTH_LONG).show();

                AppHelper.showTouches(mContext, false);
                stopService(new Intent(mContext, RecordingOverLayService.class));
                // This send also cancels the foreground notification.
                sendRecordingStoppedMessageNameToUi(false);
                // No stop follows a binary that failed, so the service is made ready again here. A
                // state that a stop under way has already moved on from RECORDING is kept.
                if (mState == RecordingState.RECORDING) {
                    mState = RecordingState.READY;
                }
            } else {
                AppHelper.Log(tag, "Recording binary exited successfully");
            }

        }
    };


    /**
     * Acts only while RECORDING and does not change the state itself; mState stays RECORDING until
     * stopRecordingCommandResultListener moves it to MIXING or READY. fromUI true means the
     * activity already knows, so no stopped message is sent and the notification is not cancelled
     * here.
     */
    public void stopRecording(boolean isSuccess, boolean fromUI) {
        AppHelper.Log(tag, "stopRecording called with isSuccess " + isSuccess + " and fromUI " + fromUI);
        if (mState == RecordingState.RECORDING) {
            AppHelper.Log(tag, "mState was RECORDING. Stopping recording...");

            // Must be read here, while the state is still RECORDING, because recordingTime returns
            // 0 in any other state.
            mFinalRecordingTime = recordingTime();
            stopService(new Intent(mContext, RecordingOverLayService.class));
            AppHelper.showTouches(mContext, false);

            if (!fromUI) {
                AppHelper.Log(tag, "Recording stopped in service send stopped message to GUI");
                sendRecordingStoppedMessageNameToUi(isSuccess);
            }


            // Stopped only if it really started; isRecordingAudio stays true here so the stop
            // listener can still see that there is audio to mix.
            if (isRecordingAudio) {
                mAudioRecorder.stopAudioRecording();
            }

            mRecorderController.stopVideoRecording(binaryName, stopRecordingCommandResultListener);


        } else {
            AppHelper.Log(tag, "mState was " + mState);
        }
    }

    /**
     * Runs once the stop command finishes. The exit code is only logged, so the next step depends
     * only on whether audio was recorded.
     */
    Shell.OnCommandResultListener stopRecordingCommandResultListener = new Shell.OnCommandResultListener() {

        public void onCommandResult(int commandCode, int exitCode, List<String> output) {
            AppHelper.Log(tag, "mScreenRecordingStopCommandListener Command " + commandCode);
            AppHelper.Log(tag, "mScreenRecordingStopCommandListener Exit code " + exitCode);
            for (final String line : output) {
                AppHelper.Log(tag, line);
            }

            if (exitCode != 0) {
                AppHelper.Log(tag, "Unable to stop recording!!!");
            } else {
                AppHelper.Log(tag, "Recording stopped");
            }


            if (isRecordingAudio) {
                // Reset here because startRecording does not reset it, and a stale true would make
                // a later video-only recording try to mix.
                isRecordingAudio = false;
                //recordAudioToo==true
                mState = RecordingState.MIXING;
                showMixingAudioNotification();
                // give the recorders time to finish writing before mixing
                new CountDownTimer(5000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        // millisUntilFinished is divided as a long, which drops the remainder:
                        // 3999 ms logs 3 seconds.
                        AppHelper.Log(tag, "Mixing starting in : " + millisUntilFinished / 1000 +" seconds");
                    }

                    public void onFinish() {
                        // ffmpeg runs for as long as the mix takes, so it is kept off the main
                        // thread.
                        new Thread(new Runnable() {
                            public void run() {
                                mixSound();
                            }
                        }).start();
                    }
                }.start();
            } else {
                // recordAudioToo==false, or the audio recorder failed to start: then there is
                // nothing to mix and the video is moved from the temp directory as it is.
                if (recordAudioToo) {
                    // The target is the same path that mixSound would write, so an unmixed
                    // recording ends up in the recording directory under the mixed-output name.
                    mOutputVideoFile.renameTo(AppHelper.getRecordingFileNameForAudiMixOut(AppHelper.getRecordingDirectory().getAbsolutePath(), mOutputVideoFile.getName()));
                }
                sentReloadListMessage();
                mState = RecordingState.READY;
            }
        }
    };
    /**
     * Only SCREEN_OFF reaches it because of the filter in onCreate; the local constant holds the
     * same string as Intent.ACTION_SCREEN_OFF.
     */
    BroadcastReceiver ScreenStateReceiver = new BroadcastReceiver() {

        private static final String SCREEN_OFF = "android.intent.action.SCREEN_OFF";

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(SCREEN_OFF)) {
                // STOP_ON_SLEEP defaults to true, so a recording stops when the screen turns off
                // unless the user disabled it, and the UI is told the stop succeeded.
                boolean stopOnSleep = App.getAppSettings().getSettingBoolean("STOP_ON_SLEEP", true);
                if (isRecording() && stopOnSleep) {//stop recording on devive sleep
                    stopRecording(true, false);
                }
            }
        }
    };

    /*******************************
     * AUDIO MIXING
     **********************************/

    public void mixSound() {
        // Runs on the thread started by the stop listener and blocks that thread until ffmpeg
        // finishes. The output path is the recording directory plus a name derived from the temp
        // video's name.
        File tmpVideo = new File(mOutputVideoFile.getAbsolutePath());
        File videoOutFile = AppHelper.getRecordingFileNameForAudiMixOut(AppHelper.getRecordingDirectory().getAbsolutePath(), tmpVideo.getName());


        try {

            final String s1 = AppSettings.FFMPEG_BINARY_NAME_IN_ASSETS;


            // Builds the ffmpeg binary path followed by -loglevel fatal -y -i video -i audio -c
            // copy -shortest output: -y overwrites an existing output, -c copy joins the streams
            // without re-encoding, and -shortest ends the output with the shorter input.
            StringBuilder cmd = new StringBuilder();
            cmd.append("/system/bin/" + s1);
            cmd.append(' ');

            cmd.append("-loglevel");
            cmd.append(' ');
            cmd.append("fatal");
            cmd.append(' ');

            cmd.append("-y");
            cmd.append(' ');
            // Input file
            cmd.append("-i");
            cmd.append(' ');
            cmd.append(mOutputVideoFile.getAbsolutePath());
            cmd.append(' ');

            cmd.append("-i");
            cmd.append(' ');
            cmd.append(mOutputAudioFile.getAbsolutePath());
            cmd.append(' ');

            cmd.append("-c copy -shortest");


            cmd.append(' ');
            cmd.append(videoOutFile.getAbsolutePath());
            final Command command = new Command(0, cmd.toString()) {

                @Override
                public void output(int id, String line) {
                    AppHelper.Log(tag, "mixSound() output" + line);

                }
            };

            // getShell(true) requests a root shell, and waitForFinish holds this thread until the
            // command ends, so the exit code read next is final.
            RootTools.getShell(true).add(command).waitForFinish();
            // A failed mix keeps the temp inputs and is reported like an exception below.
            if (command.exitCode() != 0) {
                throw new Exception("FFmpeg mixSound command failed");
            }


            //Remove temp audio file
            AppHelper.Log(tag, "Deleting tmp audio " + mOutputAudioFile.getAbsolutePath());
            File audio = new File(mOutputAudioFile.getAbsolutePath());
            audio.delete();
            //Remove temp video file
            AppHelper.Log(tag, "Deleting tmp video " + mOutputVideoFile.getAbsolutePath());

            File video = new File(mOutputVideoFile.getAbsolutePath());
            video.delete();
            AppHelper.Log(tag, "FFmpeg mixSound command finished");
        } catch (Exception e) {
            e.printStackTrace();
            // This runs on the mixing thread, so the toast is shown from the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(mContext, R.string.audio_rec_err, Toast.LENGTH_LONG).show();
                }
            });
        }


        // Reached after success and failure alike: the mixing notification goes away, the service
        // returns to READY and the activity reloads its list.
        cancelNotification();
        mState = RecordingState.READY;
        sentReloadListMessage();
    }

    /**
     * Sends MSG_RELOAD_LIST; calling this from the mixing thread works because Handler delivers
     * the message on its own looper.
     */
    private void sentReloadListMessage() {
        Message msg = new Message();
        msg.what = MSG_RELOAD_LIST;
        mActivityMessagingHandler.sendMessage(msg);
    }

    /**
     * Other mixing path, using VideoRecorder.combineAudioAndVideo and a libsuperuser listener
     * instead of a blocking RootTools command. Unlike mixSound it shows its own mixing
     * notification and sends no reload message when it finishes.
     */
    private void mixSoundLibSuperUser() {
        showMixingAudioNotification();
        final VideoRecorder mixRecorderController = new VideoRecorder(AppSettings.FFMPEG_BINARY_NAME_IN_ASSETS);

        final Shell.OnCommandResultListener mMixingCommandResultListener = new Shell.OnCommandResultListener() {

            public void onCommandResult(int commandCode, int exitCode, List<String> output) {
                AppHelper.Log(tag, "mMixingCommandResultListener Command " + commandCode);
                AppHelper.Log(tag, "mMixingCommandResultListener Exit code " + exitCode);
                for (final String line : output) {
                    AppHelper.Log(tag, line);
                }

                // The temp inputs are deleted only on exit code 0; otherwise they stay on disk and
                // the user sees the audio error toast.
                if (exitCode == 0) {
                    //Remove temp audio file
                    AppHelper.Log(tag, "Deleting tmp audio " + mOutputAudioFile.getAbsolutePath());
                    File audio = new File(mOutputAudioFile.getAbsolutePath());
                    audio.delete();

                    //Remove temp video file
                    AppHelper.Log(tag, "Deleting tmp video " + mOutputVideoFile.getAbsolutePath());
                    File video = new File(mOutputVideoFile.getAbsolutePath());
                    video.delete();
                } else {
                    Toast.makeText(mContext, R.string.audio_rec_err, Toast.LENGTH_LONG).show();

                }

                cancelNotification();
                mState = RecordingState.READY;
            }
        };


        File tmpVideo = new File(mOutputVideoFile.getAbsolutePath());
        File videoOutFile = AppHelper.getRecordingFileNameForAudiMixOut(AppHelper.getRecordingDirectory().getAbsolutePath(), tmpVideo.getName());
        try {
            AppHelper.Log(tag, "Mixing started for video : " + mOutputVideoFile.getAbsolutePath() + " with audio : " + mOutputAudioFile.getAbsolutePath());
            // The listener above, not this call, finishes the job by clearing the notification and
            // setting READY.
            mixRecorderController.combineAudioAndVideo(mOutputVideoFile.getAbsolutePath(), mOutputAudioFile.getAbsolutePath(), videoOutFile.getAbsolutePath(), mMixingCommandResultListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showMixingAudioNotification() {
        AppHelper.Log(tag, "showMixingAudioNotification called");
        final Notification notification = Notifications.mixingAudioNotification(mContext);
        // A fixed id, so repeated calls update one notification while the service stays in the
        // foreground for mixing.
        startForeground(45353454, notification);
    }

    @Override
    public void onDestroy() {
        // Only RECORDING triggers a stop here; a mix that is running is not waited for.
        if (mState == RecordingState.RECORDING) {
            stopRecording(true, false);
        }
        cancelNotification();


        unregisterReceiver(ScreenStateReceiver);
        AppHelper.Log(tag, "Destroyed");
        super.onDestroy();
    }

    /**
     * Check if notification showing
     *
     * @return true if notification showing
     */
    public boolean isNotificationShowing() {
        return mNotificationIsShowing;
    }

    /**
     * Show notification
     */
    public void showNotification(Intent intent, CharSequence contentText, int icon) {
        final Notification notification = Notifications.createNotification(mContext, icon, getString(R.string.app_name), contentText, intent, 2);
        // The id is the text's hashCode, so showing the same text again updates the same
        // notification.
        startForeground(contentText.hashCode(), notification);
        mNotificationIsShowing = true;
        AppHelper.Log(tag, "showNotification called");

    }

    private void showUnableToRecordAudioNotification() {
        Notification notification = Notifications.unableToRecordAudioNotification(mContext);
        // A fixed id of its own, separate from the mixing notification.
        startForeground(94874387, notification);
    }


    /**
     * Cancel notification
     */
    public void cancelNotification() {
        // stopForeground(true) removes whichever foreground notification was posted last,
        // including the mixing and audio-failure ones.
        stopForeground(true);
        mNotificationIsShowing = false;
        AppHelper.Log(tag, "Cancel notification called");
    }

    /*
     * Get elapsed recording time
     */
    public long recordingTime() {
        // Returns 0 in READY, in MIXING and before the first recording.
        return mState == RecordingState.RECORDING ? System.currentTimeMillis() - mTimeAtStart : 0;
    }


    /**
     * Recording states of the service
     */
    enum RecordingState {
        READY, RECORDING, MIXING
    }


    /**
     * Returns this service instance directly, so only clients in the same process can use it.
     */
    public class ScreenRecorderBinder extends Binder {
        public ScreenRecorderService getService() {
            return ScreenRecorderService.this;
        }
    }

    public void setHandler(Handler mActivityMessagingHandler) {
        this.mActivityMessagingHandler = mActivityMessagingHandler;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppHelper.Log(tag, "Activity unbind from service");
        // Returning false means onRebind is not called on the next bind. Any state but RECORDING,
        // MIXING included, lets the service stop itself once the activity unbinds.
        if (mState != RecordingState.RECORDING) {
            AppHelper.Log(tag, "Service wasn't recording. Call self stop");
            stopSelf();
        } else {
            AppHelper.Log(tag, "Service is recording. Do not stop");
        }
        return false;
    }

    /**
     * @param fileName is sent to ui when recording is started first time
     */
    private void sendRecordingFileNameToUi(String fileName) {
        Message msg = new Message();
        msg.what = MSG_NEW_RECORDING_FILE_NAME;
        msg.obj = fileName;
        mActivityMessagingHandler.sendMessage(msg);
        AppHelper.Log(tag, "Sending filename " + fileName + " to UI");
    }


    private void sendRecordingStoppedMessageNameToUi(boolean success) {
        AppHelper.Log(tag, "Sending recording stopped message as " + success);
        Message msg = new Message();
        // true gives MSG_RECORDING_STOPPED and false gives MSG_RECORDING_STOPPED_DUE_TO_FAILURE;
        // the notification is cancelled in both cases.
        msg.what = success ? MSG_RECORDING_STOPPED : MSG_RECORDING_STOPPED_DUE_TO_FAILURE;
        mActivityMessagingHandler.sendMessage(msg);
        cancelNotification();
    }

    /**
     * Returns only the file name, not the path, from the last recordScreen, or null before any
     * recording has started.
     */
    public String getRecordingFileName() {
        return mRecordingFileName;

    }
}
