/*
 * Shows a native advert in the activity's ad placeholder frame and reloads it roughly every two
 * minutes while the activity is in the foreground. The constructor inflates the ad layout, records
 * the locale's layout direction, initializes the ads SDK, starts a first load with refreshAd(true)
 * and then registers for lifecycle events. A loaded ad is bound by populateAdView and swapped into
 * the frame by showAd. A successful load posts refreshRunnable for 120 seconds later, while a
 * failure posts it only if the last recorded failure is older than that. onPause and onDestroy
 * cancel the pending runnable, and onResume reposts it or reloads at once based on lastLoadTime,
 * with initialLoad preventing a second post right after creation.
 */
package com.ixvevex.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ixvevex.screenrecorder.App;
import com.ixvevex.screenrecorder.R;

import unnamed.AdEventListener;
import unnamed.AdLoadCallback;
import unnamed.AdRequestOptions;
import unnamed.AdsInitializer;
import unnamed.BaseActivity;
import unnamed.DebugLog;
import unnamed.LifecycleCallbacks;
import unnamed.LifecycleHost;
import unnamed.NativeAdAssets;
import unnamed.NativeAdLoader;
import unnamed.NativeOptions;
import unnamed.TextDirectionUtils;
import unnamed.UnifiedAd;
import unnamed.VideoSettings;
import unnamed.ViewItemEvents;

public class NativeAdComponent implements LifecycleCallbacks {

    public final BaseActivity activity;
    public final UnifiedNativeAdView adView;
    public final FrameLayout adPlaceholder;
    public final AdLoadCallback callback;
    public boolean nonPersonalized;
    /**
     * SystemClock.elapsedRealtime() at the moment a request was sent, not when it loaded. A
     * failure resets it to 0 so that the next onResume computes a large elapsed time and reloads.
     */
    public long lastLoadTime;
    /**
     * Time of the last failure that scheduled a retry. It starts at 0, so the first failure always
     * schedules one.
     */
    public long lastFailTime;
    public final Handler refreshHandler;
    public Runnable refreshRunnable;
    /**
     * True only between the constructor's refreshAd(true) and the next pause or timer tick. While
     * it is true, onResume posts nothing, because the load already in flight will post the refresh
     * itself.
     */
    public boolean initialLoad;
    /**
     * While true, refreshAd sends no request and only cancels the pending runnable.
     */
    public boolean paused;
    /**
     * Set from the locale in the constructor, and read only to choose the AdChoices placement.
     */
    public int localeDirection = -1;

    public NativeAdComponent(BaseActivity activity, AdLoadCallback callback, boolean nonPersonalized) {
        this.activity = activity;
        adPlaceholder = activity.findViewById(R.id.fl_adplaceholder);
        this.callback = callback;
        this.nonPersonalized = nonPersonalized;
        // The no-argument Handler uses the constructing thread's Looper, so refreshRunnable runs
        // on that thread.
        refreshHandler = new Handler();
        // A single Runnable instance is kept so that every removeCallbacks call can cancel exactly
        // what postDelayed scheduled.
        refreshRunnable = this::onRefreshTimer;
        // Inflated once and reused for every ad. showAd re-populates it and moves it back into the
        // frame.
        adView = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.admob_unified, null);
        localeDirection = TextDirectionUtils.getLayoutDirection(activity.getResources().getConfiguration().locale);
        AdsInitializer.initialize(activity, "ADMOB_APP_ID_PLACEHOLDER");
        refreshAd(true);
        activity.getLifecycle().addObserver(this);
    }

    private void onRefreshTimer() {
        DebugLog.log("Native ==> Reached to timer. Refresh advert");
        initialLoad = false;
        // Cancels any other pending copy of the runnable so that only one refresh chain stays
        // alive.
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshAd(false);
    }

    private void showAd(UnifiedAd nativeAd) {
        // Binding happens before the view is attached, so the frame never shows the previous ad's
        // text with the new ad.
        populateAdView(nativeAd, adView);
        adPlaceholder.removeAllViews();
        adPlaceholder.addView(adView);
    }

    @Override
    public void onResume(LifecycleHost owner) {
        DebugLog.log("Native ==> onResume");
        paused = false;
        if (!initialLoad) {
            long timeSinceLastLoad = SystemClock.elapsedRealtime() - lastLoadTime;
            // For example, a load sent 50 s ago gives a delay of 70000 ms, so the refresh is
            // posted for 70 s later. A load sent 130 s ago reloads immediately.
            if (timeSinceLastLoad < 120000L) {
                long delay = 120000L - timeSinceLastLoad;
                DebugLog.log("Native ==> Resumed. Post handler to refresh ads in " + (delay / 1000L) + " seconds");
                refreshHandler.postDelayed(refreshRunnable, delay);
            } else {
                DebugLog.log("Native ==> Resumed. refresh ad");
                refreshAd(false);
            }
        } else {
            DebugLog.log("Native ==> Resumed. But resume was after  on activity created. Do not post handler as it will already be posted once refreshAd called on activity created");
        }
    }

    @Override
    public void onDestroy(LifecycleHost owner) {
        DebugLog.log("Native ==> Destroyed. Remove handler callbacks");
        if (refreshHandler != null) {
            refreshHandler.removeCallbacks(refreshRunnable);
        }
    }

    @Override
    public void onPause(LifecycleHost owner) {
        DebugLog.log("Native ==> Paused. Remove handler callbacks");
        // Cleared so that the next onResume schedules a refresh instead of assuming the
        // creation-time load will do it.
        initialLoad = false;
        paused = true;
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    public final String truncateBody(String body) {
        if (body == null) {
            return body;
        }
        // Bodies of 110 characters or more are cut to 110 and "..." is appended, so both a
        // 150-character and a 110-character body become 113 characters. Null and shorter bodies
        // are returned unchanged.
        if (body.length() >= 110) {
            return body.substring(0, 110)+"...";
        } else return body;
    }

    public final void populateAdView(UnifiedAd unifiedNativeAd, UnifiedNativeAdView adView) {
        DebugLog.log("Native ==> populateUnifiedAdView");
        adView.setHeadlineView(adView.findViewById(R.id.unifiedad_headline));
        adView.setBodyView(adView.findViewById(R.id.unifiedad_body));
        adView.setCallToActionView(adView.findViewById(R.id.unifiedad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.unifiedad_app_icon));
        adView.setAdvertiserView(adView.findViewById(R.id.unifiedad_advertiser));
        adView.setStarRatingView(adView.findViewById(R.id.unifiedad_stars));
        // The star rating view is always hidden, whatever the ad supplies.
        adView.getStarRatingView().setVisibility(View.GONE);
        // Only the headline is null-checked, and the body, call to action and advertiser are set
        // directly.
        if (unifiedNativeAd.getHeadline() != null) {
            ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        }
        ((TextView) adView.getBodyView()).setText(truncateBody(unifiedNativeAd.getBody()));
        ((TextView) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());

        NativeAdAssets.Image icon = unifiedNativeAd.getIcon();
        if (icon == null) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout.
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        // Called after all asset views are registered and filled, so the ad is attached to a fully
        // bound view.
        adView.setNativeAd(unifiedNativeAd);
    }

    /**
     * Loads a new ad. Pass true when called from the constructor (activity creation) so that
     * onResume does not post the refresh runnable a second time.
     */
    public final void refreshAd(boolean initiailLoad) {
        DebugLog.log("Native ==> Refresh ad called");
        // Requests are sent only while not paused. A load started from onResume runs after paused
        // has been cleared.
        if (activity != null && !paused) {
            this.initialLoad = initiailLoad;
            lastLoadTime = SystemClock.elapsedRealtime();
            NativeAdLoader.Builder builder = new NativeAdLoader.Builder(activity, "NATIVE_AD_UNIT_ID_PLACEHOLDER");
            builder.setUnifiedAdListener(nativeAd -> showAd(nativeAd));
            NativeOptions.Builder builder2 = new NativeOptions.Builder();
            // A localeDirection of 0 selects AdChoices placement 1, and any other value, including
            // the initial -1, selects 0. Videos start muted.
            NativeOptions adOptions = builder2.setAdChoicesPlacement(localeDirection == 0 ? 1 : 0).setVideoOptions(new VideoSettings.Builder().setStartMuted(true).build()).build();
            builder.setNativeAdOptions(adOptions);
            builder.setAdListener(new AdEventListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdLoaded() {

                    DebugLog.log("Native ==> Ad loaded. Post handler to refresh");
                    callback.onAdLoadSucceeded();
                    // The next refresh is timed from the successful load, 120 s later.
                    refreshHandler.postDelayed(refreshRunnable, 120000L);
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    callback.onAdLoadFailed();
                    lastLoadTime = 0L;
                    long timeSinceLastFail = SystemClock.elapsedRealtime() - lastFailTime;
                    DebugLog.log("Native ==> timeSinceLastFail is " + (timeSinceLastFail / 1000L) + " seconds");
                    // For example, the first failure finds lastFailTime at 0, so it posts a retry
                    // in 120 s and records the time. A further failure within 120 s of that
                    // schedules nothing, and the next load then waits for onResume.
                    if (timeSinceLastFail > 120000L) {
                        DebugLog.log("Native ==> timeSinceLastFail is larger than 120. Post handler to refresh");
                        refreshHandler.postDelayed(refreshRunnable, 120000L);
                        lastFailTime = SystemClock.elapsedRealtime();
                    } else {
                        DebugLog.log("Native ==> timeSinceLastFail is smaller than 120 do not post refreshHandler");
                    }
                    // Codes 0 to 3 are also logged as an advert error event under the matching
                    // name, and any other code is only passed to the callback.
                    if (i == 3) {
                        DebugLog.log("Native ==> ERROR_CODE_NO_FILL");
                        ViewItemEvents.logAdvertErrorView("ERROR_CODE_NO_FILL");

                    } else if (i == 2) {
                        DebugLog.log("Native ==> ERROR_CODE_NETWORK_ERROR");
                        ViewItemEvents.logAdvertErrorView("ERROR_CODE_NETWORK_ERROR");

                    } else if (i == 1) {
                        DebugLog.log("Native ==> ERROR_CODE_INVALID_REQUEST");
                        ViewItemEvents.logAdvertErrorView("ERROR_CODE_INVALID_REQUEST");

                    } else if (i == 0) {
                        DebugLog.log("Native ==> ERROR_CODE_INTERNAL_ERROR");
                        ViewItemEvents.logAdvertErrorView("ERROR_CODE_INTERNAL_ERROR");
                    }
                }

                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdImpression() {
                    DebugLog.log("Native ==> Ad was seen by user");
                }

                @Override
                public void onAdOpened() {

                }
            });
            NativeAdLoader build = builder.build();
            // The request options are built as in the banner component: npa extras when
            // nonPersonalized is set, and test devices in debug builds.
            AdRequestOptions.Builder builder3 = new AdRequestOptions.Builder();
            if (nonPersonalized) {
                DebugLog.log("Native ==> User do not want personalised ads. Must server non personalized ads");
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                builder3.addExtrasBundle(AdMobAdapter.class, extras);
            }
            if (App.debug && DebugLog.testDeviceIds != null) {
                for (String deviceId : DebugLog.testDeviceIds) {
                    DebugLog.log("Native ==> Adding test device id " + deviceId);
                    builder3.addTestDevice(deviceId);
                }
            }
            DebugLog.log("Native ==> Load ad");
            build.loadAd(builder3.build());
        } else {
            // Reached when paused. Removing the runnable stops the refresh chain until onResume
            // restarts it.
            DebugLog.log("Native ==> Activity paused " + paused + " , Activity destroyed " + (activity == null) + ". Do not refresh advert and remove callbacks");
            if (refreshHandler != null) {
                refreshHandler.removeCallbacks(refreshRunnable);
            }
        }
    }
}
