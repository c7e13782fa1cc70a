/*
 * During measure, one side of the size given by the parent is shrunk so the measured size keeps
 * the stored width:height ratio; if either ratio term is zero, the given size is used unchanged.
 */
package com.ixvevex.screenrecorder.onscreen.test1;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

// TextureView that measures itself to keep the aspect ratio set by setAspectRatio
public class ScaledTextureView extends TextureView {
    public int ratioWidth = 0;
    public int ratioHeight = 0;

    public ScaledTextureView(Context context) {
        super(context);
    }

    public ScaledTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaledTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setAspectRatio(int width, int height) { // Set aspect ratio of width and height
        // Negative values are rejected, while zero is allowed and turns the ratio off.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        // Requests a new layout so the ratio takes effect at the next measure.
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // Integer arithmetic truncates. For a 4:3 ratio in 1000x900, 900*4/3 is 1200, which is
            // more than 1000, so the result is 1000x750.
            if (width < height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            }
        }
    }
}
