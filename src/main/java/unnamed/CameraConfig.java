/*
 * Works out recording settings from the device's camera profiles, display metrics and stored
 * preferences: video size, video bitrate, frame rate, audio bitrate, sample rate, audio source and
 * channel count. The constructor runs the loaders in a fixed order. findCamera first fills the
 * max, default and fallback limits from a CamcorderProfile or hard-coded values, and the later
 * loaders read those limits. The bitrate, frame rate and audio loaders use them when a preference
 * holds the sentinel 0 or 1, and loadVideoResolution clamps its size through adjustResolution. All
 * results are left in public fields for the caller.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.WindowManager;

import java.util.Locale;

public class CameraConfig {
    public String TAG = "CameraConfig";

    public Context context;

    /**
     * Upper limits from the QUALITY_HIGH profile, or hard-coded values when no camera is usable;
     * adjustResolution reads the frame size, loadVideoBitrate the bitrate and loadFrameRate the
     * rate.
     */
    public int maxVideoFrameWidth;
    public int maxVideoFrameHeight;
    public int maxVideoBitrate;
    public int maxVideoFrameRate;

    /**
     * Values used for the audio sentinel 0 and the video sentinel 1: the audio pair comes from
     * QUALITY_HIGH, the video pair from QUALITY_LOW.
     */
    public int defaultAudioBitrate;
    public int defaultAudioSamplingRate;
    public int defaultVideoBitrate;
    public int defaultFrameRate;

    /**
     * Audio values from QUALITY_LOW, used when the audio bitrate preference is 1.
     */
    public int fallbackAudioBitrate;
    public int fallbackAudioSamplingRate;

    /**
     * Final settings; screenWidth and screenHeight are set by loadVideoResolution and may be
     * overwritten by adjustResolution.
     */
    public int videoBitrate;
    public int audioBitrate;
    public int audioSamplingRate;
    public int screenWidth;
    public int screenHeight;
    public int screenDpi;

    public int audioSource;
    public int audioChannels;
    public int frameRate;

    public CameraConfig(Context context) {
        this.context = context;

        // findCamera must run first: each loader after it reads the limits it sets, which would
        // otherwise still be 0, so a frame rate preference of 0 would yield 0.
        findCamera();
        loadVideoResolution();
        loadVideoBitrate();
        loadFrameRate();
        loadAudioConfig();
    }

    public final void loadAudioConfig() {
        // The sample rate is reset to 44100 and changed only by the sentinel branches, so a normal
        // bitrate preference keeps 44100.
        audioSamplingRate = 44100;
        // The preference is stored as a string and parsed, so a non-numeric value throws
        // NumberFormatException out of the constructor.
        audioBitrate = Integer.parseInt(AppPreferences.getInstance().getString(AppPreferences.PrefKey.AUDIO_BITRATE, "128000"));

        DeviceHelper.log(TAG, "audioBitrate: " + audioBitrate);
        DeviceHelper.log(TAG, "audioSamplingRate: " + audioSamplingRate);

        // 0 selects the high quality profile, 1 the low quality one
        if (audioBitrate == 0) {
            audioBitrate = defaultAudioBitrate;
            audioSamplingRate = defaultAudioSamplingRate;
        }
        if (audioBitrate == 1) {
            audioBitrate = fallbackAudioBitrate;
            audioSamplingRate = fallbackAudioSamplingRate;
        }


        String mic = AppPreferences.getInstance().getString(AppPreferences.PrefKey.DEFAULT_MIC, "MIC");
        // Always called with enabled true, so Motorola devices get CAMCORDER whatever the
        // preference.
        audioSource = resolveAudioSource(true, mic);
        // Channel count follows the preference string, not the returned source: on a Motorola
        // device with MIC chosen the source is CAMCORDER but channels stay 1.
        audioChannels = mic.equals("MIC") ? 1 : 2;

        DeviceHelper.log(TAG, "New audioBitrate: " + audioBitrate);
        DeviceHelper.log(TAG, "New audioSamplingRate: " + audioSamplingRate);
        DeviceHelper.log(TAG, "New audioSource: " + audioSource);
        DeviceHelper.log(TAG, "New audioChannels: " + audioChannels + (audioChannels == 1 ? " Because audioSource is MIC" : " Because audioSource is CAMERA MIC"));

    }


    public final void findCamera() {
        CameraManager cams = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // Both ids start at -1 for not found; the loop stops at the first back camera, and
            // each front camera seen before it overwrites frontCamId.
            Integer backCamId = -1, frontCamId = -1;
            String[] ids = cams.getCameraIdList();
            for (String id : ids) {
                CameraCharacteristics cc = cams.getCameraCharacteristics(id);
                int facing = cc.get(CameraCharacteristics.LENS_FACING);
                // Facings other than front and back, such as external, match no case and leave
                // both ids unchanged.
                switch (facing) {
                    case CameraCharacteristics.LENS_FACING_FRONT:
                        DeviceHelper.log(TAG,"Found front facing camera, id: "+id);
                        // Camera ids are strings; they are parsed because CamcorderProfile.get
                        // takes an int id.
                        frontCamId = Integer.valueOf(id);
                        break;
                    case CameraCharacteristics.LENS_FACING_BACK:
                        DeviceHelper.log(TAG,"Found back facing camera, id: "+id+" stop searching");
                        backCamId = Integer.valueOf(id);break;
                }

                if(backCamId>-1) {
                    break;
                }
            }

            // Example: ids 0 (back) and 1 (front) give loadCamcorderProfile(0), a lone front
            // camera at id 1 gives loadCamcorderProfile(1), and no ids give the defaults through
            // -1.
            if(backCamId > -1){
                DeviceHelper.log(TAG,"There is back camera. Using its profile");
                loadCamcorderProfile(backCamId);
            }else if(frontCamId > -1) {
                DeviceHelper.log(TAG,"There is NO  back camera but FRONT. Using its profile");
                loadCamcorderProfile(frontCamId);
            }else{
                DeviceHelper.log(TAG,"There is NO camrea at all! Get default");
                loadCamcorderProfile(-1);
            }

        } catch (Exception e) {
            // On any failure, including a non-numeric camera id, the loaders that run next see the
            // built-in defaults.
            DeviceHelper.log(TAG, "Cannot get camera list");
            e.printStackTrace();
            loadCamcorderProfile(-1);
        }
    }


    /* Clamps the requested resolution to the camera profile's maximum
     * when resolution change is allowed.
     * */
    public final void adjustResolution(int requestWidth, int requestHeight) {
        // AUTO defaults to true and ALLOW to false, so with neither preference stored the clamp
        // runs.
        boolean AUTO = AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.VIDEO_SIZE_AUTO, true);
        boolean ALLOW = AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.ALLOW_RESOLUTION_CHANGE, false);
        if (AUTO || ALLOW) { //If both false then do not change.
            int w = maxVideoFrameWidth;
            int h = maxVideoFrameHeight;
            boolean isPortrait = requestHeight > requestWidth;
            // The profile maximum is swapped for a portrait request so both sizes are compared in
            // the same orientation.
            if (isPortrait) {
                int t = h;
                h = w;
                w = t;
            }

            DeviceHelper.log(TAG, "User allowing resolution change. Check if MediaRecorder does supports max device resolution of " + w + "x" + h);

            // If either side exceeds the limit, both sides take the limit rather than being
            // scaled. Example: max 1920x1080 with request 1080x2400 is portrait, so the limit
            // becomes 1080x1920; 2400 > 1920 gives 1080x1920. A request that fits leaves the
            // fields as they were.
            if (w < requestWidth || h < requestHeight) {
                screenWidth = w;
                screenHeight = h;
                DeviceHelper.log(TAG, "MediaRecorder does not support actual resolution! New resolution is " + w + "x" + h);
            }
        } else {
            DeviceHelper.log(TAG, "User DOES NOT allow resolution change. Resolution is " + requestWidth + "x" + requestHeight);
        }
    }

    public final int resolveAudioSource(boolean enabled, String mic) {
        // CAMCORDER is the result for every mic value other than "MIC".
        int source = MediaRecorder.AudioSource.CAMCORDER;

        if (enabled) {
            // Locale.US keeps the uppercase mapping independent of the device locale; a
            // manufacturer containing MOTOROLA or a model containing MOTO returns CAMCORDER before
            // the mic value is checked.
            if (Build.MANUFACTURER.toUpperCase(Locale.US).contains("MOTOROLA") || Build.MODEL.toUpperCase(Locale.US).contains("MOTO")) {
                DeviceHelper.log(TAG, "Stereo and Motorola AudioSource is CAMCORDER");
                return MediaRecorder.AudioSource.CAMCORDER;
            }
        }

        DeviceHelper.log(TAG, "AudioSource is " + (mic.equals("MIC") ? "MIC" : "CAMCORDER"));
        return mic.equals("MIC") ? MediaRecorder.AudioSource.MIC : source;
    }


    public final void loadCamcorderProfile(int cameraId) {

        // A non-negative id reads two profiles: QUALITY_HIGH supplies the max video limits and
        // default audio, QUALITY_LOW the default video bitrate, frame rate and fallback audio.
        if(cameraId > -1){
            DeviceHelper.log(TAG,"Get profile for cam id: "+cameraId);
            CamcorderProfile maxCam = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
            CamcorderProfile minCam = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW);
            maxVideoFrameWidth = maxCam.videoFrameWidth;
            DeviceHelper.log(TAG, "maxVideoFrameWidth: " + maxVideoFrameWidth);

            maxVideoFrameHeight = maxCam.videoFrameHeight;
            DeviceHelper.log(TAG, "maxVideoFrameHeight: " + maxVideoFrameHeight);

            maxVideoBitrate = maxCam.videoBitRate;
            DeviceHelper.log(TAG, "maxVideoBitrate: " + maxVideoBitrate);

            maxVideoFrameRate = maxCam.videoFrameRate;


            defaultAudioBitrate = maxCam.audioBitRate;
            defaultAudioSamplingRate = maxCam.audioSampleRate;

            defaultVideoBitrate = minCam.videoBitRate;
            defaultFrameRate = minCam.videoFrameRate;

            fallbackAudioBitrate = minCam.audioBitRate;
            fallbackAudioSamplingRate = minCam.audioSampleRate;
        }else{ //No camera, no profile at all!
            // Fixed values for -1, so the later loaders never see zero limits.
            DeviceHelper.log(TAG,"No camera found. Try defaults");

            maxVideoFrameWidth = 1920;
            maxVideoFrameHeight = 1080;
            maxVideoBitrate = 8000000;
            maxVideoFrameRate = 60;

            defaultAudioBitrate = 128000;
            defaultAudioSamplingRate = 44100;

            defaultVideoBitrate = 1024000;
            defaultFrameRate = 24;

            fallbackAudioBitrate =  128000;
            fallbackAudioSamplingRate = 44100;
        }
    }


    public final void loadVideoBitrate() {
        videoBitrate = Integer.parseInt(AppPreferences.getInstance().getString(AppPreferences.PrefKey.VIDEO_BITRATE, "4000000"));
        DeviceHelper.log(TAG, "videoBitrate: " + videoBitrate);

        // 0 means the highest rate capped at 8000000: a profile maximum of 17000000 gives 8000000,
        // one of 6000000 gives 6000000. 1 means the QUALITY_LOW rate.
        if (videoBitrate == 0) {
            videoBitrate = maxVideoBitrate > 8000000 ? 8000000 : maxVideoBitrate;
        }

        if (videoBitrate == 1) {
            videoBitrate = defaultVideoBitrate;
        }
        DeviceHelper.log(TAG, "New videoBitrate: " + videoBitrate);
    }

    public final void loadFrameRate() {
        frameRate = Integer.parseInt(AppPreferences.getInstance().getString(AppPreferences.PrefKey.VIDEO_FRAMERATE, "30"));
        DeviceHelper.log(TAG, "frameRate: " + frameRate);

        // 0 picks the QUALITY_HIGH frame rate and 1 the QUALITY_LOW one; any other value,
        // including the default 30, is used as stored.
        if(frameRate == 0){
            frameRate = maxVideoFrameRate;
        }

        if(frameRate == 1){
            frameRate = defaultFrameRate;
        }

        DeviceHelper.log(TAG, "New frameRate: " + frameRate);
    }


    public final void loadVideoResolution() {
        DisplayMetrics realMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics reports the full display size, including areas such as system bars.
        windowManager.getDefaultDisplay().getRealMetrics(realMetrics);
        // When no percentage is stored, the default is computed from these display metrics.
        int percents = AppPreferences.getInstance().getInt(AppPreferences.PrefKey.VIDEO_SIZE_PERCENT_NEW, DeviceHelper.getDefaultScreenSizePercentage(realMetrics));
        int rotation = Integer.parseInt(AppPreferences.getInstance().getString(AppPreferences.PrefKey.VIDEO_ORIENTATION, "0"));

        ResolutionCalculator calculator = new ResolutionCalculator(context);
        // ResolutionCalculator turns the percentage and orientation preference into the target
        // size.
        Size size = calculator.calculateSize(percents, rotation);

        screenWidth = size.getWidth();
        screenHeight = size.getHeight();
        screenDpi = realMetrics.densityDpi;

        DeviceHelper.log(TAG, "setVideoResolution screenWidth:" + screenWidth + ", screenHeight:" + screenHeight + ", screenDpi:" + screenDpi + ", aspectRation:" + AspectRatioResolver.resolve(screenWidth, screenHeight));
        // Runs after screenWidth and screenHeight are set, so the clamp can overwrite them with
        // the profile maximum.
        adjustResolution(screenWidth, screenHeight);
    }
}
