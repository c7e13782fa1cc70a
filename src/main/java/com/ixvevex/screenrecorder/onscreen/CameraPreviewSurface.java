/*
 * Sizes a SurfaceView to the real display's aspect ratio, fitting it inside the space the parent
 * offers. Every constructor calls initialize, which caches the window manager, the default display
 * and a reusable metrics object for onMeasure.
 */
package com.ixvevex.screenrecorder.onscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.SurfaceView;
import android.view.WindowManager;

import unnamed.AspectRatio;
import unnamed.AspectRatioUtil;

public class CameraPreviewSurface extends SurfaceView {
    private Context context;
    private WindowManager mWindowManager;
    private DisplayMetrics displayMetrics;
    private Display display;
    public CameraPreviewSurface(Context context) {
        super(context);
        final String tag = this.getClass().getName();
        initialize(context);
    }

    public CameraPreviewSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        final String tag = this.getClass().getName();
        initialize(context);
    }

    public CameraPreviewSurface(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final String tag = this.getClass().getName();
        initialize(context);
    }


    private void initialize(Context context) {
        this.context = context;
        mWindowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
        display = mWindowManager.getDefaultDisplay();

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Refreshed on every measure so that a rotation since the last pass is picked up; real
        // metrics include the areas under system bars.
        display.getRealMetrics(displayMetrics);
        // aspect ratio of the real display
        final AspectRatio screenRatio = AspectRatioUtil.toAspectRatio(AspectRatioUtil.getAspectRatioInstance(displayMetrics.widthPixels, displayMetrics.heightPixels));

        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);

        int newWidth;
        int newHeight;

        // Ratio is width over height. With ratio 0.5 and 1000x1000 offered, 1000 > 500, so the
        // result is 500x1000; with 400x1000 offered, the result is 400x800.
        if (originalWidth > originalHeight * screenRatio.ratio) {
            // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating.
            newWidth = (int) (originalHeight * screenRatio.ratio + 0.5);
            newHeight = originalHeight;
        } else {
            newWidth = originalWidth;
            newHeight = (int) (originalWidth / screenRatio.ratio + 0.5);
        }
        setMeasuredDimension(newWidth, newHeight);
    }

}
