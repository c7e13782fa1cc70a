/*
 * Image view that scales its drawable to fill the view's width and anchors it at the top, so any
 * overflow is cropped at the bottom.
 */
package com.ixvevex.screenrecorder.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.BaseImageView;

public class ImageViewTopCrop extends BaseImageView {

    public ImageViewTopCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The MATRIX scale type is required, or the matrix set in setFrame would be ignored.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    public boolean setFrame(int l, int t, int r, int b) {
        if (getDrawable() != null) {
            Matrix matrix = getImageMatrix();
            // scale to fit the view's width, anchored at the top-left corner
            float scaleFactor = (float) getMeasuredWidth() / (float) getDrawable().getIntrinsicWidth();
            matrix.setScale(scaleFactor, scaleFactor, 0, 0);
            setImageMatrix(matrix);
        }
        return super.setFrame(l, t, r, b);
    }
}
