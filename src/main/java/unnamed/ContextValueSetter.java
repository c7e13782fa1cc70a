/*
 * Forwards each value it receives to RecorderService.handleValue with the stored context and key,
 * calling Ads.initialize before every forward.
 */
package unnamed;

import android.content.Context;

public final class ContextValueSetter implements ValueListener {
    public final Context context;
    public final String key;

    public ContextValueSetter(RecorderService recorderService, Context context, String str) {
        this.context = context;
        this.key = str;
    }

    @Override
    public final void setValue(String str) {
        Ads.initialize();
        RecorderService.handleValue(this.context, this.key, str);
    }
}
