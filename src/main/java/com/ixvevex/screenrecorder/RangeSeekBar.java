/*
 * An ImageView that draws a horizontal track with one or two thumb bitmaps and lets the user drag
 * them to pick a sub-range of the absolute min and max. The selection is held as normalizedMin and
 * normalizedMax in 0..1. valueFromNormalized and normalizedFromValue map it to and from T using
 * cached double bounds and a NumberConverter, while normalizedToPixel and pixelToNormalized map it
 * to and from x positions. Touch handling finds the thumb under the finger, moves it through the
 * clamping setters and notifies the listener on release, or on every move if enabled.
 */
package com.ixvevex.screenrecorder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import unnamed.DensityUtils;
import unnamed.NumberConverter;
import unnamed.OnRangeSeekBarChangeListener;
import unnamed.StyleableAttrs;
import unnamed.Thumb;

/**
 * Widget that lets users select a minimum and maximum value on a given numerical range.
 *
 * @param <T> The Number type of the range values.
 */
@SuppressWarnings("unused")
public class RangeSeekBar<T extends Number> extends ImageView {
    public static final Integer DEFAULT_MIN = 0;
    public static final Integer DEFAULT_MAX = 100;
    /**
     * Opaque red, used for the selected segment once the selection differs from the full range.
     */
    public static final int HIGHLIGHT_COLOR = Color.argb(0xff, 249, 70, 70);
    private final Paint paint;
    private final float thumbWidth;
    /**
     * The half sizes centre the thumbs: horizontally on their x position and vertically on the
     * track.
     */
    private final float thumbHalfWidth;
    private final float thumbHalfHeight;
    private final Bitmap thumbNormal;
    private final Bitmap thumbPressed;
    private final Bitmap thumbDisabled;
    private final int thumbCount;
    private T absoluteMinValue, absoluteMaxValue;
    /**
     * The setNormalized setters keep 0 <= normalizedMin <= normalizedMax <= 1; restoring instance
     * state writes these fields directly.
     */
    private double normalizedMin = 0.;
    private double normalizedMax = 1.;
    /**
     * Cached double forms of the absolute bounds; updateRange must run whenever those bounds
     * change, or every conversion uses stale values.
     */
    private double minDoubleValue;
    private double maxDoubleValue;
    private NumberConverter numberConverter;
    private float padding;
    /**
     * Y coordinate of the top of the thumb bitmaps; the 1dp track is centred thumbHalfHeight below
     * it.
     */
    private int trackTop;
    private int textSize;
    private int labelPadding;
    private RectF trackRect;
    /**
     * Thumb currently held, or null when no touch is on a thumb; moveThumb and the pressed bitmap
     * choice read it.
     */
    private Thumb pressedThumb = null;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;
    private int activePointerId = 255;
    private int touchSlop;
    /**
     * X of the last down event, which is the reference for the touch-slop test in ACTION_MOVE.
     */
    private float touchX;
    private boolean singleThumb;
    private boolean dragging;
    /**
     * Left inset of the track, padding plus half a thumb; the right end sits the same distance
     * from the right edge. It stays 0 until the first onDraw, so pixel conversions before then use
     * no inset.
     */
    private float rangeStartX;

    /**
     * Final fields can only be assigned in a constructor, so each constructor decodes the bitmaps
     * and derives the thumb sizes before init, which reads thumbHalfHeight to place the track.
     */
    public RangeSeekBar(Context context) {
        super(context);
        thumbCount = 1;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbNormal = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_thumb_normal);
        thumbPressed = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_thumb_pressed);
        thumbDisabled = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_thumb_disabled);
        thumbWidth = thumbNormal.getWidth();
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * thumbNormal.getHeight();
        init(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbCount = 1;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbNormal = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_thumb_normal);
        thumbPressed = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_thumb_pressed);
        thumbDisabled = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_thumb_disabled);
        thumbWidth = thumbNormal.getWidth();
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * thumbNormal.getHeight();
        init(context, attrs);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        thumbCount = 1;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbNormal = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_thumb_normal);
        thumbPressed = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_thumb_pressed);
        thumbDisabled = BitmapFactory.decodeResource(getResources(), R.drawable.range_seek_thumb_disabled);
        thumbWidth = thumbNormal.getWidth();
        thumbHalfWidth = 0.5f * thumbWidth;
        thumbHalfHeight = 0.5f * thumbNormal.getHeight();
        init(context, attrs);
    }

    /**
     * Reads the attribute as a Float when it holds a float and as an Integer otherwise, falling
     * back to defaultValue boxed as Integer when it is absent; for example, a float 2.5 gives
     * Float 2.5, an integer 10 gives Integer 10, and nothing gives the default.
     */
    @SuppressWarnings("unchecked")
    private T readTypedValue(TypedArray ta, int index, int defaultValue) {
        T result;

        TypedValue value = ta.peekValue(index);
        if (value == null) {
            result = (T) Integer.valueOf(defaultValue);
        } else {
            if (value.type == TypedValue.TYPE_FLOAT) {
                result = (T) Float.valueOf(ta.getFloat(index, defaultValue));
            } else {
                result = (T) Integer.valueOf(ta.getInteger(index, defaultValue));
            }
        }

        return result;
    }

    private void init(Context context, AttributeSet attrs) {
        if (attrs == null) {
            // Without attributes the range is 0..100 and singleThumb stays false.
            setDefaultValues();
        } else {
            TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.RangeSeekBar, 0, 0);

            // Indices 0, 1 and 2 of the styleable are read as the min, the max and the
            // single-thumb flag.
            T min = readTypedValue(a, 0, DEFAULT_MIN);
            T max = readTypedValue(a, 1, DEFAULT_MAX);

            setValues(min, max);


            singleThumb = a.getBoolean(2, false);
            a.recycle();
        }

        updateRange();
        padding = DensityUtils.dpToPx(context, 8);
        textSize = DensityUtils.dpToPx(context, 14);
        labelPadding = DensityUtils.dpToPx(context, 8);
        // The thumbs' top sits below room for a text line and two 8dp gaps: 14 + 8 + 8 = 30dp.
        trackTop = textSize + DensityUtils.dpToPx(context, 8) + labelPadding;
        final int lineckHeightDP = 1;
        final float trackHeight = DensityUtils.dpToPx(context, lineckHeightDP);
        // Only the vertical bounds matter here: rangeStartX and getWidth() are still 0 before
        // layout and drawing, and onDraw rewrites left and right on every pass.
        trackRect = new RectF(rangeStartX,  (trackTop + thumbHalfHeight - trackHeight / 2), getWidth() - rangeStartX, (trackTop + thumbHalfHeight + trackHeight / 2));
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Density-scaled system touch slop: how far a finger must move before a press counts as a
        // drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }


    /**
     * Changes the bounds but not the normalized selection, so the selection keeps its relative
     * position: 0.5 on 0..100 reads 50, and after setValues(0, 200) it reads 100. It does not
     * invalidate the view.
     */
    public void setValues(T min, T max) {
        this.absoluteMinValue = min;
        this.absoluteMaxValue = max;
        updateRange();

    }

    private void setDefaultValues() {
        absoluteMinValue = (T) DEFAULT_MIN;
        absoluteMaxValue = (T) DEFAULT_MAX;
        updateRange();
    }

    private void updateRange() {

        this.minDoubleValue = absoluteMinValue.doubleValue();
        this.maxDoubleValue = absoluteMaxValue.doubleValue();
        // The converter is derived from the min value only.
        numberConverter = NumberConverter.fromNumber(absoluteMinValue);
    }


    /**
     * Should the widget notify the listener callback while the user is still dragging a thumb?  This defaults to
     * false.
     */
    public void setNotifyWhileDragging(boolean flag) {
        this.notifyWhileDragging = flag;
    }

    /**
     * Returns the absolute minimum value of the range.
     *
     * @return The absolute minimum value of the range.
     */
    public T getAbsoluteMinValue() {
        return absoluteMinValue;
    }

    /**
     * Returns the absolute maximum value of the range.
     *
     * @return The absolute maximum value of the range.
     */
    public T getAbsoluteMaxValue() {
        return absoluteMaxValue;
    }

    /**
     * Returns the currently selected min value.
     *
     * @return The currently selected min value.
     */
    public T getSelectedMinValue() {
        return valueFromNormalized(normalizedMin);
    }

    /**
     * Sets the currently selected minimum value. The widget will be invalidated and redrawn.
     *
     * @param value The Number value to set the minimum value to. Will be clamped to given absolute minimum/maximum range.
     */
    public void setSelectedMinValue(T value) {
        // in case absoluteMinValue == absoluteMaxValue, avoid division by zero when normalizing.
        if (0 == (maxDoubleValue - minDoubleValue)) {
            setNormalizedMinValue(0d);
        } else {
            // The result is also clamped against the current max: on 0..100 with the max at 60,
            // setSelectedMinValue(80) leaves the min at 60.
            setNormalizedMinValue(normalizedFromValue(value));
        }
    }

    /**
     * Returns the currently selected max value.
     *
     * @return The currently selected max value.
     */
    public T getSelectedMaxValue() {
        return valueFromNormalized(normalizedMax);
    }

    /**
     * Sets the currently selected maximum value. The widget will be invalidated and redrawn.
     *
     * @param value The Number value to set the maximum value to. Will be clamped to given absolute minimum/maximum range.
     */
    public void setSelectedMaxValue(T value) {
        // in case absoluteMinValue == absoluteMaxValue, avoid division by zero when normalizing.
        if (0 == (maxDoubleValue - minDoubleValue)) {
            setNormalizedMaxValue(1d);
        } else {
            // Likewise clamped against the current min: on 0..100 with the min at 40,
            // setSelectedMaxValue(20) leaves the max at 40.
            setNormalizedMaxValue(normalizedFromValue(value));
        }
    }

    /**
     * Registers given listener callback to notify about changed selected values.
     *
     * @param listener The listener to notify about changed selected values.
     */
    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes nothing, so the event can go to the parent.
        if (!isEnabled()) return false;
        int pointerIndex;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // The newest pointer becomes the tracked one; its id is stored rather than its index,
            // because indices shift as other fingers go up and down.
            case MotionEvent.ACTION_DOWN:
                // Remember where the motion event started
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                pointerIndex = event.findPointerIndex(activePointerId);
                touchX = event.getX(pointerIndex);

                pressedThumb = getThumbAt(touchX);

                // Only handle thumb presses.
                if (pressedThumb == null) {
                    // A press away from both thumbs falls back to ImageView handling and starts no
                    // drag.
                    return super.onTouchEvent(event);
                }

                setPressed(true);
                invalidate();
                // Dragging starts on the press itself, so the thumb jumps under the finger without
                // waiting for the touch slop.
                startDragging();
                moveThumb(event);
                // Stops scrolling parents from taking over the gesture while a thumb is held.
                disallowParentIntercept();
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {

                    // Since ACTION_DOWN already starts dragging, the slop branch runs only after a
                    // cancel has stopped dragging while pressedThumb was still set.
                    if (dragging) {
                        moveThumb(event);

                    } else {
                        pointerIndex = event.findPointerIndex(activePointerId);
                        final float x = event.getX(pointerIndex);

                        if (Math.abs(x - touchX) > touchSlop) {
                            setPressed(true);
                            invalidate();
                            startDragging();
                            moveThumb(event);
                            disallowParentIntercept();
                        }
                    }

                    // When notifyWhileDragging is on, this fires on every move while a thumb is
                    // held, including moves under the slop.
                    if (notifyWhileDragging && listener != null) {
                        listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    moveThumb(event);
                    stopDragging();
                    setPressed(false);
                } else {
                    // Touch up when we never crossed the touch slop threshold
                    // should be interpreted
                    // as a tap-seek to that location.
                    startDragging();
                    // A release without dragging still moves the held thumb to the release point.
                    moveThumb(event);
                    stopDragging();
                }
                // Clearing pressedThumb shows the unpressed bitmap on the next draw; the listener
                // always gets the final values on release.
                pressedThumb = null;
                invalidate();
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                // The pointer at the last index becomes the active one, and its x becomes the new
                // slop reference.
                final int index = event.getPointerCount() - 1;
                touchX = event.getX(index);
                activePointerId = event.getPointerId(index);
                invalidate();
            }
            break;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the drag but leaves pressedThumb set.
                if (dragging) {
                    stopDragging();
                    setPressed(false);
                }
                invalidate();
                break;
        }

        return true;
    }

    private final void handlePointerUp(MotionEvent event) {
        // The action carries the index of the pointer that went up in its upper bits; masking and
        // shifting extracts it.
        final int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        final int pointerId = event.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            // With the active finger gone, tracking moves to index 1 if the lifted finger was
            // index 0, otherwise to index 0, and touchX resets to that finger's x.
            touchX = event.getX(newPointerIndex);
            activePointerId = event.getPointerId(newPointerIndex);
        }
    }

    private final void moveThumb(MotionEvent event) {
        // Reads x from the active pointer rather than index 0, so a second finger does not disturb
        // the drag.
        int pointerIndex = event.findPointerIndex(activePointerId);
        float x = event.getX(pointerIndex);

        // Translate the touch position to a thumbValue
        if (Thumb.MIN.equals(pressedThumb) && !singleThumb) {
            // In single-thumb mode the min thumb never moves, even when getThumbAt picked it.
            setNormalizedMinValue(pixelToNormalized(x));
        } else if (Thumb.MAX.equals(pressedThumb)) {
            setNormalizedMaxValue(pixelToNormalized(x));
        }
    }

    private void disallowParentIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    void startDragging() {
        dragging = true;
    }

    void stopDragging() {
        dragging = false;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An unspecified width falls back to 200 px; EXACTLY and AT_MOST both take the full
        // offered width.
        int width = 200;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }

        // Height is the thumb height plus 30dp, shrunk to the offered size when there is a limit;
        // a 40 px thumb at density 2 asks for 100 px, and an 80 px limit gives 80.
        int height = thumbNormal.getHeight() + DensityUtils.dpToPx(getContext(), 30);
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        paint.setAntiAlias(true);

        // Insetting by half a thumb keeps a thumb centred at either end inside the view: at
        // density 2 with a 40 px thumb, 16 + 20 = 36 px, so a 500 px view has its track from 36 to
        // 464.
        rangeStartX = (padding + 0 + thumbHalfWidth);
        trackRect.left = rangeStartX;
        trackRect.right = getWidth() - rangeStartX;
        // The first pass paints the whole track gray.
        canvas.drawRect(trackRect, paint);

        // Compares converted, rounded values, so a selection that rounds to the bounds counts as
        // default and is drawn gray with disabled thumbs.
        final boolean selectedValuesAreDefault = (getSelectedMinValue().equals(getAbsoluteMinValue()) && getSelectedMaxValue().equals(getAbsoluteMaxValue()));
        int colorToUseForButtonsAndHighlightedLine = selectedValuesAreDefault ? Color.GRAY : HIGHLIGHT_COLOR;


        // The second pass reuses the same rect for just the selected segment, drawn over the gray
        // track.
        trackRect.left = normalizedToPixel(normalizedMin);
        trackRect.right = normalizedToPixel(normalizedMax);
        paint.setColor(colorToUseForButtonsAndHighlightedLine);
        canvas.drawRect(trackRect, paint);
        // draw minimum thumb
        if (!singleThumb) {
            drawThumb(normalizedToPixel(normalizedMin), Thumb.MIN.equals(pressedThumb), canvas, selectedValuesAreDefault);
        }
        // draw maximum thumb
        drawThumb(normalizedToPixel(normalizedMax), Thumb.MAX.equals(pressedThumb), canvas, selectedValuesAreDefault);

        if (!selectedValuesAreDefault) {
            paint.setTextSize(textSize);
            paint.setColor(Color.WHITE);
            final int px3 = DensityUtils.dpToPx(getContext(), 3);
            String minValue = String.valueOf(getSelectedMinValue());
            String maxValue = String.valueOf(getSelectedMaxValue());
            float minValueLabelWidth = paint.measureText(minValue) + px3;
            float maxValueLabelWidth = paint.measureText(maxValue) + px3;
            // The labels are measured but not drawn.
            if (!singleThumb) {
            }

        }

    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Only the normalized positions are saved, so after restore they are read against whatever
        // absolute range is set at that time.
        bundle.putParcelable("SUPER", super.onSaveInstanceState());
        bundle.putDouble("MIN", normalizedMin);
        bundle.putDouble("MAX", normalizedMax);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Expects the Bundle built by onSaveInstanceState; the values go straight into the fields
        // without clamping or invalidate.
        Bundle bundle = (Bundle) parcelable;
        super.onRestoreInstanceState(bundle.getParcelable("SUPER"));
        normalizedMin = bundle.getDouble("MIN");
        normalizedMax = bundle.getDouble("MAX");
    }

    /**
     * Draws the "normal" resp. "pressed" thumb image on specified x-coordinate.
     *
     * @param screenCoord The x-coordinate in screen space where to draw the image.
     * @param pressed     Is the thumb currently in "pressed" state?
     * @param canvas      The canvas to draw upon.
     */
    private void drawThumb(float screenCoord, boolean pressed, Canvas canvas, boolean areSelectedValuesDefault) {
        // With the full range selected, the disabled bitmap is shown whatever the press state.
        Bitmap buttonToDraw;
        if (areSelectedValuesDefault) {
            buttonToDraw = thumbDisabled;
        } else {
            buttonToDraw = pressed ? thumbPressed : thumbNormal;
        }
        // The bitmap's left edge is half a thumb left of the coordinate, so it is centred there;
        // its top is trackTop.
        canvas.drawBitmap(buttonToDraw, screenCoord - thumbHalfWidth, trackTop, paint);
    }

    /**
     * Decides which (if any) thumb is touched by the given x-coordinate.
     *
     * @param touchX The x-coordinate of a touch event in screen space.
     * @return The pressed thumb or null if none has been touched.
     */
    private Thumb getThumbAt(float touchX) {

        boolean touchNearMin = isNearThumb(touchX, normalizedMin);
        boolean touchNearMax = isNearThumb(touchX, normalizedMax);


        // Overlapping thumbs yield MIN in the right half and MAX in the left half. Because min can
        // never pass max, this picks the thumb that still has room to move; with both at 1.0, MIN
        // is chosen and can be dragged left.
        if (touchNearMin && touchNearMax) {
            // both thumbs are near; choose one by the side of the view that was touched.
            return (touchX / (float) getWidth()) > 0.5f ? Thumb.MIN : Thumb.MAX;

        } else if (touchNearMin) {
            return Thumb.MIN;
        } else if (touchNearMax) {
            return Thumb.MAX;
        }

        return null;
    }

    /**
     * Decides if given x-coordinate in screen space needs to be interpreted as "within" the normalized thumb x-coordinate.
     *
     * @param touchX                The x-coordinate in screen space to check.
     * @param normalizedThumbValue  The normalized x-coordinate of the thumb to check.
     * @return true if x-coordinate is in thumb range, false otherwise.
     */
    private boolean isNearThumb(float touchX, double normalizedThumbValue) {

        // The hit area is half a thumb on each side horizontally, and y is not checked; with a 40
        // px thumb, a touch within 20 px of its centre counts.
        return Math.abs(touchX - normalizedToPixel(normalizedThumbValue)) <= thumbHalfWidth;
    }

    /**
     * Sets normalized min value to value so that 0 <= value <= normalized max value <= 1.
     * The View will get invalidated when calling this method.
     *
     * @param value The new normalized min value to set.
     */
    private void setNormalizedMinValue(double value) {
        // Clamped first to at most normalizedMax, then into 0..1: 0.7 with the max at 0.5 becomes
        // 0.5, and -0.2 becomes 0.
        normalizedMin = Math.max(0d, Math.min(1d, Math.min(value, normalizedMax)));
        invalidate();
    }

    /**
     * Sets normalized max value to value so that 0 <= normalized min value <= value <= 1.
     * The View will get invalidated when calling this method.
     *
     * @param value The new normalized max value to set.
     */
    private void setNormalizedMaxValue(double value) {
        // Clamped first to at least normalizedMin, then into 0..1: 0.3 with the min at 0.4 becomes
        // 0.4, and 1.3 becomes 1.
        normalizedMax = Math.max(0d, Math.min(1d, Math.max(value, normalizedMin)));
        invalidate();
    }

    /**
     * Converts a normalized value to a Number object in the value space between absolute minimum and maximum.
     *
     * @param normalized The normalized value to convert.
     * @return The Number object.
     */
    @SuppressWarnings("unchecked")
    private T valueFromNormalized(double normalized) {
        // A linear map back to the absolute range, then rounded to two decimals: on 0..10, 0.3333
        // gives 3.333, round(333.3) = 333, so 3.33 goes to the converter.
        double unroundValue = normalized * (maxDoubleValue - minDoubleValue) + minDoubleValue;
        double roundValue = Math.round(unroundValue * 100) / 100d;
        return (T) numberConverter.toNumber(roundValue);
    }

    /**
     * Converts a value given in the min/max range into a normalized value between 0 and 1 based on the absolute value range.
     *
     * @param value The value to normalize.
     * @return The normalized value.
     */
    private double normalizedFromValue(T value) {
        // A zero-width range maps everything to 0. The result is not clamped: on 0..100 a value of
        // 150 gives 1.5, which the setters then bring into range.
        if (0 == (maxDoubleValue - minDoubleValue)) {
            return 0d;
        }
        return (value.doubleValue() - minDoubleValue) / (maxDoubleValue - minDoubleValue);
    }

    /**
     * Converts a normalized value into screen space.
     *
     * @param normalizedCoord The normalized value to convert.
     * @return The converted value in screen space.
     */
    private float normalizedToPixel(double normalizedCoord) {
        // Maps 0 to rangeStartX and 1 to getWidth() - rangeStartX: with a 36 px inset on 500 px,
        // 0.5 gives 36 + 428 × 0.5 = 250.
        return (float) (rangeStartX + (getWidth() - 2 * rangeStartX) * normalizedCoord);
    }

    /**
     * Converts screen space x-coordinates into normalized values.
     *
     * @param screenCoord The x-coordinate in screen space to convert.
     * @return The normalized value.
     */
    private double pixelToNormalized(float screenCoord) {
        int width = getWidth();
        // A view no wider than both insets has no usable track length, so every position maps to
        // 0.
        if (width <= 2 * rangeStartX) {
            // prevent division by zero, simply return 0.
            return 0d;
        } else {
            // The inverse of normalizedToPixel, clamped to 0..1: x = 250 in the 500 px example
            // gives 214 / 428 = 0.5, and touches past either end pin to 0 or 1.
            double result = (screenCoord - rangeStartX) / (width - 2 * rangeStartX);
            return Math.min(1d, Math.max(0d, result));
        }
    }

}
