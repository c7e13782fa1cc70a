package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * The Handler CaptureService reports its RecordingState to (setMessageHandler), turned into
 * onRecordingChanged; a click on the record control it is set on becomes onRecordClick.
 */
public class CaptureStateListener extends Handler implements View.OnClickListener {
    public final Callback callback;

    public CaptureStateListener(Callback callback) {
        super(Looper.getMainLooper());
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.obj instanceof RecordingConfig.RecordingState) {
            callback.onRecordingChanged(msg.obj == RecordingConfig.RecordingState.RECORDING);
        }
    }

    @Override
    public void onClick(View view) {
        callback.onRecordClick();
    }

    public interface Callback {
        void onRecordClick();

        void onRecordingChanged(boolean recording);
    }
}
