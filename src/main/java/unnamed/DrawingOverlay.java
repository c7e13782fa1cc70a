/*
 * Draws finger strokes into one shared Path: onTouchEvent adds each touch point to it and calls
 * invalidate, and onDraw strokes the whole Path with the Paint set up in the constructor. The
 * window exists only between show and hide. Both check getParent, so a repeated call does nothing.
 * destroy only empties the Path, so the window, if shown, stays on screen and keeps taking
 * touches.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixvevex.screenrecorder.R;

/**
 * A full-screen transparent overlay window the finger draws on while recording, so the strokes
 * are recorded with the screen. While shown it takes the touches; show and hide add and remove
 * the window, destroy clears the strokes.
 */
public class DrawingOverlay extends View {
    public final WindowManager windowManager;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * All strokes live in this one Path. Each ACTION_DOWN starts a new sub-path with moveTo, so
     * earlier strokes stay drawn until destroy resets it.
     */
    public final Path path = new Path();

    public DrawingOverlay(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        paint.setColor(ContextCompat.getColor(context, R.color.appColorPrimary));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The width is 6 dp converted to pixels: at a density of 3.0 the line is 18 px wide.
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public void show() {
        // getParent is non-null only while the view is attached to its window, so calling show
        // twice adds the window once.
        if (getParent() == null) windowManager.addView(this, createLayoutParams());
    }

    public void hide() {
        if (getParent() != null) windowManager.removeView(this);
    }

    public void destroy() {
        path.reset();
        invalidate();
    }

    public WindowManager.LayoutParams createLayoutParams() {
        // From Android O on it uses TYPE_APPLICATION_OVERLAY, and the older system window type
        // before that. FLAG_NOT_FOCUSABLE leaves key input to the window beneath. TRANSLUCENT lets
        // undrawn pixels show the screen.
        return new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path.moveTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE event batches the points sampled since the previous event. Adding these
                // historical points first keeps a fast stroke from becoming a few long straight
                // segments.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                path.lineTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                path.lineTo(event.getX(), event.getY());
                break;
            default:
                // Any other action, such as a cancel or a second pointer, is not consumed and
                // causes no redraw.
                return false;
        }
        // Returning true for ACTION_DOWN is what makes the view receive the rest of that gesture's
        // MOVE and UP events.
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
