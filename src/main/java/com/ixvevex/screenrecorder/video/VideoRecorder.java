/*
 * Builds command lines for a binary under /system/bin and runs each one in a new root shell,
 * reporting the outcome asynchronously to the caller's listener. One method drives a recorder
 * taking --bit-rate and --time-limit, and another runs ffmpeg reading the framebuffer device. A
 * third muxes a video file with an audio file, and stopping sends SIGINT to every process found by
 * name. Every shell is opened with su, given one command under code 0, and closed once idle.
 */
package com.ixvevex.screenrecorder.video;

import com.ixvevex.screenrecorder.AppHelper;
import com.ixvevex.screenrecorder.Clip;
import com.ixvevex.screenrecorder.helper.ProcessIdFinder;

import eu.chainfire.libsuperuser.Shell;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

public class VideoRecorder {
    private final static String tag = "VideoRecorder";
    private String binaryName;


    public VideoRecorder(String _binaryName) {
        // Takes a bare name only, which is always resolved under /system/bin.
        binaryName = "/system/bin/" + _binaryName;
    }

    public void stopVideoRecording(String appname, Shell.OnCommandResultListener mCommandListener) {
        ProcessIdFinder mProcessIdFinder = new ProcessIdFinder(appname);
        ArrayList<String> pids = mProcessIdFinder.getPids();
        // With no matching process, the listener is called directly on the caller's thread with
        // exit code 0 and a message, so callers see "not running" the same way as a successful
        // stop.
        if (!pids.isEmpty()) {
            // SIGINT asks the processes to stop as on Ctrl-C rather than killing them outright,
            // and all matching pids go into one kill command.
            String cmd = "kill -SIGINT " + mProcessIdFinder.getPidsString();
            Shell.Interactive shell = new Shell.Builder().useSU().setWantSTDERR(true).setWatchdogTimeout(0).setMinimalLogging(true).open();
            shell.addCommand(cmd, 0, mCommandListener);
            shell.closeWhenIdle();
        } else {
            String r = appname + " wasn't running";
            AppHelper.Log(tag, r);
            ArrayList<String> result = new ArrayList<>();
            result.add(r);
            mCommandListener.onCommandResult(0, 0, result);

        }
    }


    public void recordScreenWithScreenRecorder(String duration, String videoBitrate, String videoFilePath, Shell.OnCommandResultListener mCommandListener) throws Exception {
        Clip mediaOut = new Clip();

        mediaOut.path = videoFilePath;


        // Produces "<binary> --bit-rate <rate> --time-limit <duration> <path>". Values are joined
        // with single spaces and not quoted, so each must be one shell word.
        StringBuilder cmd = new StringBuilder();
        cmd.append(binaryName);
        cmd.append(' ');
        cmd.append(ScreenRecorderArgument.BITRATE);
        cmd.append(' ');
        cmd.append(videoBitrate);//bitRate
        cmd.append(' ');
        cmd.append(ScreenRecorderArgument.TIMELIMIT);
        cmd.append(' ');
        cmd.append(duration);//video length
        cmd.append(' ');

        File fileOut = new File(videoFilePath);

        // Canonicalising can throw IOException, which propagates before any shell is opened.
        mediaOut.path = fileOut.getCanonicalPath();
        cmd.append(mediaOut.path);

        AppHelper.Log(tag, cmd.toString());
        // Unlike the other commands, this shell keeps full logging on.
        Shell.Interactive shell = new Shell.Builder().useSU().setWantSTDERR(true).setWatchdogTimeout(0).setMinimalLogging(false).open();
        shell.addCommand(cmd.toString(), 0, mCommandListener);
        shell.closeWhenIdle();

    }


    public void recordScreenWithFFMpeg(int videoLength, String videoFrameBitRate, String videoFrameRate, String videoFilePath, Shell.OnCommandResultListener mCommandListener) throws Exception {
        Clip mediaOut = new Clip();
        mediaOut.path = videoFilePath;

        StringBuilder cmd = new StringBuilder();
        cmd.append(binaryName);
        cmd.append(' ');


        cmd.append("-loglevel");
        cmd.append(' ');
        cmd.append("verbose");
        cmd.append(' ');

        // -y lets ffmpeg overwrite an existing output file without prompting.
        cmd.append("-y");
        cmd.append(' ');

        // A length of zero adds no -t, so ffmpeg keeps recording until it is stopped.
        if (videoLength != 0) {
            cmd.append(FFMpegArgument.DURATION);
            cmd.append(' ');
            // Splits the seconds into HH:MM:SS. For example, 3725 gives hours "01" and leaves 125,
            // then minutes "02" and leaves 5, producing "01:02:5.000000". Locale.US keeps the
            // decimal separator a dot.
            double seconds = (double) videoLength;
            String hours = String.format(Locale.US, "%02d", (int) (seconds / 3600));
            seconds -= (Integer.parseInt(hours) * 3600);
            String minutes = String.format(Locale.US, "%02d", (int) (seconds / 60));
            seconds -= (Integer.parseInt(minutes) * 60);
            cmd.append(hours + ":" + minutes + ":" + String.format(Locale.US, "%f", seconds));
            cmd.append(' ');
        }

        // Reads the framebuffer device through ffmpeg's fbdev input format and encodes it as
        // MPEG-4 at the given bitrate and frame rate.
        cmd.append(FFMpegArgument.FORMAT);
        cmd.append(' ');
        cmd.append("fbdev");
        cmd.append(' ');

        cmd.append(FFMpegArgument.FILE_INPUT);
        cmd.append(' ');
        cmd.append("/dev/graphics/fb0");
        cmd.append(' ');


        cmd.append(FFMpegArgument.VIDEOCODEC);
        cmd.append(' ');
        cmd.append("mpeg4");
        cmd.append(' ');

        cmd.append(FFMpegArgument.BITRATE_VIDEO);
        cmd.append(' ');
        cmd.append(videoFrameBitRate);
        cmd.append(' ');

        cmd.append(FFMpegArgument.FRAMERATE);
        cmd.append(' ');
        cmd.append(videoFrameRate);
        cmd.append(' ');

        File fileOut = new File(videoFilePath);
        mediaOut.path = fileOut.getCanonicalPath();
        cmd.append(mediaOut.path);

        AppHelper.Log(tag, cmd.toString());
        Shell.Interactive shell = new Shell.Builder().useSU().setWantSTDERR(true).setWatchdogTimeout(0).setMinimalLogging(true).open();
        shell.addCommand(cmd.toString(), 0, mCommandListener);
        shell.closeWhenIdle();

    }


    public void combineAudioAndVideo(String videoFilePath, String audioFilePath, String outFilePath, Shell.OnCommandResultListener mCommandListener) throws IOException, TimeoutException {

        StringBuilder cmd = new StringBuilder();
        cmd.append(binaryName);
        cmd.append(' ');

        cmd.append("-loglevel");
        cmd.append(' ');
        // Only fatal errors are logged while muxing.
        cmd.append("fatal");
        cmd.append(' ');

        cmd.append("-y");
        cmd.append(' ');

        cmd.append(FFMpegArgument.FILE_INPUT);
        cmd.append(' ');
        cmd.append(videoFilePath);
        cmd.append(' ');
        cmd.append(FFMpegArgument.FILE_INPUT);
        cmd.append(' ');
        cmd.append(audioFilePath);
        cmd.append(' ');
        // -c copy muxes both streams without re-encoding, and -shortest ends the output at the
        // shorter input. These paths are used as given, not canonicalised.
        cmd.append("-c copy -shortest");
        cmd.append(' ');
        cmd.append(outFilePath);
        AppHelper.Log(tag, cmd.toString());
        Shell.Interactive shell = new Shell.Builder().useSU().setWantSTDERR(true).setWatchdogTimeout(0).setMinimalLogging(true).open();
        shell.addCommand(cmd.toString(), 0, mCommandListener);
        shell.closeWhenIdle();
    }


    /**
     * Flag names for the recording binary driven by recordScreenWithScreenRecorder.
     */
    public class ScreenRecorderArgument {
        public static final String BITRATE = "--bit-rate";
        public static final String ROTATE = "--rotate";
        public static final String VERBOSE = "--verbose";
        public static final String SHOWFRAMETIME = "--show-frame-time";
        public static final String TIMELIMIT = "--time-limit";

        public static final String VIDEOSIZE = "--size";

        String value;
        String key;
    }

    /**
     * ffmpeg option names. SCALE already ends in "=", so a size must follow it directly with no
     * space.
     */
    public class FFMpegArgument {
        public static final String VERBOSITY = "-v";
        public static final String DURATION = "-t";
        public static final String FILE_INPUT = "-i";

        //Video out
        public static final String FORMAT = "-f";
        public static final String STARTTIME = "-ss";
        public static final String VIDEOCODEC = "-vcodec";

        public static final String SIZE = "-s";
        public static final String BITRATE_VIDEO = "-b:v";
        public static final String VIDEOBITSTREAMFILTER = "-vbsf";

        public static final String AUDIOCODEC = "-acodec";
        public static final String CHANNELS_AUDIO = "-ac";
        public static final String FREQ_AUDIO = "-ar";

        public static final String BITRATE_AUDIO = "-b:a";
        public static final String AUDIOBITSTREAMFILTER = "-absf";

        public static final String FRAMERATE = "-r";
        public static final String SCALE = "-vf scale=";


        String value;
        String key;
    }

}
