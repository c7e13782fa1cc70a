/*
 * An immutable value that StorageHelper builds for each volume; isPrimary compares the uuid with
 * PRIMARY_UUID, and toString lists all four fields.
 */
package unnamed;

import java.io.File;

/**
 * A storage volume the recordings can go to: its label, its uuid ("primary" for the device's own
 * storage), its root and the folder the app may write on it.
 */
public class StorageVolume {
    /**
     * The uuid of the built-in storage entry, and also the default of RECORDING_LOCATION, so an
     * unset preference selects that entry.
     */
    public static final String PRIMARY_UUID = "primary";

    private final String label;
    private final String uuid;
    private final File root;
    private final File appFolder;

    public StorageVolume(String label, String uuid, File root, File appFolder) {
        this.label = label;
        this.uuid = uuid;
        this.root = root;
        this.appFolder = appFolder;
    }

    public String getLabel() {
        return label;
    }

    public String getUuid() {
        return uuid;
    }

    public File getRoot() {
        return root;
    }

    public File getAppFolder() {
        return appFolder;
    }

    public boolean isPrimary() {
        return PRIMARY_UUID.equals(uuid);
    }

    @Override
    public String toString() {
        return "StorageVolume{label=" + label + ", uuid=" + uuid + ", root=" + root + ", appFolder=" + appFolder + "}";
    }
}
