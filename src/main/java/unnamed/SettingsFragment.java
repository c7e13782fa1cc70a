/*
 * Settings screen built from a preference XML. During onCreate, initPreferences binds keyed
 * preferences to fields and trims the locale and storage lists. While resumed, the fragment
 * listens for shared-preference changes: onSharedPreferenceChanged enforces free-version limits by
 * reverting switches, shows warning dialogs and starts promo registration. The registration
 * outcome arrives later through a local broadcast handled by requestCompletedReceiver. Handlers
 * that revert a switch unregister the change listener around the revert so they do not re-enter
 * themselves. onPreferenceClick handles link-like entries and pro-only pickers, and
 * updateSummaries redraws all dynamic titles and summaries on resume and after each change.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.activity.PauseTooltipActivity;
import com.ixvevex.screenrecorder.preference.FaceCamTransparencyDialogPreference;
import com.ixvevex.screenrecorder.preference.ResolutionDialogPreference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

/**
 * Main app settings
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    public String tag = "SettingsFragment";

    /**
     * Its entries are narrowed in initPreferences to the languages listed in
     * R.array.supported_languages.
     */
    public ListPreference selectedLocale;
    /**
     * Filled from detected storage volumes, showing each label and storing its UUID at the same
     * index.
     */
    public ListPreference recordingLocation;

    public ListPreference defaultMic;
    public ListPreference videoQuality;
    public ListPreference audioQuality;
    public ListPreference videoFramerate;
    /**
     * Its summary shows the computed pixel size, not the stored percentage.
     */
    public ResolutionDialogPreference videoSizePercent;
    public ListPreference videoOrientation;
    public ListPreference videoBannerTextSize;
    public ListPreference recordingStartDelay;
    public EditTextPreference videoBannerText;
    public SwitchPreference showVideoBannerText;
    public FaceCamTransparencyDialogPreference faceCamTransparency;
    public ListPreference faceCamSizeSelection;
    public ListPreference captureEngine;
    public SwitchPreference showTouches;
    /**
     * Reverted either by requestCompletedReceiver on a failed result or by the offline branch in
     * onSharedPreferenceChanged.
     */
    public SwitchPreference promoNotification;
    public SwitchPreference minimizeOnRecord;
    public SwitchPreference recordFace;
    public SwitchPreference recordAudio;

    /**
     * Both colour pickers are pro-only; their clicks pass through onPreferenceClick before a
     * picker can open.
     */
    public ColorPickerPreference bannerTextColor;
    public ColorPickerPreference bannerTextBgColor;

    public Preference translatePreference;
    public Preference aboutPreference;
    public Preference privacyPolicyPreference;
    /**
     * Removed from the screen in initPreferences for pro builds.
     */
    public Preference buyPreference;
    public Preference resetAdConsentPreference;

    /**
     * Set from getActivity() in onCreate and used by later toasts, dialogs and helpers, so it is
     * null before onCreate runs.
     */
    public Context context;
    /**
     * Set in onAttach and told when the record-face or record-audio switch is turned on.
     */
    public CameraPermissionHelper.CaptureListener captureListener;
    public FcmAppInterface promoManager;
    /**
     * Created in onCreate as non-cancelable; shown when a promo request starts and dismissed when
     * a request-completed broadcast arrives.
     */
    public ProgressDialog progressDialog;

    /**
     * Registered in onCreate for the 'request-completed' local broadcast; it dismisses the
     * progress dialog on any such broadcast, whatever its result.
     */
    public BroadcastReceiver requestCompletedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (progressDialog.isShowing())
                progressDialog.dismiss();
            // A missing extra counts as success: only a non-null result reporting failure leads to
            // the toast and revert.
            RegistrationResult registrationResult = intent.getParcelableExtra("key-for-bundle");
            // Worked case: a failed result of type REGISTRATION sets the switch unchecked, and a
            // failed result of any other type sets it checked.
            if (registrationResult != null && !registrationResult.isSuccess()) {
                Toast.makeText(SettingsFragment.this.context, R.string.error, Toast.LENGTH_SHORT).show();
                //unregister listener to avoid triggering onSharedPreferenceChanged
                SettingsFragment.this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(SettingsFragment.this);
                //revert switch
                promoNotification.setChecked(registrationResult.getType() != RegistrationType.REGISTRATION);
                // Listening resumes only after the revert, so setChecked above does not send
                // another promo request, and only while resumed; otherwise onResume registers it.
                if (SettingsFragment.this.isResumed())
                    SettingsFragment.this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(SettingsFragment.this);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initPreferences, whose findPreference lookups by key only succeed for
        // preferences this resource declares.
        addPreferencesFromResource(R.xml.activity_settings);
        this.context = getActivity();
        // Needs context, so context is assigned on the line before.
        this.promoManager = new FcmAppInterface(this.context);
        initPreferences();
        // Lives from here until onDestroy, unlike the shared-preference listener, which is tied to
        // resume and pause.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(requestCompletedReceiver, new IntentFilter("request-completed"));
        // Non-cancelable, so it stays up until requestCompletedReceiver dismisses it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, using the same stored context.
        LocalBroadcastManager.getInstance(this.context).unregisterReceiver(requestCompletedReceiver);
        super.onDestroy();
    }


    @Override
    public void onPause() {
        // Stops change callbacks while the screen is not resumed; onResume registers the listener
        // again.
        getPreferenceManager().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered before the toggle update, so a switch turned off by updateRecordingToggles
        // also passes through onSharedPreferenceChanged.
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
        updateSummaries();
        updateRecordingToggles();
    }

    //make sure we toggle off if it's not available.
    public final void updateRecordingToggles() {
        // Capabilities are rechecked on every resume, so a capability lost while away unchecks the
        // switch; switches are only ever turned off here, never on.
        CameraPermissionHelper cameraPermissionHelper = new CameraPermissionHelper(context);
        if (!cameraPermissionHelper.canRecordFace()) {
            recordFace.setChecked(false);
        }
        if (!cameraPermissionHelper.canRecordAudio()) {
            recordAudio.setChecked(false);
        }
    }

    /**
     * Example: title "Mic" with subtitle "Default" gives "Mic (Default)".
     */
    public final String withSubtitle(String title, CharSequence subTitle) {
        return title + " (" + subTitle + ")";
    }

    public final void initPreferences() {

        // Each findPreference result below is used without a null check, so every key looked up
        // must exist in R.xml.activity_settings.
        resetAdConsentPreference = findPreference("RESET_AD_CONSENT");
        resetAdConsentPreference.setOnPreferenceClickListener(this);
        // The consent-reset entry stays only for a non-pro build in the EU; otherwise it is
        // removed from the OTHER category, while the field keeps referring to it.
        if (App.pro || !ConsentManager.isInEu(getActivity())) {
            PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("OTHER");
            preferenceCategory.removePreference(resetAdConsentPreference);
        }


        aboutPreference = findPreference("ABOUT");
        // The about title's format string receives the app version name.
        aboutPreference.setTitle(String.format(getString(R.string.about_and_help_tit), DeviceHelper.getVersionName(context)));
        aboutPreference.setOnPreferenceClickListener(this);

        privacyPolicyPreference = findPreference("PRIVACY_POLICY");
        privacyPolicyPreference.setOnPreferenceClickListener(this);

        translatePreference = findPreference("TRANSLATE");
        translatePreference.setOnPreferenceClickListener(this);

        buyPreference = findPreference("BUY");
        buyPreference.setOnPreferenceClickListener(this);


        faceCamSizeSelection = (ListPreference) findPreference("FACECAM_SIZE_SELECTION");
        captureEngine = (ListPreference) findPreference("CAPTURE_ENGINE");

        defaultMic = (ListPreference) findPreference("DEFAULT_MIC");
        videoOrientation = (ListPreference) findPreference("VIDEO_ORIENTATION");
        videoQuality = (ListPreference) findPreference("VIDEO_BITRATE");
        audioQuality = (ListPreference) findPreference("AUDIO_BITRATE");
        videoFramerate = (ListPreference) findPreference("VIDEO_FRAMERATE");
        videoSizePercent = (ResolutionDialogPreference) findPreference("VIDEO_SIZE_PERCENT_NEW");
        recordingStartDelay = (ListPreference) findPreference("RECORDING_START_DELAY");
        showVideoBannerText = (SwitchPreference) findPreference("SHOW_VIDEO_BANNER_TEXT_NEW");
        videoBannerTextSize = (ListPreference) findPreference("VIDEO_BANNER_TEXT_SIZE");
        videoBannerText = (EditTextPreference) findPreference("VIDEO_BANNER_TEXT");
        selectedLocale = (ListPreference) findPreference("SELECTED_LOCALE");
        recordingLocation = (ListPreference) findPreference("RECORDING_LOCATION");
        recordFace = (SwitchPreference) findPreference("RECORD_FACE");
        // Android toggles a switch before calling its click listener, so onPreferenceClick sees
        // the new checked state.
        recordFace.setOnPreferenceClickListener(this);
        recordAudio = (SwitchPreference) findPreference("RECORD_AUDIO");
        recordAudio.setOnPreferenceClickListener(this);

        faceCamTransparency = (FaceCamTransparencyDialogPreference) findPreference("FACECAMERA_TRANSPARENCY");

        showTouches = (SwitchPreference) findPreference("SHOW_TOUCHES");
        // From API 23 (M) the show-touches switch is removed from the recording category; the
        // field still holds it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PreferenceCategory preferenceCategory = (PreferenceCategory) findPreference("RECORDING_CATEGORY");
            preferenceCategory.removePreference(showTouches);
        }
        minimizeOnRecord = (SwitchPreference) findPreference("MINIMIZE_ON_RECORD");
        minimizeOnRecord.setOnPreferenceClickListener(this);

        bannerTextColor = (ColorPickerPreference) findPreference("VIDEO_BANNER_TEXT_COLOR");
        bannerTextColor.setOnPreferenceClickListener(this);
        bannerTextBgColor = (ColorPickerPreference) findPreference("VIDEO_BANNER_TEXT_BG_COLOR");
        bannerTextBgColor.setOnPreferenceClickListener(this);

        promoNotification = (SwitchPreference) findPreference("PROMO_NOTIFICATION");

        //buy pro option
        if (App.pro)
            getPreferenceScreen().removePreference(buyPreference);


        //build locales list and filter out unsupported languages
        List<CharSequence> listEntries = new ArrayList<>(Arrays.asList(selectedLocale.getEntries()));
        // Mutable copies are needed because Arrays.asList returns fixed-size lists and the loop
        // below removes items.
        List<CharSequence> listValues = new ArrayList<>(Arrays.asList(selectedLocale.getEntryValues()));

        String[] supportedLanguages = getResources().getStringArray(R.array.supported_languages);
        Set<String> supportedLanguagesSet = new HashSet<>(Arrays.asList(supportedLanguages));

        // Walks backwards so that removing index i leaves the indexes still to be visited
        // unshifted. Entries and values are removed together to stay aligned by position. Example:
        // values [en, xx, de] with supported {en, de} leave [en, de].
        for (int i = listEntries.size() - 1; i > -1; i--) {
            if (!supportedLanguagesSet.contains(listValues.get(i))) {
                listEntries.remove(i);
                listValues.remove(i);
            }
        }

        // The zero-length array only fixes the CharSequence[] type for toArray and is reused for
        // both the locale list and the storage list.
        CharSequence[] emptyArray = new CharSequence[0];
        // A stored value absent from the filtered list makes getEntry return null, and that null
        // becomes the title below.
        String selectedLang = AppPreferences.getInstance().getString(AppPreferences.PrefKey.SELECTED_LOCALE, "");
        selectedLocale.setEntries(listEntries.toArray(emptyArray));
        selectedLocale.setEntryValues(listValues.toArray(emptyArray));
        selectedLocale.setValue(selectedLang);
        selectedLocale.setTitle(selectedLocale.getEntry());


        //populate recording storage
        try {
            // Any exception while reading volumes is caught below and only printed, leaving the
            // location list as it was.
            List<StorageVolume> storageVolumes = StorageHelper.getVolumes(context);

            List<CharSequence> entries = new ArrayList<>();
            List<CharSequence> values = new ArrayList<>();
            for (StorageVolume sv : storageVolumes) {
                entries.add(sv.getLabel());
                // The label and UUID share an index, which lets StorageHelper.getVolume map the
                // stored UUID back to a volume later.
                values.add(sv.getUuid());
                DeviceHelper.log(tag, "Volume data: " + sv.toString());
            }
            recordingLocation.setEntries(entries.toArray(emptyArray));
            recordingLocation.setEntryValues(values.toArray(emptyArray));


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Shows the currently selected recording volume in the recording location preference.
     */
    public final void updateRecordingLocation() {
        // Called from updateSummaries when the stored value matches no entry; a null volume leaves
        // the preference unchanged.
        StorageVolume sv = StorageHelper.getSelectedVolume(context);
        if (sv != null) {
            recordingLocation.setValue(sv.getUuid());
            recordingLocation.setTitle(sv.getLabel());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented the callback interface. If not, it throws an exception
        try {
            // A host that does not implement CaptureListener fails at attach time with
            // ClassCastException, rather than at the first record-switch click.
            this.captureListener = (CameraPermissionHelper.CaptureListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        DeviceHelper.log(tag, "onSharedPreferenceChanged");

        //Proversion stuff that should  not be allowed in free version
        if (key.equals("DEFAULT_MIC")) {
            // The free version allows only the default mic: any other choice is reset to index 0,
            // the title is refreshed and the upgrade screen opens.
            boolean anythingOtherThanDefault;
            CharSequence[] mics = getResources().getStringArray(R.array.Mics);
            String selected = defaultMic.getValue();
            DeviceHelper.log(tag, "Selected mic: " + selected + ", Mics:" + mics[0]);
            // Default means the stored value equals the first string of R.array.Mics.
            anythingOtherThanDefault = !selected.equals(getResources().getStringArray(R.array.Mics)[0]);
            if (!App.pro && anythingOtherThanDefault) {
                // Persisting the new value fires this listener again for DEFAULT_MIC; with the
                // default now selected, that pass only refreshes the summaries.
                defaultMic.setValueIndex(0);
                defaultMic.setTitle(withSubtitle(getString(R.string.settings_default_mic_tit), defaultMic.getEntry()));
                ProVersionLauncher.launchProVersion(context);
            }

        }

        //check the selected recording location
        if (key.equals("RECORDING_LOCATION")) {
            // The volume is used without a null check, so the stored UUID must resolve through
            // StorageHelper.getVolume.
            String uuid = recordingLocation.getValue();
            StorageVolume selectedSettingsVolume = StorageHelper.getVolume(getActivity(), uuid);
            //check if selected is sdcard
            if (!selectedSettingsVolume.isPrimary()) {
                DeviceHelper.log(tag, "SD card selected, force AppFolder creation");
                //ensure app folder is created
                StorageHelper.createAppFolder(App.getAppContext());
                //Warn users about the recording folder
                showRecordingFolderWarning();
            }
        }

        //enable or disable analytics
        if (key.equals("ANALYTICS_ENABLED")) {
            // Reads the stored flag (default true) rather than the SharedPreferences argument and
            // applies it to the app's analytics collection.
            boolean analyticsEnabled = AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.ANALYTICS_ENABLED, true);
            DeviceHelper.log(tag, "setAnalyticsCollectionEnabled: " + analyticsEnabled);
            ((App) App.getAppContext()).getAnalytics().setAnalyticsCollectionEnabled(analyticsEnabled);
        }


        //Show warning if we ever disable internal player
        if (key.equals("USE_INTERNAL_PLAYER")) {
            // The warning is considered only when the player is turned off, and
            // showVideoPlayerWarning filters the cases further.
            boolean useInternalPlayer = AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.USE_INTERNAL_PLAYER, true);
            if (!useInternalPlayer)
                showVideoPlayerWarning();
        }


        //show warning when the resolution changes
        if (key.equals("VIDEO_SIZE_PERCENT_NEW")) {
            // Shown on every change of this key. The new resolution stays saved whichever button
            // is pressed; only the ALLOW_RESOLUTION_CHANGE flag differs.
            new AlertDialog.Builder(context)
                    .setTitle(R.string.warning)
                    .setMessage(R.string.large_screen_warning_new)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, (d, w) -> onResolutionWarningYes(d, w))
                    .setNegativeButton(R.string.no, (d, w) -> onResolutionWarningNo(d, w))
                    .show();
        }
        //Showing the banner text is a pro feature
        if (key.equals("SHOW_VIDEO_BANNER_TEXT_NEW")) {
            // Unlike the mic case, the listener is unregistered around this revert, so
            // setChecked(false) does not run this handler again.
            boolean showBanner = AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.SHOW_VIDEO_BANNER_TEXT_NEW, false);
            if (!App.pro && showBanner) {
                //unregister listener to avoid triggering onSharedPreferenceChanged
                getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
                //revert switch
                showVideoBannerText.setChecked(false);
                getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
                //Show pro version
                ProVersionLauncher.launchProVersion(context);
            }
        }

        //show the pause tooltip for the second capture engine
        if (key.equals("CAPTURE_ENGINE")) {
            // Integer.parseInt throws NumberFormatException on a non-numeric stored value. Value 1
            // opens the pause tooltip, and CLEAR_TOP closes any activities above an existing
            // instance of it.
            int value = Integer.parseInt(captureEngine.getValue());
            if (value == 1) {
                Intent startIntent = new Intent();
                startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startIntent.setClass(context, PauseTooltipActivity.class);
                startActivity(startIntent);
            }
        }


        //Handle promo notification registering/de-registering and disabling switch
        if (key.equals("PROMO_NOTIFICATION")) {
            // The stored value already holds the new switch position, so true means the switch was
            // just turned on.
            boolean registerForPromo = AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.PROMO_NOTIFICATION, false);
            // With a network, the dialog stays up until requestCompletedReceiver gets the result;
            // without one, the switch is reverted at once to !registerForPromo.
            if (DeviceHelper.isNetworkConnected(context)) {
                progressDialog.show();
                if (registerForPromo)
                    promoManager.registerManually();
                else
                    promoManager.deRegister();
            } else {
                Toast.makeText(context, R.string.internet_conn_required, Toast.LENGTH_SHORT).show();
                //unregister listener to avoid triggering onSharedPreferenceChanged
                getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
                //revert switch
                promoNotification.setChecked(!registerForPromo);
                getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            }


        }


        //update summaries always
        updateSummaries();

    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        DeviceHelper.log(tag, "onPreferenceClick " + key);


        //reset ad consent
        if (preference == resetAdConsentPreference) {
            ViewItemEvents.logViewItem("ad_consent", "reset");
            ConsentManager.resetConsent(getActivity());
            resetAdConsentPreference.setEnabled(false);
        }


        if (key.equals("TRANSLATE")) {
            try {
                // When no app handles the chooser, a short no_app_found toast appears; any other
                // failure while building the intent shows the longer no_market toast.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"translate@mail.example"});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "ScreenRecorder Translation");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "I would like to translate ScreenRecorder to:");

                try {
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, R.string.no_app_found, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(context, R.string.no_market, Toast.LENGTH_LONG).show();
            }
        }

        if (key.equals("ABOUT")) {
            // A new AboutTask is created and executed on every click.
            new AboutTask(context, "").execute();
        }

        if (key.equals("PRIVACY_POLICY")) {
            // Any failure to open the policy page, including having no app to view it, shows the
            // error toast.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://privacy.example/policy.htm"));
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(context, R.string.error, Toast.LENGTH_SHORT).show();
            }
        }


        if (key.equals("BUY")) {
            ProVersionLauncher.launchProVersion(context);
        }


        // Only turning a switch on notifies the host; turning it off does nothing here.
        if (key.equals("RECORD_FACE") && recordFace.isChecked()) {
            captureListener.onRecordFaceEnabled();
        }
        if (key.equals("RECORD_AUDIO") && recordAudio.isChecked()) {
            captureListener.onRecordAudioEnabled();
        }


        //make sure we only show color picker for pro version
        if (key.equals("VIDEO_BANNER_TEXT_COLOR")) {
            // Free users get the upgrade screen instead. Pro users open the picker by calling its
            // handler directly, because a preference keeps one click listener and this fragment
            // replaced the picker's own.
            if (!App.pro) {
                ProVersionLauncher.launchProVersion(context);
            } else {
                bannerTextColor.onPreferenceClick(bannerTextColor);
            }
        }
        if (key.equals("VIDEO_BANNER_TEXT_BG_COLOR")) {
            if (!App.pro) {
                ProVersionLauncher.launchProVersion(context);
            } else {
                bannerTextBgColor.onPreferenceClick(bannerTextBgColor);
            }
        }


        //minimize on record is a pro feature
        if (key.equals("MINIMIZE_ON_RECORD") && !App.pro) {
            minimizeOnRecord.setChecked(false);
            ProVersionLauncher.launchProVersion(context);
        }


        // Returning false lets the preference go on with its default click handling.
        return false;
    }

    public final void updateSummaries() {
        // Fragment getString needs an attached host, so nothing is redrawn while detached.
        if (!isAdded())
            return;

        faceCamSizeSelection.setTitle(String.format(getString(R.string.face_cam_size_tit), faceCamSizeSelection.getEntry()));

        // Value 1 appends the capture_engine_sum note after the entry; any other value shows the
        // entry alone.
        int value = Integer.parseInt(captureEngine.getValue());
        if (value == 1) {
            captureEngine.setSummary(captureEngine.getEntry() + ". " + getString(R.string.capture_engine_sum));
        } else {
            captureEngine.setSummary(captureEngine.getEntry());
        }

        //show the selected mic in the title
        defaultMic.setTitle(withSubtitle(getString(R.string.settings_default_mic_tit), defaultMic.getEntry()));
        videoOrientation.setSummary(videoOrientation.getEntry());

        videoQuality.setTitle(String.format(getString(R.string.recording_quality_tit), videoQuality.getEntry()));
        videoFramerate.setTitle(String.format(getString(R.string.recording_framerate_tit), videoFramerate.getEntry()));

        audioQuality.setTitle(String.format(getString(R.string.audio_quality_tit), audioQuality.getEntry()));

        recordingStartDelay.setTitle(String.format(getString(R.string.recording_start_delay_tit), recordingStartDelay.getEntry()));


        DeviceHelper.log(tag, "" + videoBannerTextSize.getEntry());

        videoBannerTextSize.setSummary(videoBannerTextSize.getEntry());

        selectedLocale.setTitle(selectedLocale.getEntry());

        videoBannerText.setSummary(String.format(getString(R.string.video_banner_sum), videoBannerText.getText()));

        // A null entry means the stored value matches no listed volume, so the title falls back to
        // the volume StorageHelper reports as selected.
        if (recordingLocation.getEntry() == null) {
            updateRecordingLocation();
        } else {
            recordingLocation.setTitle(recordingLocation.getEntry());
        }

        videoOrientation.setSummary(videoOrientation.getEntry());


        // Falls back to the device's default percentage when nothing is stored. Locale.ENGLISH
        // keeps the digits ASCII, giving text such as "720x1280".
        int resolutionPercent = AppPreferences.getInstance().getInt(AppPreferences.PrefKey.VIDEO_SIZE_PERCENT_NEW, DeviceHelper.getDefaultScreenSizePercentage(context)); //base it off current value or default resolution
        ResolutionCalculator resolutionCalculator = new ResolutionCalculator(context);
        Size videoResolution = resolutionCalculator.calculateSize(resolutionPercent, 2);
        videoSizePercent.setSummary(String.format(Locale.ENGLISH, "%dx%d", videoResolution.getWidth(), videoResolution.getHeight()));


        // Defaults to 100 when unset; the number is passed as text into the
        // video_resolution_percent format string.
        int transparency = AppPreferences.getInstance().getInt(AppPreferences.PrefKey.FACECAMERA_TRANSPARENCY, 100);
        faceCamTransparency.setSummary(String.format(getString(R.string.video_resolution_percent), String.valueOf(transparency)));


    }

    private void onResolutionWarningYes(DialogInterface dialog, int which) {
        setResolutionChangeAllowed(true);
    }

    private void onResolutionWarningNo(DialogInterface dialog, int which) {
        Toast.makeText(context, R.string.always_selected_resolution, Toast.LENGTH_SHORT).show();
        setResolutionChangeAllowed(false);
    }

    //stores whether resolution changes are allowed
    public final void setResolutionChangeAllowed(boolean val) {
        //unregister listener to avoid triggering onSharedPreferenceChanged
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        // Receives true from the dialog's Yes button and false from No; the dialog is
        // non-cancelable, so it closes only through one of them.
        AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.ALLOW_RESOLUTION_CHANGE, val);
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    public final void showRecordingFolderWarning() {
        // Built on getActivity() rather than context. The three folder warnings differ only in
        // their first message string, and each appends the shared main text.
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.warning));
        String message = getString(R.string.recording_folder_warn) + getString(R.string.recording_folder_warn_main);
        alertDialog.setMessage(message);
        // OK leads to the second warning.
        alertDialog.setPositiveButton(android.R.string.ok, (d, w) -> onFolderWarningOk(d, w));
        // Showing Alert Message
        alertDialog.show();
    }

    private void onFolderWarningOk(DialogInterface dialog, int which) {
        //Show user warning #2
        showRecordingFolderWarningOne();
    }

    public final void showRecordingFolderWarningOne() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.warning));
        String message = getString(R.string.recording_folder_warn_one) + getString(R.string.recording_folder_warn_main);
        alertDialog.setMessage(message);
        // OK leads to the third and last warning.
        alertDialog.setPositiveButton(android.R.string.ok, (d, w) -> onFolderWarningOneOk(d, w));
        // Showing Alert Message
        alertDialog.show();
    }

    private void onFolderWarningOneOk(DialogInterface dialog, int which) {
        //Show user warning #3
        showRecordingFolderWarningTwo();
    }

    public final void showRecordingFolderWarningTwo() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                getActivity());
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.warning));
        String message = getString(R.string.recording_folder_warn_two) + getString(R.string.recording_folder_warn_main);
        alertDialog.setMessage(message);
        // The last dialog's OK only closes it.
        alertDialog.setPositiveButton(android.R.string.ok, (d, w) -> {
        });
        // Showing Alert Message
        alertDialog.show();
    }

    public final void showVideoPlayerWarning() {
        // Once the user ticks the skip box and presses OK, false is stored and every later call
        // returns here.
        boolean shouldShow = AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.SHOW_VIDEOPLAYER_WARNING, true);
        if (!shouldShow)
            return;
        // Only devices whose name, lower-cased with Locale.ENGLISH, contains the substring checked
        // next get the warning.
        String device = DeviceHelper.getDeviceName().toLowerCase(Locale.ENGLISH);
        if (!device.contains("samsung"))
            return;

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with a null parent because the dialog supplies the container once setView is
        // called.
        View view = inflater.inflate(R.layout.custom_warning_dialog, null);
        final CheckBox checkBox = view.findViewById(R.id.skip);
        alertDialog.setView(view);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.warning));
        alertDialog.setMessage(getString(R.string.video_player_warning));
        alertDialog.setPositiveButton(android.R.string.ok, (d, w) -> {
            if (checkBox.isChecked()) {
                AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.SHOW_VIDEOPLAYER_WARNING, false);
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

}
