/*
 * Opens SettingsActivity as a user would, from MainActivity's settings menu item, with a local
 * RegistrationServer as the messaging backend, then checks the preferences shown and how they
 * react. tap clicks a preference through the list so its click handling runs, while setValue and
 * setChecked go through the change listeners. Pro-only preferences must revert and open
 * ProVersionInformation. The promo switch must revert when the backend refuses or the device is
 * offline. The audio switch must ask for the microphone and turn off when refused.
 */
package com.ixvevex.screenrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.ListPreference;
import android.preference.SwitchPreference;
import android.widget.ListView;
import android.widget.SeekBar;

import com.ixvevex.screenrecorder.activity.MainActivity;
import com.ixvevex.screenrecorder.activity.PauseTooltipActivity;
import com.ixvevex.screenrecorder.activity.ProVersionInformation;
import com.ixvevex.screenrecorder.activity.SettingsActivity;
import com.ixvevex.screenrecorder.preference.ResolutionDialogPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppPreferences;
import server.RegistrationServer;
import unnamed.SettingsFragment;

/** The settings screen, opened from the main screen's toolbar. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Every preference key expected on the screen.
     */
    private static final String[] KEYS = {"BUY", "RECORD_AUDIO", "DEFAULT_MIC", "CAPTURE_ENGINE", "RECORDING_LOCATION",
            "RECORDING_START_DELAY", "STOP_ON_SLEEP", "STOP_ON_SHAKE", "KEEP_SCREEN_ON", "MINIMIZE_ON_RECORD",
            "SHOW_NOTIFICATION_ICON_ON_RECORD", "VIDEO_SIZE_PERCENT_NEW", "VIDEO_ORIENTATION", "VIDEO_BITRATE",
            "VIDEO_FRAMERATE", "AUDIO_BITRATE", "USE_INTERNAL_PLAYER", "SHOW_VIDEO_BANNER_TEXT_NEW", "VIDEO_BANNER_TEXT",
            "VIDEO_BANNER_TEXT_SIZE", "VIDEO_BANNER_TEXT_COLOR", "VIDEO_BANNER_TEXT_BG_COLOR", "RECORD_FACE",
            "FACECAM_SIZE_SELECTION", "FACECAMERA_TRANSPARENCY", "SELECTED_LOCALE", "PROMO_NOTIFICATION",
            "ANALYTICS_ENABLED", "TRANSLATE", "PRIVACY_POLICY", "ABOUT"};
    private SettingsActivity activity;
    private SettingsFragment fragment;
    private RegistrationServer backend;

    @Before
    public void openFromMainScreen() throws Exception {
        AppPreferences.instance = null; // the singleton would keep the previous test's application
        // The registration backend on this machine, serving another app only: it answers false to this one.
        backend = new RegistrationServer("another.app");
        // Points the messaging backend at the local server; closeBackend clears the property so
        // later tests do not see a closed server.
        System.setProperty("messaging.backend", backend.url());
        RecordingHost.mainScreen(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        fragment = activity.settingsFragment;
    }

    @After
    public void closeBackend() {
        backend.close();
        System.clearProperty("messaging.backend");
    }

    private void tap(String key) {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares by identity, since the adapter holds the preference objects themselves.
            // Clicking row i with id i goes through the list's item click handling, as a finger
            // would.
            if (list.getAdapter().getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // Fails instead of silently doing nothing when the key is hidden or absent.
        fail(key + " not on the screen");
    }

    private void assertProScreenOpened() {
        // Consumes one started activity, so each call checks a separate opening.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ProVersionInformation.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void everyPreferenceAndTheResolutionDialog() {
        // The key is the assertion message, naming any missing preference.
        for (String key : KEYS) assertNotNull(key, fragment.findPreference(key));
        // Not in the EU (the device's country is US) and on Android M and later these two are left out.
        assertNull(fragment.findPreference("RESET_AD_CONSENT"));
        assertNull(fragment.findPreference("SHOW_TOUCHES"));

        tap("VIDEO_SIZE_PERCENT_NEW");
        ResolutionDialogPreference resolution = (ResolutionDialogPreference) fragment.findPreference("VIDEO_SIZE_PERCENT_NEW");
        AlertDialog dialog = (AlertDialog) resolution.getDialog();
        SeekBar seekBar = dialog.findViewById(R.id.seekbar);
        // Dragged to 63 of 25..100 in steps of 5: rounds to 65, stored as 25 + 65 = 90.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 63, true);
        // OK stores the value; the main looper is idled before it is read back.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(90, AppPreferences.getInstance().getInt(AppPreferences.PrefKey.VIDEO_SIZE_PERCENT_NEW, 0));
        // 90 % of the 320x470 display, landscape and even: 422x288.
        assertEquals("422x288", resolution.getSummary().toString());
    }

    @Test
    public void proGatesRevertAndOpenTheProScreen() {
        ((ListPreference) fragment.findPreference("DEFAULT_MIC")).setValue("CAMCORDER");
        // CAMCORDER is refused, and the stored value stays MIC.
        assertEquals("MIC", AppPreferences.getInstance().getString(AppPreferences.PrefKey.DEFAULT_MIC, null));
        assertProScreenOpened();

        ((SwitchPreference) fragment.findPreference("SHOW_VIDEO_BANNER_TEXT_NEW")).setChecked(true);
        // Reading with a default of true means only a stored false passes.
        assertFalse(AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.SHOW_VIDEO_BANNER_TEXT_NEW, true));
        assertProScreenOpened();

        tap("MINIMIZE_ON_RECORD");
        assertFalse(AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.MINIMIZE_ON_RECORD, true));
        assertProScreenOpened();

        // These only open the pro screen when tapped.
        for (String key : new String[]{"VIDEO_BANNER_TEXT_COLOR", "VIDEO_BANNER_TEXT_BG_COLOR", "BUY"}) {
            tap(key);
            assertProScreenOpened();
        }
        // Nothing was started beyond the screens checked above.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void promoSwitchRevertsWhenTheBackendRefusesOrOffline() throws Exception {
        tap("PROMO_NOTIFICATION");
        assertTrue(fragment.progressDialog.isShowing());
        // The backend answers on another thread, so this polls for up to 500 x 20 ms = 10 s and
        // idles the main looper each time to deliver the result.
        for (int i = 0; i < 500 && fragment.progressDialog.isShowing(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        SwitchPreference promo = (SwitchPreference) fragment.findPreference("PROMO_NOTIFICATION");
        assertFalse(fragment.progressDialog.isShowing());
        assertFalse(promo.isChecked());
        // A default of true shows that false was actually stored.
        assertFalse(AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.PROMO_NOTIFICATION, true));
        assertEquals(activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());

        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // With no active network the switch reverts at once with the connection toast, and there
        // is no dialog to wait for.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap("PROMO_NOTIFICATION");
        assertFalse(promo.isChecked());
        assertEquals(activity.getString(R.string.internet_conn_required), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondCaptureEngineOpensThePauseTooltip() {
        ((ListPreference) fragment.findPreference("CAPTURE_ENGINE")).setValue("1");
        // Value "1" selects the second engine.
        assertEquals(PauseTooltipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void audioSwitchAsksForTheMicrophoneAndTurnsOffWhenRefused() {
        tap("RECORD_AUDIO");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertTrue(AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.RECORD_AUDIO, false));
        // A denied result for the microphone turns the stored preference off.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.RECORD_AUDIO, true));
    }
}
