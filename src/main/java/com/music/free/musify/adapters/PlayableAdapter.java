/*
 * Lists playlist entries and shows the player's state on each row: a looping animation marks the
 * item that is buffering or playing, and a play icon shows on the others. As a
 * PlayerService.SongListener, it receives song changes. It then clears the playing and buffering
 * flags on the flagged items, sets the new item's flag and notifies only the rows that changed.
 * Row taps go to the PlayableClickListener.
 */
package com.music.free.musify.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.music.free.musify.R;
import com.music.free.musify.models.Playable;
import com.music.free.musify.services.PlayerService;
import com.music.free.musify.utils.ConfigUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class PlayableAdapter extends BaseListAdapter<Playable> implements PlayerService.SongListener {
	private PlayableClickListener clickListener;

	public PlayableAdapter(ArrayList<Playable> items, int layout, Context context) {
		super(items, layout, context);
	}

	@Override
	protected RecyclerView.ViewHolder createViewHolder(View v) {
		return new PlayableViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Playable playable = items.get(position);
		if (playable != null) {
			bindPlayable((PlayableViewHolder) holder, playable);
		}
	}

	private void bindPlayable(PlayableViewHolder holder, final Playable playable) {
		holder.animation.loop(true);
		// The speed is 2.5 while playing; buffering and idle rows use 1.
		holder.animation.setSpeed(playable.isPlaying() ? 2.5f : 1f);
		// Buffering is checked first, so an item with both flags set shows the loading animation.
		if (playable.isBuffering()) {
			holder.animation.setAnimation("lottie/loading.json");
		} else if (playable.isPlaying()) {
			holder.animation.setAnimation("lottie/volume_indicator.json");
		}
		// When neither flag is set, the animation is not started and the view is hidden below.
		if (playable.isPlaying() || playable.isBuffering()) {
			holder.animation.playAnimation();
		}
		holder.animation.setVisibility(playable.isPlaying() || playable.isBuffering() ? View.VISIBLE : View.GONE);
		holder.playButton.setVisibility(playable.isPlaying() || playable.isBuffering() ? View.GONE : View.VISIBLE);
		holder.title.setText(playable.getTitle());
		Glide.with(context)
		    .load(ConfigUtils.isRahim(context) ? Integer.valueOf(R.mipmap.ic_launcher) : playable.getThumbnail())
		    .into(holder.thumb);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onItemClick(playable);
				}
			}
		});
	}

	@Override
	public void onSongChanged(Playable current) {
		// Every row with either flag is reset and refreshed, and then the matching item is marked
		// playing. For example, moving from index 2 to index 5 notifies row 2 and then row 5.
		if (items != null && current != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).isPlaying() || items.get(i).isBuffering()) {
					items.get(i).setPlaying(false);
					items.get(i).setBuffering(false);
					notifyItemChanged(i);
				}
			}
			// indexOf finds the first item equal to current. If there is none, no row is marked.
			int newIndex = items.indexOf(current);
			if (newIndex != -1) {
				items.get(newIndex).setPlaying(true);
				notifyItemChanged(newIndex);
			}
		}
	}

	@Override
	public void onForegroundSongChanged(Playable current) {
		if (items != null && current != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).isPlaying() || items.get(i).isBuffering()) {
					items.get(i).setPlaying(false);
					items.get(i).setBuffering(false);
					notifyItemChanged(i);
				}
			}
			int newIndex = items.indexOf(current);
			if (newIndex != -1) {
				// Same reset as onSongChanged, but the new item is marked buffering instead of
				// playing, so its row shows the loading animation.
				items.get(newIndex).setBuffering(true);
				notifyItemChanged(newIndex);
			}
		}
	}

	public void setClickListener(PlayableClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public interface PlayableClickListener {
		void onItemClick(Playable playable);
	}

	private class PlayableViewHolder extends RecyclerView.ViewHolder {
		private LottieAnimationView animation;
		private TextView title;
		private CircleImageView thumb;
		private ImageView playButton;

		public PlayableViewHolder(View itemView) {
			super(itemView);
			animation = (LottieAnimationView) itemView.findViewById(R.id.animation);
			title = (TextView) itemView.findViewById(R.id.textview_song_title);
			thumb = (CircleImageView) itemView.findViewById(R.id.imageview_thumb);
			playButton = (ImageView) itemView.findViewById(R.id.imageview_play);
		}
	}
}
