/*
 * Lists search results and takes each one through loading and downloading. A spinner shows while a
 * result is loading, and a percentage ring shows while it downloads. A tap passes the result to
 * the MainActivity listener unless the result is already busy. The callbacks mark the item loading
 * on start, and enqueue it with this adapter's own DownloadManager when it is ready. They then
 * raise its progress and clear both flags on error or completion. Rows are found by indexOf and
 * refreshed one at a time.
 */
package com.music.free.musify.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.music.free.musify.R;
import com.music.free.musify.activities.MainActivity;
import com.music.free.musify.activities.base.BaseActivity;
import com.music.free.musify.converter.AppLogger;
import com.music.free.musify.converter.DownloadManager;
import com.music.free.musify.converter.UrlLoader;
import com.music.free.musify.fragments.BaseFragment;
import com.music.free.musify.models.MediaFile;
import com.music.free.musify.support.widget.DonutProgress;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SearchAdapter extends BaseListAdapter<MediaFile> implements DownloadManager.DownloadCallback, UrlLoader.DownloadCallback {
	private BaseFragment.MediaFileListener listener;
	private DownloadManager downloader;

	public SearchAdapter(ArrayList<MediaFile> items, int layout, BaseActivity activity) {
		super(items, layout, activity);
		// The cast requires the activity passed in to be a MainActivity; any other activity throws
		// ClassCastException.
		setListener((MainActivity) activity);
		// The adapter is the DownloadManager's callback, so progress and completion for enqueued
		// files come back to these methods.
		downloader = new DownloadManager(activity, this);
	}

	@Override
	protected RecyclerView.ViewHolder createViewHolder(View v) {
		return new SearchViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		MediaFile mediaFile = items.get(position);
		if (mediaFile != null) {
			bindResult((SearchViewHolder) holder, mediaFile);
		}
	}

	private void bindResult(SearchViewHolder holder, final MediaFile mediaFile) {
		Glide.with(context)
		    .load(mediaFile.getThumbnail())
		    .apply(new RequestOptions().placeholder(R.mipmap.ic_launcher))
		    .into(holder.thumb);
		holder.title.setText(mediaFile.getTitle());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownloadOnClick(mediaFile);
			}
		});
		// The spinner shows only until downloading starts. startDownloadAt sets downloading
		// without clearing loading, and the ring then replaces the spinner.
		holder.loader.setVisibility(mediaFile.isLoading() && !mediaFile.isDownloading() ? View.VISIBLE : View.GONE);
		holder.progress.setVisibility(!mediaFile.isDownloading() ? View.GONE : View.VISIBLE);
		holder.progress.setSuffixText("%");
		if (mediaFile.isDownloading()) {
			// The stored progress is already a percentage, scaled in onProgress.
			holder.progress.setProgress(mediaFile.getProgress());
		}
	}

	private void startDownloadOnClick(MediaFile mediaFile) {
		// A busy result only shows a toast, so repeated taps cannot start a second download.
		if (mediaFile.isDownloading() || mediaFile.isLoading()) {
			Toast.makeText(context, context.getString(R.string.message_already_downloading), Toast.LENGTH_SHORT).show();
		} else if (listener != null) {
			listener.onSearchResultSelected(mediaFile);
		}
	}

	@Override
	public void onStart(MediaFile downloadingFile) {
		if (items != null) {
			int index = items.indexOf(downloadingFile);
			if (index != -1) {
				items.get(index).setLoading(true);
				notifyItemChanged(index);
			}
		}
	}

	@Override
	public void onReady(MediaFile readyFile) {
		if (items != null && readyFile != null) {
			int index = items.indexOf(readyFile);
			if (index != -1) {
				// The ready file is found in this list by indexOf, so a file that is no longer
				// listed is not downloaded.
				startDownloadAt(index);
			}
		}
	}

	@Override
	public void onError(MediaFile downloadingFile, String error) {
		if (context != null && items != null) {
			AppLogger.log("SearchAdapter", "OnLoadingError: " + error);
			if (error != null) {
				Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
			}
			int index = items.indexOf(downloadingFile);
			if (index != -1) {
				items.get(index).setLoading(false);
				items.get(index).setDownloading(false);
				notifyItemChanged(index);
			}
		}
	}

	private void startDownloadAt(int index) {
		if (items != null && downloader != null && items.get(index) != null) {
			items.get(index).setDownloading(true);
			// Progress is reset to 0 before enqueueing, so the ring does not show a value from an
			// earlier attempt.
			items.get(index).setProgress(0);
			downloader.enqueue(items.get(index));
			notifyItemChanged(index);
		}
	}

	@Override
	public void onProgress(MediaFile mediaFile, float progress) {
		if (mediaFile != null && items != null) {
			// The fraction is scaled to a percentage; for example, 0.42 becomes 42 on the ring
			// with its % suffix. The passed object is updated even if it is not in items; only the
			// row refresh depends on the index.
			mediaFile.setProgress(progress * 100);
			int index = items.indexOf(mediaFile);
			if (index != -1) {
				notifyItemChanged(index);
			}
		}
	}

	@Override
	public void onError(MediaFile mediaFile) {
		// This error handler clears the flags on the passed object itself. The handler that takes
		// a message instead resets the listed item at the index it finds.
		if (mediaFile != null && context != null && items != null) {
			Toast.makeText(context, context.getString(R.string.error_download), Toast.LENGTH_SHORT).show();
			mediaFile.setDownloading(false);
			mediaFile.setLoading(false);
			int index = items.indexOf(mediaFile);
			if (index != -1) {
				notifyItemChanged(index);
			}
		}
	}

	@Override
	public void onComplete(MediaFile mediaFile) {
		if (mediaFile != null && listener != null && context != null && items != null) {
			mediaFile.setDownloading(false);
			mediaFile.setLoading(false);
			// The listener is told only after both flags are cleared, so it receives a finished
			// file.
			listener.onFileUpdated(mediaFile);
			Toast.makeText(context, context.getString(R.string.message_download_success) + " " + mediaFile.getTitle(), Toast.LENGTH_SHORT).show();
			int index = items.indexOf(mediaFile);
			if (index != -1) {
				notifyItemChanged(index);
			}
		}
	}

	public void setListener(BaseFragment.MediaFileListener listener) {
		this.listener = listener;
	}

	private class SearchViewHolder extends RecyclerView.ViewHolder {
		CircleImageView thumb;
		TextView title;
		LottieAnimationView loader;
		DonutProgress progress;

		SearchViewHolder(View itemView) {
			super(itemView);
			thumb = (CircleImageView) itemView.findViewById(R.id.imageview_thumb);
			title = (TextView) itemView.findViewById(R.id.textview_search_title);
			loader = (LottieAnimationView) itemView.findViewById(R.id.indeterminate);
			progress = (DonutProgress) itemView.findViewById(R.id.progress);
		}
	}
}
