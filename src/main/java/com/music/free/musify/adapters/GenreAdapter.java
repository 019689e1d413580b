/*
 * Shows genres as rows, each with an image loaded from the genre's resource id and a title.
 * Tapping a row opens GenresActivity with that genre attached as the model extra through
 * IntentBuilder.
 */
package com.music.free.musify.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.music.free.musify.R;
import com.music.free.musify.activities.GenresActivity;
import com.music.free.musify.converter.IntentBuilder;
import com.music.free.musify.models.Genre;

import java.util.ArrayList;

public class GenreAdapter extends BaseListAdapter<Genre> {
	public GenreAdapter(ArrayList<Genre> items, int layout, Context context) {
		super(items, layout, context);
	}

	@Override
	protected RecyclerView.ViewHolder createViewHolder(View v) {
		return new GenreViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Genre genre = items.get(position);
		// A null entry skips binding, so the holder keeps whatever it showed last.
		if (genre != null) {
			bindGenre((GenreViewHolder) holder, genre);
		}
	}

	private void bindGenre(GenreViewHolder holder, final Genre genre) {
		Glide.with(context)
		    .load(Integer.valueOf(genre.getResource()))
		    .into(holder.thumb);
		holder.title.setText(genre.getTitle());
		// genre is final, so the listener captures this row's own item. Binding again replaces the
		// listener.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(IntentBuilder.from(context).setTarget(GenresActivity.class).putModelExtra(genre).build());
			}
		});
	}

	private class GenreViewHolder extends RecyclerView.ViewHolder {
		ImageView thumb;
		TextView title;

		public GenreViewHolder(View itemView) {
			super(itemView);
			thumb = (ImageView) itemView.findViewById(R.id.imageview_genre);
			title = (TextView) itemView.findViewById(R.id.textview_genre);
		}
	}
}
