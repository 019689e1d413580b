/*
 * Wraps one MediaPlayer as a MediaController.MediaPlayerControl and adds playback-mode state on
 * top of it: a user-pause flag and mutually exclusive repeat and shuffle flags. togglePlayback
 * picks pause or start from the player's live state and then notifies the one registered
 * PlaybackListener, which PlayerService uses to refresh its view and notification.
 */
package com.music.free.musify.services;

import android.media.MediaPlayer;
import android.widget.MediaController;

public class PlaybackController implements MediaController.MediaPlayerControl {

    private MediaPlayer mediaPlayer;
    /**
     * True after pause() until the next start(); stop() leaves it unchanged, so it records whether
     * the user last paused.
     */
    private boolean paused = false;
    private boolean repeat = false;
    private boolean shuffle = false;
    private boolean stopped = false;
    private PlaybackListener playbackListener;

    public PlaybackController(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    /**
     * The listener is told after either branch, so it sees the new state; with no listener set,
     * only the player changes.
     */
    public void togglePlayback() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
        if (playbackListener != null) {
            playbackListener.onPlaybackStateChanged();
        }
    }

    @Override
    public void start() {
        mediaPlayer.start();
        paused = false;
    }

    @Override
    public void pause() {
        mediaPlayer.pause();
        paused = true;
    }

    /**
     * Toggling shuffle always clears repeat, and toggleRepeat does the reverse, so the two are
     * never both true.
     */
    public void toggleShuffle() {
        shuffle = !shuffle;
        repeat = false;
    }

    public void toggleRepeat() {
        repeat = !repeat;
        shuffle = false;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        boolean result = false;
        // MediaPlayer.isPlaying throws IllegalStateException in some states, such as after
        // release; any throwable is logged and read as not playing.
        try {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                result = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Buffering and the audio session id are both reported as 0.
     */
    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void stop() {
        stopped = true;
        mediaPlayer.stop();
    }

    public interface PlaybackListener {
        void onPlaybackStateChanged();
    }
}
