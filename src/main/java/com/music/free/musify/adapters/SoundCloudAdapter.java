/*
 * Lists SoundCloud tracks and opens PlayerActivity for a tapped track. A tap goes to playTrack,
 * which counts the play in AdsUtils. It then either asks the listener to show an ad, with this
 * adapter as callback and the track as argument, or opens the player directly. When the ad
 * finishes, onAdComplete takes the track back out of args and calls playTrack again.
 */
package com.music.free.musify.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.music.free.musify.R;
import com.music.free.musify.activities.PlayerActivity;
import com.music.free.musify.activities.base.BaseActivity;
import com.music.free.musify.converter.IntentBuilder;
import com.music.free.musify.fragments.BaseFragment;
import com.music.free.musify.models.Track;
import com.music.free.musify.utils.AdsUtils;
import com.music.free.musify.utils.Converter;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class SoundCloudAdapter extends BaseListAdapter<Track> implements BaseActivity.AdCallback {

    /**
     * Must be set for taps to do anything, because playTrack returns early without it.
     */
    private BaseFragment.MediaFileListener listener;

    public SoundCloudAdapter(ArrayList<Track> items, int resId, Context context) {
        super(items, resId, context);
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return new TrackViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Track track = items.get(position);
        if (track != null) {
            bindTrackView((TrackViewHolder) viewHolder, track);
        }
    }

    private void bindTrackView(TrackViewHolder viewHolder, final Track track) {
        // Each row shows the play count, the formatted duration and the title. The thumbnail
        // always loads the launcher icon, not track artwork.
        viewHolder.playedView.setText(Long.toString(track.getPlayback_count()));
        viewHolder.durationView.setText(Converter.toString(track.getDuration()));
        viewHolder.titleView.setText(track.getTitle());
        Glide.with(context).load(R.mipmap.ic_launcher).into(viewHolder.thumbnail);
        // Each bind creates a new listener that captures this row's track, so a recycled view
        // plays the item it now shows.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playTrack(track);
            }
        });
    }

    @Override
    public void onAdComplete(Object... args) {
        // args[0] is the track that playTrack gave to showAdThen; anything else is ignored. Going
        // through playTrack again counts another play and runs the ad check again.
        if (args[0] != null && args[0] instanceof Track) {
            playTrack((Track) args[0]);
        }
    }

    private void playTrack(Track track) {
        if (context != null && track != null && listener != null) {
            // The count is taken before the check, so the current tap is included in the ad
            // decision.
            AdsUtils.count(context, AdsUtils.PLAY);
            if (AdsUtils.shouldShowAd(context, AdsUtils.PLAY))
                listener.showAdThen(AdsUtils.PLAY, this, track);
            else {
                openPlayer(track);
            }
        }
    }

    private void openPlayer(Track track) {
        // Only the flag and the id are sent. PlayerActivity looks the track up in its own playlist
        // by this id, so the track must be in that playlist.
        Intent intent = IntentBuilder.from(context)
                .setTarget(PlayerActivity.class)
                .putBooleanExtra("isSoundCloud", true)
                .putLongExtra("id", track.getId())
                .build();
        context.startActivity(intent);
    }

    public void setListener(BaseFragment.MediaFileListener listener) {
        this.listener = listener;
    }

    private class TrackViewHolder extends RecyclerView.ViewHolder {
        CircleImageView thumbnail;
        LottieAnimationView animationView;
        TextView titleView, durationView, playedView;

        TrackViewHolder(View view) {
            super(view);
            thumbnail = (CircleImageView) view.findViewById(R.id.imageview_thumb);
            animationView = (LottieAnimationView) view.findViewById(R.id.animation);
            titleView = (TextView) view.findViewById(R.id.textview_song_title);
            durationView = (TextView) view.findViewById(R.id.textview_duration);
            playedView = (TextView) view.findViewById(R.id.textview_played);
        }
    }
}
