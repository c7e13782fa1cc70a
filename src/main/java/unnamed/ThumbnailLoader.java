/*
 * Loads a video thumbnail off the main thread and shows it in an ImageView. doInBackground looks
 * the thumbnail up in ThumbnailCache by the video's name and falls back to asking the video for
 * it. onPostExecute fades the bitmap in over a transparent start, or shows the placeholder
 * drawable when there is no bitmap. The ImageView is held only weakly, so a view that is gone gets
 * no update.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import java.lang.ref.WeakReference;

public class ThumbnailLoader extends AsyncTask<RecordedVideo, Void, Bitmap> {
    public static  String TAG = "ThumbnailLoaderTask";
    /**
     * A weak reference lets the ImageView be collected while the task is still running.
     */
    public final  WeakReference<ImageView> imageViewRef;
    public final  int                      placeholderResId;

    public ThumbnailLoader(ImageView imageView, int placeholderResId) {
        this.imageViewRef = new WeakReference<>(imageView);
        this.placeholderResId = placeholderResId;
    }

    @Override
    public Bitmap doInBackground(RecordedVideo... videos) {
        // Only the first argument is used, and an empty argument array throws
        // ArrayIndexOutOfBoundsException.
        Bitmap thumb = ThumbnailCache.getInstance().get(videos[0].getName());
        if (thumb != null) {
            DeviceHelper.log(TAG, "Thumbnail found in the cache");
            return thumb;
        }
        DeviceHelper.log(TAG, "Thumbnail not found in the cache " + videos[0].getName() + " queued for loading");
        // A cache miss produces the bitmap directly from the video; it may be null, which later
        // leads to the placeholder.
        return videos[0].getThumbnail();
    }

    @Override
    public void onPostExecute(Bitmap bitmap) {
        // A cancelled task treats its result as missing, so the placeholder is shown instead.
        if (isCancelled())
            bitmap = null;
        final ImageView imageView = this.imageViewRef.get();
        if (imageView != null) {
            final Resources resources = imageView.getContext().getResources();
            // The placeholder is loaded before the bitmap check, even when it will not be used.
            Drawable placeholderDrawable = ResourcesCompat.getDrawable(resources, placeholderResId, null);
            if (bitmap != null) {
                final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                        new ColorDrawable(Color.TRANSPARENT),
                        new BitmapDrawable(imageView.getContext().getResources(), bitmap)});
                imageView.setImageDrawable(transitionDrawable);
                // The transition fades from fully transparent to the thumbnail over 500
                // milliseconds.
                transitionDrawable.startTransition(500);
                return;
            }
            imageView.setImageDrawable(placeholderDrawable);
        }
    }
}
