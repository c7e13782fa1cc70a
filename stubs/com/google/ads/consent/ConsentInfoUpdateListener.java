// Stand-in for the Google ads consent SDK's ConsentInfoUpdateListener (com.google.ads.consent, not served on Maven Central).
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
