/*
 * Checks that a GET_CONTENT request for video resolves to RecordingsPickerActivity through the
 * manifest. It also checks that the picker's rows hide sharing and that tapping a thumbnail
 * finishes the picker with the file's content URI and a read grant. The folder and decoder setup
 * come from RecordingsListTest.
 */
package com.ixvevex.screenrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.ixvevex.screenrecorder.activity.RecordingsPickerActivity;
import com.ixvevex.screenrecorder.provider.AttachmentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

/** Another app asks for a video and gets the chosen recording's content URI. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsPickerTest {
    @Test
    public void getContentShowsThePickerAndATapReturnsTheUri() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Context context = RuntimeEnvironment.getApplication();
        RecordingsListTest.emptyRecordingFolder();
        File video = RecordingsListTest.recording(context, "picked.mp4", 1_700_000_000_000L);
        Intent request = new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
        ResolveInfo picker = context.getPackageManager().resolveActivity(request, 0);
        assertEquals(RecordingsPickerActivity.class.getName(), picker.activityInfo.name);
        Activity activity = Robolectric.buildActivity(RecordingsPickerActivity.class, request).setup().get();

        View row = RecordingsListTest.list(activity).getChildAt(0);
        assertEquals(View.GONE, row.findViewById(R.id.share).getVisibility());
        row.findViewById(R.id.thumb).performClick();
        // The tap both sets the result and finishes the picker at once.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(AttachmentProvider.getAttachmentUriForFile(video), result.getData());
        // The result flags are exactly the read grant, nothing more.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, result.getFlags());
    }
}
