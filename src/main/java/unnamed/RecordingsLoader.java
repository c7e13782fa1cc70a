/*
 * A Loader that reads one folder's file list off the main thread and wraps each MP4 file in a
 * RecordedVideo. The list is sorted by modification time. Results return through the
 * AsyncTaskLoader machinery to the callbacks of whatever LoaderManager started it.
 */
package unnamed;

import android.content.AsyncTaskLoader;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Lists the MP4 videos of a folder, newest first. Folders and other files are left out.
 */
public class RecordingsLoader extends AsyncTaskLoader<List<RecordedVideo>> {
    public final File folder;

    public RecordingsLoader(Context context, File folder) {
        super(context);
        this.folder = folder;
    }

    @Override
    public void onStartLoading() {
        // Every start lists the folder again, so files added or removed meanwhile show.
        forceLoad();
    }

    @Override
    public List<RecordedVideo> loadInBackground() {
        List<RecordedVideo> recordings = new ArrayList<>();
        File[] files = this.folder.listFiles();
        // A folder that does not exist yet, or cannot be read, lists as empty.
        if (files == null) {
            return recordings;
        }
        for (File file : files) {
            // The name is upper-cased with the English locale, so .mp4, .MP4 and .Mp4 all match
            // and a locale such as Turkish cannot change the letters.
            if (file.isFile() && file.getName().toUpperCase(Locale.ENGLISH).endsWith(".MP4")) {
                recordings.add(new RecordedVideo(getContext(), file));
            }
        }
        // The arguments are reversed, b before a, so the sort is descending: a file modified at
        // 2000 comes before one modified at 1000.
        Collections.sort(recordings, (a, b) -> Long.compare(b.file.lastModified(), a.file.lastModified()));
        return recordings;
    }
}
