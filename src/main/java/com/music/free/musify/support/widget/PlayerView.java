/*
 * Shows the current song's title and singer, a seek bar and play, next, previous, repeat and
 * shuffle buttons, all driven by a PlaybackController the service supplies. Child views are looked
 * up once inflation finishes; play and seeking go straight to the controller, while next,
 * previous, repeat and shuffle use click handlers set from outside. A self-rescheduling runnable
 * copies the playback position into the seek bar while playing and stops during a user drag.
 * invalidate is overridden so a redraw request also refreshes the play icon, mode icons and
 * progress polling.
 */
package com.music.free.musify.support.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.music.free.musify.R;
import com.music.free.musify.models.Playable;
import com.music.free.musify.services.PlaybackController;

public class PlayerView extends RelativeLayout {

    private TextView titleView;
    private TextView singerView;
    private SeekBar seekBar;
    private ImageView playButton;
    private ImageView repeatButton;
    private ImageView shuffleButton;
    private PlaybackController playbackController;
    /**
     * True while the user drags the seek bar; it blocks progress writes and stops rescheduling.
     */
    private boolean seeking = false;
    private boolean pendingUpdate = false;
    private ImageView nextButton, previousButton;
    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playbackController != null) {
                playbackController.togglePlayback();
            }
        }
    };
    private View.OnClickListener previousListener;
    private View.OnClickListener nextListener;
    private View.OnClickListener repeatListener;
    private View.OnClickListener shuffleListener;
    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Polling stops during the drag so the bar does not jump back to the player's
            // position.
            seeking = true;
            removeCallbacks(progressUpdater);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags seek; setProgress from updateProgress also lands here with fromUser
            // false.
            if (fromUser && playbackController != null) {
                playbackController.seekTo(progress);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // After the drag the bar and play icon catch up at once and polling restarts;
            // progressUpdater stops again by itself if nothing plays.
            seeking = false;
            updateProgress();
            updatePlayButton();
            post(progressUpdater);

        }
    };
    // Refreshes the seek bar, then reschedules itself at the next full second while playing.
    private final Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {
            // Waits until the next whole second of playback, e.g. at 12,345 ms it waits 655 ms and
            // fires at 13,000 ms.
            int pos = updateProgress();
            if (!seeking && playbackController != null && playbackController.isPlaying()) {
                postDelayed(progressUpdater, 1000 - (pos % 1000));
            }
        }
    };

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        // Child views exist only after inflation, so lookups and listeners are wired here;
        // findViewById gives null for a missing id, which the null checks throughout allow.
        super.onFinishInflate();
        findViews();
        setupListeners();
    }

    private void setupListeners() {
        if (playButton != null) {
            playButton.requestFocus();
            playButton.setOnClickListener(playClickListener);
        }
        if (seekBar != null) {
            seekBar.setOnSeekBarChangeListener(seekListener);
        }
    }

    private void findViews() {
        seekBar = (SeekBar) findViewById(R.id.seekbar_player);
        titleView = (TextView) findViewById(R.id.textview_song_title);
        singerView = (TextView) findViewById(R.id.textview_singer);
        nextButton = (ImageView) findViewById(R.id.imageview_next);
        previousButton = (ImageView) findViewById(R.id.imageview_previous);
        playButton = (ImageView) findViewById(R.id.imageview_play);
        repeatButton = (ImageView) findViewById(R.id.imageview_repeat);
        shuffleButton = (ImageView) findViewById(R.id.imageview_shuffle);
    }

    /**
     * PlayerService calls this after state changes, so a redraw also resyncs the controls.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        updatePlayButton();
        startProgressUpdates();
        updateModeButtons();
    }

    public void setSongInfo(Playable playable) {
        if (singerView != null && titleView != null && playable != null) {
            singerView.setText(playable.getSinger());
            titleView.setText(playable.getTitle());
        }
    }

    /**
     * A null listener leaves its button disabled; both buttons are made visible once listeners
     * arrive.
     */
    public void setNextPreviousListeners(View.OnClickListener nextListener, View.OnClickListener previousListener) {
        this.nextListener = nextListener;
        this.previousListener = previousListener;
        updateNextPreviousButtons();
        if (nextButton != null)
            nextButton.setVisibility(View.VISIBLE);
        if (previousButton != null)
            previousButton.setVisibility(View.VISIBLE);
    }

    public void setRepeatShuffleListeners(View.OnClickListener repeatListener, View.OnClickListener shuffleListener) {
        this.repeatListener = repeatListener;
        this.shuffleListener = shuffleListener;
        updateRepeatShuffleButtons();
    }

    private void updateRepeatShuffleButtons() {
        if (repeatButton != null) {
            repeatButton.setOnClickListener(repeatListener);
            repeatButton.setEnabled(repeatListener != null);
        }
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(shuffleListener);
            shuffleButton.setEnabled(shuffleListener != null);
        }
    }

    private void updateNextPreviousButtons() {
        if (nextButton != null) {
            nextButton.setOnClickListener(nextListener);
            nextButton.setEnabled(nextListener != null);
        }
        if (previousButton != null) {
            previousButton.setOnClickListener(previousListener);
            previousButton.setEnabled(previousListener != null);
        }
    }

    /**
     * Posting while playing starts the polling loop; otherwise any pending update is dropped.
     */
    private void startProgressUpdates() {
        if (playbackController != null && seekBar != null) {
            if (playbackController.isPlaying()) {
                seekBar.post(progressUpdater);
            } else {
                seekBar.removeCallbacks(progressUpdater);
            }
        }

    }

    private void updatePlayButton() {
        if (playButton != null && playbackController != null) {
            if (playbackController.isPlaying()) {
                playButton.setImageResource(R.drawable.ic_pause);
            } else {
                playButton.setImageResource(R.drawable.ic_play);
            }
        }
    }

    /**
     * Returns the position used for scheduling, or 0 while seeking or without a controller. The
     * bar is written only once a positive duration is known, so its max matches the current song.
     */
    private int updateProgress() {
        int position = 0;
        if (playbackController != null && !seeking) {
            position = playbackController.getCurrentPosition();
            int duration = playbackController.getDuration();
            if (seekBar != null && duration > 0) {
                seekBar.setMax(duration);
                seekBar.setProgress(position);
            }
        }
        return position;
    }

    /**
     * Exposes the controller only as the framework control interface.
     */
    public android.widget.MediaController.MediaPlayerControl getPlaybackController() {
        return playbackController;
    }

    public void setPlaybackController(PlaybackController playbackController) {
        this.playbackController = playbackController;
    }

    public void stopProgressUpdates() {
        removeCallbacks(progressUpdater);
    }

    /**
     * Needs the controller to be set; a mode that is on shows its active icon.
     */
    public void updateModeButtons() {
        if (shuffleButton != null && repeatButton != null && playbackController != null) {
            shuffleButton.setImageDrawable(getIconDrawable(playbackController.isShuffle() ? R.drawable.ic_shuffle_active : R.drawable.ic_shuffle));
            repeatButton.setImageDrawable(getIconDrawable(playbackController.isRepeat() ? R.drawable.ic_repeat_active : R.drawable.ic_repeat));
        }
    }

    private Drawable getIconDrawable(int drawableId) {
        return ContextCompat.getDrawable(getContext(), drawableId);
    }
}
