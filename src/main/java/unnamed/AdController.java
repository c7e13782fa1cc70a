/*
 * Interface a view-bound component implements so callers can track events, check readiness, and
 * pause or resume it.
 */
package unnamed;

import android.view.View;

import java.util.Map;

public interface AdController {
    void attach(View view);

    void track(String name, Map<String, String> params, int type);

    boolean isReady();

    void record(String gmaSdkSignals);

    AdConfig getConfig();

    void pause();

    void resume();

    String[] filter(String[] values);
}
