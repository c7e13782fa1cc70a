/*
 * Persists the user's ad consent choice in the app's private SharedPreferences and reconciles it
 * with the Google consent SDK. requestConsent pushes the saved status into the SDK and asks it for
 * an update. In the EEA or an unknown region, applyStatus then either reports the stored choice to
 * the ConsentCallback or shows a non-cancelable dialog. The dialog's button routes the picked
 * radio option to onConsentSelected, which saves the choice and notifies the callback. All
 * instance methods read the context through a weak reference, so it may be gone by the time a
 * callback runs.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Switch;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.R;

import java.lang.ref.WeakReference;

/**
 * Helper to show consent dialog
 */
public class ConsentManager {
    public static final String TAG = "ConsentManager";
    public WeakReference<Context> contextRef;
    public ConsentCallback listener;
    public String[] publisherIds = {""};

    /**
     * @param context  Context
     * @param listener listener to consent callback
     */
    public ConsentManager(Context context, ConsentCallback listener) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
    }

    /**
     * Get current consent saved status
     *
     * @param context context
     * @return com.google.ads.consent.ConsentStatus
     */
    public static ConsentStatus getSavedStatus(Context context) {
        SharedPreferences prefs = getPreferences(context);
        // A missing key falls back to UNKNOWN; a stored name that matches no ConsentStatus
        // constant makes valueOf throw IllegalArgumentException.
        String savedStatusName = prefs.getString("consent_status", ConsentStatus.UNKNOWN.name());
        return ConsentStatus.valueOf(savedStatusName);
    }

    /**
     * Resets the saved consent status
     *
     * @param context context
     */
    public static void resetConsent(Context context) {
        saveStatus(context, ConsentStatus.UNKNOWN);
    }

    /**
     * @param context context
     * @return if the app is in EU
     */
    public static boolean isInEu(Context context) {
        return ConsentInformation.getInstance(context).isRequestLocationInEeaOrUnknown();
    }

    /**
     * Request Consent info status and show consent dialog if necessary
     */
    public void requestConsent() {
        DeviceHelper.log(TAG, "Get saved consent status from settings");
        final ConsentStatus savedStatus = getSavedStatus(contextRef.get());

        DeviceHelper.log(TAG, "Set saved consent status on SDK to " + savedStatus.name());
        // The saved status is set on the SDK before the update request, so the SDK starts from the
        // last choice made in this dialog.
        ConsentInformation.getInstance(contextRef.get()).setConsentStatus(savedStatus);

        DeviceHelper.log(TAG, "Process status");
        // The update runs asynchronously, so the listener fires later, possibly after the weakly
        // held context has been collected.
        ConsentInformation.getInstance(contextRef.get()).requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onFailedToUpdateConsentInfo(String reason) {
                DeviceHelper.log(TAG, "User's consent status failed to update with error: " + reason + ". Call consentListener.onConsent(false)");
                // A failed update is reported the same way as personalized consent, as
                // onConsent(false).
                listener.onConsent(false);
            }

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // isRequestLocationInEeaOrUnknown also returns true when the location is unknown,
                // so those users go through applyStatus as well.
                if (ConsentManager.isInEu(contextRef.get())) {
                    DeviceHelper.log(TAG, "User is in the EU. Set consent status");
                    applyStatus(consentStatus);
                } else {
                    DeviceHelper.log(TAG, "Not in the EU. No consent needed. Call consentListener.onConsent(false)");
                    listener.onConsent(false);
                }
            }

        });
    }

    public static void saveStatus(Context context, ConsentStatus status) {
        SharedPreferences.Editor preferencesEditor = getPreferences(context).edit();
        preferencesEditor.putString("consent_status", status.name());
        // apply() writes to disk in the background, but getString sees the new value right away in
        // the same process.
        preferencesEditor.apply();

    }

    public static SharedPreferences getPreferences(Context context) {
        // The preferences file is named after the package, so it is shared with any other code
        // that opens that same name.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }


    public final void showConsentDialog() {
        // The context is held weakly; once it is gone there is nothing to show the dialog on.
        final Context context = contextRef.get();
        if (context == null) {
            return;
        }

        final Dialog alertDialog = new Dialog(context);
        // Back press and outside taps cannot close the dialog, so the continue button is the only
        // way out.
        alertDialog.setCancelable(false);

        final View view = LayoutInflater.from(context).inflate(R.layout.advert_consent_layout, null);
        alertDialog.setContentView(view);
        final Button button = view.findViewById(R.id.buttonContinue);
        final RadioGroup radioGroup = view.findViewById(R.id.adChoices);
        // Checking any option enables the button; nothing here disables it again.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> button.setEnabled(true));


        final Switch firebaseAnalyticsSwitch = view.findViewById(R.id.buttonAnalytics);
        // Analytics counts as enabled until the user turns the switch off.
        firebaseAnalyticsSwitch.setChecked(AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.ANALYTICS_ENABLED, true));
        firebaseAnalyticsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            DeviceHelper.log(TAG, "Firebase Analytics is " + (isChecked ? "" : "off"));
            ((App) App.getAppContext()).getAnalytics().setAnalyticsCollectionEnabled(isChecked);
            AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.ANALYTICS_ENABLED, isChecked);
        });

        button.setOnClickListener(v -> onConsentSelected(alertDialog, radioGroup, v));
        // The context is checked a second time. Any exception from show() is printed and
        // swallowed, so the dialog simply does not appear.
        if (contextRef.get() != null) {
            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps a status to an outcome: PERSONALIZED gives onConsent(false), NON_PERSONALIZED gives
     * onConsent(true), and UNKNOWN shows the dialog without notifying the callback yet.
     */
    public final void applyStatus(ConsentStatus status) {
        switch (status) {
            case PERSONALIZED:
                DeviceHelper.log(TAG, "User selected PERSONALIZED. Call consentListener.onConsent(false)");
                listener.onConsent(false);
                break;
            case NON_PERSONALIZED:
                DeviceHelper.log(TAG, "User selected NON_PERSONALIZED. Call onConsent(true)");
                listener.onConsent(true);
                break;
            case UNKNOWN:
                DeviceHelper.log(TAG, "User's consent status is UNKNOWN. Call requestConsentForm");
                showConsentDialog();
                break;
            default:
                break;
        }

    }

    /**
     * The current dialog is dismissed first, so the -1 case (nothing checked) opens a fresh dialog
     * rather than leaving the old one up. The upgrade choice saves no status, so a later
     * requestConsent still finds the previous saved value.
     */
    private void onConsentSelected(Dialog dialog, RadioGroup radioGroup, View view) {
        dialog.dismiss();
        switch (radioGroup.getCheckedRadioButtonId()) {

            case -1:
                DeviceHelper.log(TAG, "No consent selected");
                showConsentDialog();
                break;
            case R.id.see_relevant_ads:
                DeviceHelper.log(TAG, "Relevant ads selected");
                saveStatus(contextRef.get(), ConsentStatus.PERSONALIZED);
                listener.onConsent(false);
                ViewItemEvents.logViewItem("ad_consent", "PERSONALIZED");
                break;
            case R.id.see_non_relevant_ads:
                DeviceHelper.log(TAG, "Non-Relevant ads selected");
                saveStatus(contextRef.get(), ConsentStatus.NON_PERSONALIZED);
                listener.onConsent(true);
                ViewItemEvents.logViewItem("ad_consent", "NON_PERSONALIZED");
                break;
            case R.id.no_ads:
                DeviceHelper.log(TAG, "Pro upgrade selected");
                ViewItemEvents.logViewItem("ad_consent", "UPGRADE");
                listener.onUpgrade();
                break;
            default:
                break;
        }
    }

    /**
     * Each choice reaches the callback through exactly one method: onConsent for a personalized or
     * non-personalized choice, onUpgrade for the upgrade option.
     */
    public interface ConsentCallback {
        /**
         * @param shouldHide true when non-personalized ads were chosen
         */
        void onConsent(boolean shouldHide);

        /* Called when the pro upgrade is selected */
        void onUpgrade();


    }
}
