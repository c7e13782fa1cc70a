package com.ixvevex.screenrecorder.activity;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevex.screenrecorder.R;

import java.io.File;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.DeviceHelper;
import unnamed.RecordedVideo;
import unnamed.RecordingAdapter;
import unnamed.RecordingsLoader;
import unnamed.StorageHelper;

/** The main screen: the recordings in the recordings folder, to open, share or delete. */
public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<RecordedVideo>>, RecordingAdapter.RecordingClickListener {
    public String tag = "MainActivity";
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initToolbar();
        recyclerView = (RecyclerView) findViewById(R.id.recordingsList);
        // Tablets show two columns and phones show a single list, as in the picker.
        if (DeviceHelper.isTablet(this)) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listed again on each return, so a recording made meanwhile shows.
        loadRecordings();
    }

    public final void loadRecordings() {
        DeviceHelper.log(tag, "Load recordings");
        Bundle bundle = new Bundle();
        bundle.putString("path", StorageHelper.getRecordingFolder().getAbsolutePath());
        getLoaderManager().restartLoader(1, bundle, this);
    }

    @Override
    public Loader<List<RecordedVideo>> onCreateLoader(int id, Bundle bundle) {
        return new RecordingsLoader(this, new File(bundle.getString("path")));
    }

    @Override
    public void onLoadFinished(Loader<List<RecordedVideo>> loader, List<RecordedVideo> list) {
        recyclerView.swapAdapter(new RecordingAdapter(list, this, false), true);
    }

    @Override
    public void onLoaderReset(Loader<List<RecordedVideo>> loader) {
        recyclerView.swapAdapter(null, true);
    }

    @Override
    public void onItemOpened(RecordedVideo recording) {
        startActivity(recording.createPlayIntent(this));
    }

    @Override
    public void onShare(RecordedVideo recording) {
        startActivity(recording.createShareIntent(this));
    }

    @Override
    public void onDelete(RecordedVideo recording) {
        recording.delete();
        loadRecordings();
    }

    @Override
    public void onItemSelected(RecordedVideo recording) {
    }

    @Override
    public void onMoreClicked(View v, RecordedVideo recording) {
    }
}
