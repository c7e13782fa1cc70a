/*
 * A one-shot AsyncTask: it is executed with a RecordedVideo, getMetadata runs on a worker thread,
 * and onPostExecute writes the joined parts into the view on the main thread.
 */
package unnamed;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a video's metadata in the background and shows duration, size and resolution in the
 * TextView.
 */
public class VideoInfoLoader extends AsyncTask<RecordedVideo, Void, VideoMetadata> {
    public final WeakReference<TextView> textViewRef;

    public VideoInfoLoader(TextView textView) {
        // A weak reference, so a pending task does not keep the view alive.
        this.textViewRef = new WeakReference<>(textView);
    }

    @Override
    public VideoMetadata doInBackground(RecordedVideo... videos) {
        // Only the first video is read; any further arguments are ignored.
        return videos[0].getMetadata();
    }

    @Override
    public void onPostExecute(VideoMetadata metadata) {
        final TextView textView = this.textViewRef.get();
        // Nothing is shown when the metadata could not be read or the view is gone.
        if (textView == null || metadata == null) {
            return;
        }
        // A duration the file does not give is left out.
        List<String> parts = new ArrayList<>();
        if (metadata.getDuration() != null) {
            parts.add(metadata.getDuration());
        }
        parts.add(metadata.getFileSize());
        parts.add(metadata.getResolution());
        // With parts A, B and C the text is "A | B | C"; without a duration it is "B | C".
        textView.setText(TextUtils.join(" | ", parts));
    }
}
