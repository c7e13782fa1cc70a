/*
 * getVolumes builds the list afresh on every call: the primary entry first, then one entry for
 * each further app folder the system reports. The selection is a uuid string kept in
 * AppPreferences. getVolume falls back to the first entry, so every lookup returns a volume even
 * when the stored card is gone. getRecordingFolder and getStorageRoot take the application context
 * themselves, so they need no context from the caller.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.AppSettings;
import com.ixvevex.screenrecorder.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage volumes and the recordings folder on the one selected in RECORDING_LOCATION. On the
 * device's own storage the folder is AppSettings.DEFAULT_RECORDING_FOLDER; on a removable volume it
 * is the app's own folder there, the only place the app may write.
 */
public class StorageHelper {

    public static List<StorageVolume> getVolumes(Context context) {
        List<StorageVolume> volumes = new ArrayList<>();
        // The primary entry is always first, which getVolume's fallback relies on.
        volumes.add(new StorageVolume(context.getString(R.string.internal_storage), StorageVolume.PRIMARY_UUID,
                Environment.getExternalStorageDirectory(), new File(AppSettings.DEFAULT_RECORDING_FOLDER)));
        // getExternalFilesDirs(null) gives one app folder per volume; an entry is null when its
        // volume is not available.
        File[] appDirs = context.getExternalFilesDirs(null);
        // The first is on the primary volume; the others are .../<uuid>/Android/data/<package>/files.
        for (int i = 1; i < appDirs.length; i++) {
            if (appDirs[i] == null) continue;
            // Going four parents up from .../<uuid>/Android/data/<package>/files leaves files,
            // <package>, data and Android behind and reaches the volume root, whose name is the
            // uuid.
            File root = appDirs[i].getParentFile().getParentFile().getParentFile().getParentFile();
            // On a card, the recordings folder takes only the last name of
            // DEFAULT_RECORDING_FOLDER and sits inside the app folder.
            volumes.add(new StorageVolume(context.getString(R.string.sd_card) + " (" + root.getName() + ")", root.getName(),
                    root, new File(appDirs[i], new File(AppSettings.DEFAULT_RECORDING_FOLDER).getName())));
        }
        return volumes;
    }

    /** The volume with that uuid, or the primary one when it is not mounted. */
    public static StorageVolume getVolume(Context context, String uuid) {
        List<StorageVolume> volumes = getVolumes(context);
        for (StorageVolume volume : volumes) {
            // Compared with equals, so a null uuid matches nothing and falls back to the first
            // volume.
            if (volume.getUuid().equals(uuid)) return volume;
        }
        return volumes.get(0);
    }

    public static StorageVolume getSelectedVolume(Context context) {
        return getVolume(context, AppPreferences.getInstance().getString(AppPreferences.PrefKey.RECORDING_LOCATION, StorageVolume.PRIMARY_UUID));
    }

    public static File getRecordingFolder() {
        return getSelectedVolume(App.getAppContext()).getAppFolder();
    }

    public static File getStorageRoot() {
        return getSelectedVolume(App.getAppContext()).getRoot();
    }

    public static void createAppFolder(Context context) {
        // mkdirs creates missing parents as well, and does nothing when the folder already exists.
        getSelectedVolume(context).getAppFolder().mkdirs();
    }
}
