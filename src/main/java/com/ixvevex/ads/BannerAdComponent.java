/*
 * Shows a single banner advert inside the activity's ad placeholder frame. The constructor finds
 * the frame and registers the component as a lifecycle observer, and the onCreate callback then
 * calls loadAd. loadAd initializes the ads SDK, adds a new BannerView to the frame, builds a
 * request with optional non-personalized and test-device settings, and reports the outcome to the
 * supplied AdLoadCallback. Nothing here refreshes the banner, and each loadAd call adds one more
 * banner view to the frame.
 */
package com.ixvevex.ads;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.R;

import unnamed.AdEventListener;
import unnamed.AdLoadCallback;
import unnamed.AdRequestOptions;
import unnamed.AdsInitializer;
import unnamed.BannerSize;
import unnamed.BannerView;
import unnamed.BaseActivity;
import unnamed.DebugLog;
import unnamed.LifecycleCallbacks;
import unnamed.LifecycleHost;
import unnamed.ViewItemEvents;

public class BannerAdComponent implements LifecycleCallbacks {
    public final BaseActivity activity;
    public final FrameLayout adPlaceholder;
    public final AdLoadCallback callback;
    /**
     * Read only when loadAd builds the request, so changing it affects later loadAd calls and not
     * one already sent.
     */
    public boolean nonPersonalized;

    public BannerAdComponent(BaseActivity activity, AdLoadCallback callback, boolean nonPersonalized) {
        this.activity = activity;
        // The activity's layout must already contain fl_adplaceholder. Otherwise this returns
        // null, and addView in loadAd throws a NullPointerException.
        adPlaceholder = activity.findViewById(R.id.fl_adplaceholder);
        this.callback = callback;
        this.nonPersonalized = nonPersonalized;
        // Registration comes after every field is assigned, so any lifecycle callback reaching
        // this object sees them set.
        this.activity.getLifecycle().addObserver(this);
    }

    @Override
    public void onCreate(LifecycleHost owner) {
        DebugLog.log("Banner ==> onCreate");
        loadAd();
    }

    public final void loadAd() {
        DebugLog.log("Banner ==> Load ad called");
        AdsInitializer.initialize(activity, "ADMOB_APP_ID_PLACEHOLDER");
        BannerView bannerView = new BannerView(activity);
        bannerView.setAdUnitId("BANNER_AD_UNIT_ID_PLACEHOLDER");
        bannerView.setAdSize(BannerSize.SMART_BANNER);
        // The frame is not cleared first, so a second loadAd call leaves two banners in it.
        adPlaceholder.addView(bannerView);
        AdRequestOptions.Builder adRequestBuilder = new AdRequestOptions.Builder();

        // When set, the request carries an extras bundle for the AdMob adapter with npa set to 1,
        // which the log line ties to serving non-personalized ads.
        if (nonPersonalized) {
            DebugLog.log("Banner ==> User do not want personalised ads. Must server non personalized ads");
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequestBuilder.addExtrasBundle(AdMobAdapter.class, extras);
        }

        // Test devices are added only in debug builds and only when the list exists.
        if (App.debug && DebugLog.testDeviceIds != null) {
            for (String deviceId : DebugLog.testDeviceIds) {
                DebugLog.log("Banner ==> Adding test device id " + deviceId);
                adRequestBuilder.addTestDevice(deviceId);
            }
        }
        // Success and failure are both forwarded to callback. A failure with code 0 to 3 is also
        // logged as an advert error event under the matching name, and any other code reaches only
        // the callback.
        bannerView.setAdListener(new AdEventListener() {
            public void onAdLoaded() {
                DebugLog.log("Banner ==> Ad loaded");
                callback.onAdLoadSucceeded();
            }

            @Override
            public void onAdClosed() {

            }

            public void onAdFailedToLoad(int i) {
                callback.onAdLoadFailed();
                if (i == 3) {
                    DebugLog.log("Banner ==> ERROR_CODE_NO_FILL");
                    ViewItemEvents.logAdvertErrorView("ERROR_CODE_NO_FILL");
                } else if (i == 2) {
                    DebugLog.log("Banner ==> ERROR_CODE_NETWORK_ERROR");
                    ViewItemEvents.logAdvertErrorView("ERROR_CODE_NETWORK_ERROR");
                } else if (i == 1) {
                    DebugLog.log("Banner ==> ERROR_CODE_INVALID_REQUEST");
                    ViewItemEvents.logAdvertErrorView("ERROR_CODE_INVALID_REQUEST");
                } else if (i == 0) {
                    DebugLog.log("Banner ==> ERROR_CODE_INTERNAL_ERROR");
                    ViewItemEvents.logAdvertErrorView("ERROR_CODE_INTERNAL_ERROR");

                }
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClicked() {

            }

            public void onAdImpression() {
                DebugLog.log("Banner ==> Ad was seen by user");
            }

            @Override
            public void onAdOpened() {

            }
        });
        DebugLog.log("Banner ==> Load ad");
        // Loading starts only after the listener is attached, so its outcome is not missed.
        bannerView.loadAd(adRequestBuilder.build());
    }
}
