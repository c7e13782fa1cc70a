package com.ixvevex.screenrecorder.activity;

import android.app.LoaderManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.activity.components.MainActivityComponent;
import com.ixvevex.screenrecorder.service.CaptureService;
import com.ixvevex.screenrecorder.service.MiniScrLayoutService;

import java.io.File;
import java.util.List;

import unnamed.AppPreferences;
import unnamed.BaseActivity;
import unnamed.CameraPermissionHelper;
import unnamed.DeviceHelper;
import unnamed.RecordedVideo;
import unnamed.RecordingAdapter;
import unnamed.RecordingConfig;
import unnamed.RecordingsLoader;
import unnamed.StorageHelper;
import unnamed.StorageInfo;
import unnamed.VersionStore;

/**
 * The main screen: the recordings in the recordings folder, to open, share or delete, and the
 * record control, which starts and stops a recording in CaptureService.
 */
public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<List<RecordedVideo>>, RecordingAdapter.RecordingClickListener, MainActivityComponent.ComponentCallback {
    public String tag = "MainActivity";
    public RecyclerView recyclerView;
    public MainActivityComponent component;
    public CaptureService captureService;
    public RecordingConfig pendingConfig;
    public Button recordButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initToolbar();
        recyclerView = findViewById(R.id.recordingsList);
        // Tablets show two columns and phones show a single list, as in the picker.
        if (DeviceHelper.isTablet(this)) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        // Binds CaptureService for this screen's lifetime and starts the messaging.
        component = new MainActivityComponent(this, this, this);
        recordButton = findViewById(R.id.record);
        recordButton.setOnClickListener(component.captureStateListener);
    }

    @Override
    public void onRecordClick() {
        if (captureService != null && captureService.isRecording()) {
            captureService.stopRecording();
            return;
        }
        CameraPermissionHelper permissionHelper = new CameraPermissionHelper(this);
        if (!permissionHelper.hasPermissions()) {
            ActivityCompat.requestPermissions(this, permissionHelper.getMissingPermissions(), 1);
            return;
        }
        try {
            // Request code 2, as WidgetDialogActivity asks for the consent.
            MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(projectionManager.createScreenCaptureIntent(), 2);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.no_media_projection, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 2) return;
        if (resultCode != RESULT_OK || data == null) {
            Toast.makeText(this, R.string.permission_error, Toast.LENGTH_SHORT).show();
            return;
        }
        StorageInfo storageInfo = new StorageInfo(StorageHelper.getStorageRoot());
        if (!storageInfo.hasEnoughSpace()) {
            Toast.makeText(this, String.format(getString(R.string.runout_of_space), DeviceHelper.formatFileSize(storageInfo.getAvailableSpace(), true), DeviceHelper.formatFileSize(storageInfo.getRequiredSpace(), true)), Toast.LENGTH_LONG).show();
            return;
        }
        RecordingConfig.Builder paramsBuilder = new RecordingConfig.Builder(this, resultCode, data);
        paramsBuilder.setMaxDuration(-1L);
        pendingConfig = paramsBuilder.build();
        // Without the binding yet, the recording starts once the service is bound.
        if (captureService != null) {
            startPendingRecording();
        }
    }

    public final void startPendingRecording() {
        RecordingConfig config = pendingConfig;
        pendingConfig = null;
        captureService.startRecording(config);
        // With MINIMIZE_ON_RECORD the app moves aside and the floating mini recorder takes its place.
        if (AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.MINIMIZE_ON_RECORD, false)) {
            startService(new Intent(this, MiniScrLayoutService.class));
            moveTaskToBack(true);
        }
    }

    @Override
    public void onRecordingChanged(boolean recording) {
        recordButton.setText(recording ? R.string.stop : R.string.record);
        // A finished recording is in the folder now.
        if (!recording) {
            loadRecordings();
        }
    }

    @Override
    public void onServiceBound(CaptureService captureService) {
        this.captureService = captureService;
        recordButton.setText(captureService.isRecording() ? R.string.stop : R.string.record);
        if (pendingConfig != null) {
            startPendingRecording();
        }
    }

    @Override
    public void onServiceLost() {
        captureService = null;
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Shown while a NewVersionIconInTheMenu push has announced a version above this one.
        int installed = 0;
        try {
            installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        menu.findItem(R.id.action_new_version).setVisible(new VersionStore(this).savedVersion() > installed);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        if (item.getItemId() == R.id.action_new_version) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.no_market, Toast.LENGTH_LONG).show();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
