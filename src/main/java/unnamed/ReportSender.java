/*
 * Builds report URLs from a fixed set of base parameters and a caller-supplied map. The URL is
 * fetched on the executor only when either of two config flags is on. Base parameters are gathered
 * once in the constructor. Callers take a copy with getParams or getParamsConcurrent, add their
 * own entries, and pass the result to send.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public final class ReportSender {
    public final UrlSender urlSender;
    public final Executor executor;
    public final Context context;
    public final String packageName;
    public final Map<String, String> params;
    public final String baseUrl;

    /**
     * The base URL and experiment ids are read from config once here, so later config changes do
     * not reach this sender.
     */
    public ReportSender(final Executor executor, final UrlSender urlSender, final Context context) {
        super();
        this.params = new HashMap<String, String>();
        this.baseUrl = ConfigManager.getInstance().get(ConfigKeys.URL_KEY);
        this.executor = executor;
        this.urlSender = urlSender;
        this.context = context;
        this.packageName = context.getPackageName();
        this.params.put("s", "gmob_sdk");
        this.params.put("v", "3");
        this.params.put("os", Build.VERSION.RELEASE);
        this.params.put("sdk", Build.VERSION.SDK);
        Ads.getUtils();
        this.params.put("device", RecorderService.getDeviceName());
        this.params.put("app", this.packageName);
        Ads.getUtils();
        this.params.put("is_lite_sdk", RecorderService.isLiteSdk(context) ? "1" : "0");
        // Experiment ids are joined with commas into a single value.
        this.params.put("e", TextUtils.join(",", ConfigKeys.getExperimentIds()));
    }

    /**
     * Returns a fresh copy each time, so callers can add entries without touching the shared base
     * map.
     */
    public final Map<String, String> getParams() {
        return new HashMap<String, String>(this.params);
    }

    public final ConcurrentHashMap<String, String> getParamsConcurrent() {
        return new ConcurrentHashMap<String, String>(this.params);
    }

    /**
     * Only the entries of the given map are appended as query parameters. Base parameters are sent
     * only if the caller copied them into it.
     */
    public final void send(final Map<String, String> map) {
        final Uri.Builder buildUpon = Uri.parse(this.baseUrl).buildUpon();
        for (final Map.Entry<String, String> entry : map.entrySet()) {
            buildUpon.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        final String url = buildUpon.build().toString();
        boolean shouldPing = false;
        // Sends when at least one of FLAG_ONE or FLAG_TWO is set. With both off, the URL is only
        // logged.
        if (!ConfigManager.getInstance().get(ConfigKeys.FLAG_ONE) && !ConfigManager.getInstance().get(ConfigKeys.FLAG_TWO)) {
            shouldPing = false;
        }
        else {
            shouldPing = true;
        }
        if (shouldPing) {
            // The fetch runs on the executor, so send returns without waiting for the network.
            this.executor.execute(() -> this.urlSender.send(url));
        }
        // Logging happens whether or not the URL was sent.
        AdsLogger.logVerbose(url);
    }
}
