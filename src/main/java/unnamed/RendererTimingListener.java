/*
 * Times renderer requests: onStart stores the clock time in the metrics, and onStop or onError
 * records the time elapsed since then. Each does so only while RENDERER_TIMING_ENABLED is true and
 * only for RENDERER requests.
 */
package unnamed;

public final class RendererTimingListener implements RequestEventListener {
    public final RendererMetrics metrics;

    public RendererTimingListener(RendererMetrics metrics) {
        this.metrics = metrics;
    }

    @Override
    public final void onStart(RequestType requestType, String str) {
        if (ConfigManager.getInstance().getValue(ConfigKeys.RENDERER_TIMING_ENABLED).booleanValue() && RequestType.RENDERER == requestType) {
            this.metrics.setStartTime(Ads.getClock().currentTimeMillis());
        }
    }

    @Override
    public final void onError(RequestType requestType, String str, Throwable th) {
        // A stored start time of 0 counts as never started, so nothing is recorded. Example: start
        // 1000 and error at 1250 record 250.
        if (ConfigManager.getInstance().getValue(ConfigKeys.RENDERER_TIMING_ENABLED).booleanValue() && RequestType.RENDERER == requestType && this.metrics.getStartTime() != 0L) {
            this.metrics.recordDuration(Ads.getClock().currentTimeMillis() - this.metrics.getStartTime());
        }
    }

    @Override
    public final void onProgress(RequestType requestType, String str) {
    }

    @Override
    public final void onStop(RequestType requestType, String str) {
        if (ConfigManager.getInstance().getValue(ConfigKeys.RENDERER_TIMING_ENABLED).booleanValue() && RequestType.RENDERER == requestType && this.metrics.getStartTime() != 0L) {
            this.metrics.recordDuration(Ads.getClock().currentTimeMillis() - this.metrics.getStartTime());
        }
    }
}
