/*
 * Callback given to MediaScannerConnection for a finished GIF. It logs the scan result, posts the
 * service's share notification and clears the service's waiting flag.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.ixvevex.screenrecorder.service.Mp4ToGifIntentService;

import java.io.File;

/**
 * Once the media scanner has indexed the GIF, shows the share notification with the GIF's first
 * frame and ends the service's wait for the scanner.
 */
public class GifScanListener implements MediaScannerConnection.OnScanCompletedListener {
    private final Mp4ToGifIntentService service;
    private final File file;

    public GifScanListener(Mp4ToGifIntentService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        DeviceHelper.log(service.tag, "Scanned " + path + " -> " + uri);
        // The notification gets the content Uri from the scanner, not the file path. decodeFile
        // returns null if the file cannot be decoded.
        Mp4ToGifIntentService.showShareNotification(service, uri, BitmapFactory.decodeFile(file.getAbsolutePath()));
        // The flag is cleared only after the notification call has returned.
        service.waitingForMediaScanner = false;
    }
}
