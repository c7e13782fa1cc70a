package unnamed;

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
        return ConsentInformation.e(context).h();
    }

    /**
     * Request Consent info status and show consent dialog if necessary
     */
    public void requestConsent() {
        DebugLog.log("Get saved consent status from settings");
        final ConsentStatus savedStatus = getSavedStatus(contextRef.get());

        DebugLog.log("Set saved consent status on SDK to " + savedStatus.name());
        ConsentInformation.e(contextRef.get()).o(savedStatus);

        DebugLog.log("Process status");
        ConsentInformation.e(contextRef.get()).l(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void a(String reason) {
                DebugLog.log("User's consent status failed to update with error: " + reason + ". Call consentListener.onConsent(false)");
                listener.onConsent2(false);
            }

            @Override
            public void b(ConsentStatus consentStatus) {
                if (ConsentManager.isInEu(contextRef.get())) {
                    DebugLog.log("User is in the EU. Set consent status");
                    applyStatus(consentStatus);
                } else {
                    DebugLog.log("Not in the EU. No consent needed. Call consentListener.onConsent(false)");
                    listener.onConsent2(false);
                }
            }

        });
    }

    public static void saveStatus(Context context, ConsentStatus status) {
        SharedPreferences.Editor preferencesEditor = getPreferences(context).edit();
        preferencesEditor.putString("consent_status", status.name());
        preferencesEditor.apply();

    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "", Context.MODE_PRIVATE);
    }


    public final void showConsentDialog() {

        final AppDialog alertDialog = new AppDialog(contextRef.get());
        alertDialog.setCancelable(false);

        final View view = LayoutInflater.from(contextRef.get()).inflate(R.layout.advert_consent_layout, null);
        alertDialog.setContentView(view);
        final Button button = view.findViewById(R.id.buttonContinue);
        final RadioGroup radioGroup = view.findViewById(R.id.adChoices);
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> button.setEnabled(true));


        final Switch firebaseAnalyticsSwitch = view.findViewById(R.id.buttonAnalytics);
        firebaseAnalyticsSwitch.setChecked(AppPreferences.getInstance().getBoolean(AppPreferences.PrefKey.ANALYTICS_ENABLED, true));
        firebaseAnalyticsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            DebugLog.log("Firebase Analytics is " + (isChecked ? "" : "off"));
            ((App) App.getAppContext()).getAnalytics().b(isChecked);
            AppPreferences.getInstance().putBoolean(AppPreferences.PrefKey.ANALYTICS_ENABLED, isChecked);
        });

        button.setOnClickListener(v -> onConsentSelected(alertDialog, radioGroup, v));
        if (contextRef.get() != null) {
            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void applyStatus(ConsentStatus status) {
        switch (status) {
            case PERSONALIZED:
                DebugLog.log("User selected PERSONALIZED. Call consentListener.onConsent(false)");
                listener.onConsent2(false);
                break;
            case NON_PERSONALIZED:
                DebugLog.log("User selected NON_PERSONALIZED. Call onConsent(true)");
                listener.onConsent2(true);
                break;
            case UNKNOWN:
                DebugLog.log("User's consent status is UNKNOWN. Call requestConsentForm");
                showConsentDialog();
                break;
            default:
                break;
        }

    }

    private void onConsentSelected(AppDialog dialog, RadioGroup radioGroup, View view) {
        dialog.dismiss();
        switch (radioGroup.getCheckedRadioButtonId()) {

            case -1:
                DebugLog.log("No consent selected");
                showConsentDialog();
                break;
            case R.id.see_relevant_ads:
                DebugLog.log("Relevant ads selected");
                saveStatus(contextRef.get(), ConsentStatus.PERSONALIZED);
                listener.onConsent2(false);
                ViewItemEvents.logViewItem("ad_consent", "PERSONALIZED");
                break;
            case R.id.see_non_relevant_ads:
                DebugLog.log("Non-Relevant ads selected");
                saveStatus(contextRef.get(), ConsentStatus.NON_PERSONALIZED);
                listener.onConsent2(true);
                ViewItemEvents.logViewItem("ad_consent", "NON_PERSONALIZED");
                break;
            case R.id.no_ads:
                DebugLog.log("Pro upgrade selected");
                ViewItemEvents.logViewItem("ad_consent", "UPGRADE");
                listener.onUpgrade();
                break;
            default:
                break;
        }
    }

    public interface ConsentCallback {
        /**
         * @param shouldHide true when non-personalized ads were chosen
         */
        void onConsent2(boolean shouldHide);

        /* Called when the pro upgrade is selected */
        void onUpgrade();


    }
}
