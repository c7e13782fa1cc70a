/*
 * RecyclerView adapter that shows RecordedVideo items, one inflated recording layout per row.
 * Binding a row sets the video's modified date as its name and starts the thumbnail and info
 * loaders on the shared AsyncTask thread pool. Clicks on the share, thumbnail, delete and more
 * views all go to one RecordingClickListener. In selection mode the three action buttons are
 * hidden, and tapping the thumbnail selects the video instead of opening it.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.ui.ImageViewTopCrop;

import java.util.List;

public class RecordingAdapter extends RecyclerView.Adapter<RecordingAdapter.RecordingViewHolder> {

    /**
     * The list is kept by reference with no copy, so changes made to it elsewhere reach the
     * adapter, which then has to be notified.
     */
    public final List<RecordedVideo> items;
    public final RecordingClickListener listener;
    public final boolean selectionMode;

    public RecordingAdapter(List<RecordedVideo> items, RecordingClickListener listener, boolean selectionMode) {
        this.items = items;
        this.listener = listener;
        this.selectionMode = selectionMode;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecordingViewHolder recordingViewHolder, int position) {
        // position must be a valid index in items.
        recordingViewHolder.bind(items.get(position));
    }

    @Override
    public RecordingViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself, and passing the parent
        // still lets the row's layout params take effect.
        View itemView = ((LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.recording, viewGroup, false);

        // Every holder gets the adapter's listener and selection mode, and neither changes for the
        // life of the holder.
        return new RecordingViewHolder(itemView, listener, selectionMode);
    }


    public static class RecordingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView nameView;
        public final ImageViewTopCrop thumbView;
        public final TextView infoView;
        public final ImageView shareButton;
        public final ImageView deleteButton;
        public final ImageView moreButton;
        /**
         * Replaced on each bind, so a click reports the video that the row currently shows.
         */
        public RecordedVideo recording;
        public final RecordingClickListener listener;
        public final boolean selectionMode;

        public RecordingViewHolder(View v, RecordingClickListener listener, boolean selectionMode) {
            super(v);
            this.listener = listener;
            this.selectionMode = selectionMode;
            this.nameView = v.findViewById(R.id.name);
            this.thumbView = v.findViewById(R.id.thumb);
            this.infoView = v.findViewById(R.id.thumbinfo);
            this.shareButton = v.findViewById(R.id.share);
            this.deleteButton = v.findViewById(R.id.delete);
            this.moreButton = v.findViewById(R.id.more);
        }

        public void bind(RecordedVideo recording) {
            this.recording = recording;
            this.nameView.setText(recording.getModifiedDateString());
            // The loaders run in parallel on the thread pool rather than on the serial default
            // executor, and each bind starts a new pair of them.
            new ThumbnailLoader(thumbView, R.drawable.thumb_placeholder).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, recording);
            new VideoInfoLoader(infoView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, recording);
            shareButton.setOnClickListener(this);
            thumbView.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
            moreButton.setOnClickListener(this);

            // The buttons are hidden but never shown again here. That works because every holder
            // of the adapter shares the same fixed selectionMode.
            if (selectionMode) {
                shareButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.GONE);
                moreButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // Dispatches by the identity of the clicked view; a view that is none of these four is
            // ignored.
            if (view == shareButton)
                listener.onShare(recording);
            else if (view == thumbView) {
                if (selectionMode) {
                    listener.onItemSelected(recording);
                } else {
                    listener.onItemOpened(recording);
                }
            } else if (view == deleteButton)
                listener.onDelete(recording);
            else if (view == moreButton)
                listener.onMoreClicked(view, recording);
        }
    }

    /**
     * Callbacks for row actions. A thumbnail tap calls onItemSelected in selection mode and
     * onItemOpened otherwise.
     */
    public interface RecordingClickListener {
        void onItemSelected(RecordedVideo recording);
        void onItemOpened(RecordedVideo recording);
        void onShare(RecordedVideo recording);
        void onDelete(RecordedVideo recording);
        void onMoreClicked(View v, RecordedVideo recording);
    }
}
