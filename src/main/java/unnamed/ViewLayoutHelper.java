package unnamed;

import android.annotation.SuppressLint;
import android.view.View;

public class ViewLayoutHelper extends BaseViewLayoutHelper {
    /**
     * Shared by all instances. Once it is false, setFrame does nothing for the rest of the
     * process.
     */
    public static boolean useNativeLayout = true;

    // setLeftTopRightBottom is a hidden API; stop calling it once it turns out to be missing.
    @Override
    @SuppressLint({"NewApi"})
    public void setFrame(View view, int left, int top, int right, int bottom) {
        if (useNativeLayout) {
            try {
                view.setLeftTopRightBottom(left, top, right, bottom);
            } catch (NoSuchMethodError e) {
                useNativeLayout = false;
            }
        }
    }
}
