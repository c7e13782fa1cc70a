/*
 * Binds a list of Clip objects to recording_list_row views for a list widget. getView reuses a
 * recycled row when one is passed in, finding its child views once and keeping them in a
 * ViewHolder stored as the row's tag. It then fills in the thumbnail, the name and the duration or
 * size text. Clicks on the thumbnail, the info area and the menu icon all go to one
 * ListItemButtonClickListener with the row position and the clicked view, so the listener tells
 * them apart by the view. All reads go to the list given to the constructor.
 */
package com.ixvevex.screenrecorder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvevex.screenrecorder.AppHelper;
import com.ixvevex.screenrecorder.Clip;
import com.ixvevex.screenrecorder.ListItemButtonClickListener;
import com.ixvevex.screenrecorder.R;
import com.ixvevex.screenrecorder.helper.ThumbnailManager;

import java.util.List;

public class RecordingListAdapter extends ArrayAdapter<Clip> {

	/**
	 * Static, so each new adapter replaces the context that every instance uses, including for
	 * thumbnail loading.
	 */
	private static Context mContext;

	private final LayoutInflater mInflater;
	private List<Clip> mList;
	private ListItemButtonClickListener mListItemButtonClickListener;

	public RecordingListAdapter(Context context, List<Clip> list) {
		super(context, R.layout.recording_list_row, list);
		this.mList = list;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setListItemButtonClickListener(ListItemButtonClickListener context) {
		this.mListItemButtonClickListener = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Clip getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from Clip.hashCode, so they are only as stable and distinct as that method
		// makes them.
		return mList.get(position).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		/**
		 * Creating/caching the View.
		 */
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.recording_list_row, null);
			holder = new ViewHolder();
			holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
			holder.clipInfo = (LinearLayout) convertView.findViewById(R.id.clipInfo);
			holder.pup_up_menu = (ImageView) convertView.findViewById(R.id.pup_up_menu);
			holder.recording_name = (TextView) convertView.findViewById(R.id.recordingName);
			holder.recording_duration = (TextView) convertView.findViewById(R.id.duration);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/**
		 * Getting the List Entry
		 */
		final Clip entry = mList.get(position);
		// A null entry leaves the recycled row showing whatever it showed before.
		if (entry != null) {
			// Listeners are set again on every bind because a recycled row would otherwise report
			// the position it was first bound to.
			holder.thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener field starts null, so setListItemButtonClickListener must be
					// called before any click arrives.
					mListItemButtonClickListener.onClick(position, v);
				}
			});
			holder.clipInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListItemButtonClickListener.onClick(position, v);
				}
			});
			holder.pup_up_menu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListItemButtonClickListener.onClick(position, v);
				}
			});

			// The thumbnail is fetched inside getView on every bind, using the file path, 2000L
			// and the shared static context.
			holder.thumb.setImageBitmap(ThumbnailManager.getBitmap(entry.file.getAbsolutePath(), 2000L, mContext));
			holder.thumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mListItemButtonClickListener.onClick(position, v);
				}
			});

			holder.recording_name.setText(entry.file.getName());
			try {
				Long dur = entry.duration;
				// A duration of zero falls back to the file size. For example, 0 with a 2048-byte
				// file shows a size string, while 90000 goes to millisecondsToHours.
				holder.recording_duration.setText(dur == 0 ? AppHelper.humanReadableByteCount(entry.file.length(), true) : AppHelper.millisecondsToHours(dur));
			} catch (Exception e) {
				// Any exception while reading the duration, the file length or the formatted text
				// leaves the field showing N/A.
				holder.recording_duration.setText("N/A");
			}
		}
		return convertView;
	}

	/**
	 * The view holder for performance reasons.
	 * 
	 */
	class ViewHolder {

		ImageView thumb;
		LinearLayout clipInfo;
		ImageView pup_up_menu;
		TextView recording_name;
		TextView recording_duration;

	}
}
