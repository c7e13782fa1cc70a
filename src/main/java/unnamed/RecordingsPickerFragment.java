/*
 * Lists the recordings in the recording folder and hands the one the user taps back to the
 * activity that started this screen. Attaching starts a loader whose bundle carries the folder
 * path. onCreateLoader turns that path into a RecordingsLoader, and onLoadFinished wraps the
 * resulting list in a new adapter on the list view. Picking an item puts its attachment URI on the
 * activity's own intent, sets RESULT_OK and finishes the activity.
 */
package unnamed;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.provider.AttachmentProvider;

import java.io.File;
import java.util.List;

public class RecordingsPickerFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<RecordedVideo>>, RecordingAdapter.RecordingClickListener {
    public String tag = "RecordingsPickerFragment";
    public RecyclerView recyclerView;

    public final void loadRecordings() {
        DeviceHelper.log(this.tag, "Load recordings");
        File recordingFolder = StorageHelper.getRecordingFolder();
        Bundle bundle = new Bundle();
        // The path travels in the bundle under "path", which is the key onCreateLoader reads back.
        bundle.putString("path", recordingFolder.getAbsolutePath());
        // Loader id 2 names this load. restartLoader discards any earlier load under that id, so
        // each attach rereads the folder.
        getLoaderManager().restartLoader(2, bundle, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        loadRecordings();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.recordings_list, viewGroup, false);
        this.recyclerView = view.findViewById(R.id.recordingsList);
        // Tablets get a two-column grid; other devices get a single-column list.
        if (DeviceHelper.isTablet(getActivity())) {
            this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        } else {
            this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        }
        return view;
    }

    /**
     * Deleting, sharing, opening and the more menu do nothing in this picker; only selection has
     * an effect.
     */
    @Override
    public void onDelete(RecordedVideo item) {
    }

    @Override
    public Loader<List<RecordedVideo>> onCreateLoader(int id, Bundle bundle) {
        // The bundle here is the one built in loadRecordings.
        return new RecordingsLoader(getActivity(), new File(bundle.getString("path")));
    }

    @Override
    public void onLoadFinished(Loader<List<RecordedVideo>> loader, List<RecordedVideo> list) {
        // The adapter reports clicks back to this fragment. Passing true makes RecyclerView remove
        // and recycle the current item views instead of reusing them.
        this.recyclerView.swapAdapter(new RecordingAdapter(list, this, true), true);
    }

    @Override
    public void onLoaderReset(Loader<List<RecordedVideo>> loader) {
        // Empties the list once the loader's data is no longer valid.
        this.recyclerView.swapAdapter(null, true);
    }

    @Override
    public void onItemSelected(RecordedVideo item) {
        // The intent that started the activity is reused as the result, so any extras it carried
        // go back to the caller as well.
        Intent intent = getActivity().getIntent();
        // Lets the caller read the returned URI.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setData(AttachmentProvider.getAttachmentUri(item));
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    @Override
    public void onShare(RecordedVideo item) {
    }

    @Override
    public void onItemOpened(RecordedVideo item) {
    }

    @Override
    public void onMoreClicked(View view, RecordedVideo item) {
    }
}
