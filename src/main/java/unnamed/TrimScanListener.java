/*
 * Runs when MediaScannerConnection has finished the file. It logs the path and uri, builds a small
 * thumbnail from the video file, and passes both to the service's completion notification. Only
 * then does it clear service.waitingForMediaScanner, so the service stops waiting after the
 * notification is shown.
 */
package unnamed;

import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.ixvevex.screenrecorder.service.Mp4TrimIntentService;

import java.io.File;

/**
 * Once the media scanner has indexed the trimmed video, shows the open / share notification with
 * its thumbnail and ends the service's wait for the scanner.
 */
public class TrimScanListener implements MediaScannerConnection.OnScanCompletedListener {
    private final Mp4TrimIntentService service;
    private final File file;

    public TrimScanListener(Mp4TrimIntentService service, File file) {
        this.service = service;
        this.file = file;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        DeviceHelper.log(service.tag, "Scanned " + path + " -> " + uri);
        Mp4TrimIntentService.showCompleteNotification(service, file, uri,
                ThumbnailUtils.createVideoThumbnail(file.getAbsolutePath(), MediaStore.Video.Thumbnails.MINI_KIND));
        service.waitingForMediaScanner = false;
    }
}
