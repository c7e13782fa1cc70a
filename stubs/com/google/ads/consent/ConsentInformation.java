// Stand-in for the Google ads consent SDK's ConsentInformation (com.google.ads.consent, not served on Maven Central):
// the EEA check uses the device's network or locale country instead of Google's server.
package com.google.ads.consent;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ConsentInformation {
    private static final List<String> EEA = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR",
            "DE", "GR", "HU", "IS", "IE", "IT", "LV", "LI", "LT", "LU", "MT", "NL", "NO", "PL", "PT", "RO", "SK", "SI",
            "ES", "SE", "GB", "CH");
    private static ConsentInformation instance;
    private final Context context;
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    private ConsentInformation(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) instance = new ConsentInformation(context);
        return instance;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getNetworkCountryIso();
        if (TextUtils.isEmpty(country)) country = Locale.getDefault().getCountry();
        return TextUtils.isEmpty(country) || EEA.contains(country.toUpperCase(Locale.US));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }

    /**
     * Answers at once with the status last set, ignores the publisher ids and never fails; the SDK
     * asks Google's server and answers later.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(consentStatus);
    }
}
