// Stand-in for the Google ads consent SDK's ConsentStatus (com.google.ads.consent, not served on Maven Central).
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
