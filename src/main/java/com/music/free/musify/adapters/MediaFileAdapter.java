/*
 * Lists local media files with a music or video icon, a title and a highlight background, and
 * supports a selection mode through the MediaFileListener. A long press toggles an item's
 * highlight and reports it. A tap clears the selection if there is one. Otherwise the tap counts a
 * play for ad pacing and either opens the file or asks the listener to show an ad first, in which
 * case onAdComplete opens the file afterwards. Music opens PlayerActivity by id; any other file
 * goes to an external viewer chooser.
 */
package com.music.free.musify.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.free.musify.R;
import com.music.free.musify.activities.PlayerActivity;
import com.music.free.musify.activities.base.BaseActivity;
import com.music.free.musify.converter.IntentBuilder;
import com.music.free.musify.fragments.BaseFragment;
import com.music.free.musify.models.MediaFile;
import com.music.free.musify.utils.AdsUtils;

import java.util.ArrayList;

public class MediaFileAdapter extends BaseListAdapter<MediaFile> implements BaseActivity.AdCallback {
	private BaseFragment.MediaFileListener listener;

	public MediaFileAdapter(ArrayList<MediaFile> items, int layout, Context context) {
		super(items, layout, context);
	}

	@Override
	protected RecyclerView.ViewHolder createViewHolder(View v) {
		return new MediaFileViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		MediaFile mediaFile = items.get(position);
		if (mediaFile != null) {
			bindFile((MediaFileViewHolder) holder, mediaFile);
		}
	}

	private void bindFile(final MediaFileViewHolder holder, final MediaFile mediaFile) {
		holder.thumb.setImageResource(mediaFile.isMusic() ? R.drawable.ic_music : R.drawable.ic_video);
		holder.title.setText(mediaFile.getTitle());
		holder.itemView.setBackgroundColor(ContextCompat.getColor(context, (mediaFile.isHighlighted() ? R.color.colorPrimaryTransparent : R.color.white)));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playOrShowAd(mediaFile);
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Without a listener, the long press is consumed but changes nothing.
				if (listener != null) {
					mediaFile.setHighlighted(!mediaFile.isHighlighted());
					listener.onFileSelectionToggled(mediaFile);
					// getAdapterPosition gives the row's current index even if the list shifted
					// after binding.
					notifyItemChanged(holder.getAdapterPosition());
				}
				return true;
			}
		});
	}

	public void refreshItem(MediaFile item) {
		int index = indexOfItem(item);
		if (index != -1) {
			notifyItemChanged(index);
		}
	}

	private void playOrShowAd(final MediaFile mediaFile) {
		if (listener != null && context != null && mediaFile != null) {
			// While any item is selected, a tap only leaves selection mode and never plays.
			if (listener.hasSelection()) {
				listener.clearSelection();
			} else {
				// The play is counted before the check, so this tap itself counts toward whether
				// an ad is due.
				AdsUtils.count(context, AdsUtils.PLAY);
				if (AdsUtils.shouldShowAd(context, AdsUtils.PLAY)) {
					// This adapter is passed as the AdCallback with the file as its parameter, and
					// onAdComplete receives the file back as params[0].
					listener.showAdThen(AdsUtils.PLAY, this, mediaFile);
				} else {
					openFile(mediaFile);
				}
			}
		}
	}

	@Override
	public void onAdComplete(Object... params) {
		// Only a MediaFile in the first parameter opens anything; other values are ignored.
		if (params[0] != null && params[0] instanceof MediaFile) {
			openFile((MediaFile) params[0]);
		}
	}

	private void openFile(MediaFile mediaFile) {
		if (mediaFile.isMusic()) {
			context.startActivity(IntentBuilder.from(context).setTarget(PlayerActivity.class).putLongExtra("id", mediaFile.getId()).build());
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaFile.getPath()));
			// setDataAndType replaces the data set in the constructor, and the fixed type
			// video/mp4 is sent for every file that is not music.
			intent.setDataAndType(Uri.parse(mediaFile.getPath()), "video/mp4");
			context.startActivity(Intent.createChooser(intent, "Select app"));
		}
	}

	public void setListener(BaseFragment.MediaFileListener listener) {
		this.listener = listener;
	}

	private class MediaFileViewHolder extends RecyclerView.ViewHolder {
		private ImageView thumb;
		private TextView title;

		public MediaFileViewHolder(View itemView) {
			super(itemView);
			thumb = (ImageView) itemView.findViewById(R.id.imageview_icon);
			title = (TextView) itemView.findViewById(R.id.textview_title);
		}
	}
}
