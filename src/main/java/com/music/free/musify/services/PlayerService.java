/*
 * Runs music playback as a bound and startable Android service around one MediaPlayer, one
 * PlaybackController and a playlist with a current index. Clients bind through LocalBinder, then
 * hand in the playlist, a PlayerView and a SongListener, while play/pause, next, previous and stop
 * actions arrive as intents through onStartCommand. Choosing a song resets the player, sets its
 * data source and prepares it asynchronously; onPrepared then starts it and refreshes the view and
 * foreground notification. Completion advances through playNext, which follows the controller's
 * repeat and shuffle modes.
 */
package com.music.free.musify.services;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.View;
import android.widget.Toast;

import com.music.free.musify.converter.AppLogger;
import com.music.free.musify.converter.NotificationHelper;
import com.music.free.musify.models.Playable;
import com.music.free.musify.support.widget.PlayerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

public class PlayerService extends Service implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, PlaybackController.PlaybackListener {
    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    private ArrayList<? extends Playable> playlist;
    private PlayerView playerView;
    private boolean inForeground;
    private int currentIndex;
    private AudioManager audioManager;
    private PlaybackController playbackController;
    private SongListener songListener;
    /**
     * Click handlers handed to the PlayerView in bindPlayerView; the mode handlers redraw the
     * icons right after toggling so the view shows the new mode.
     */
    private View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playPrevious();
        }
    };
    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            playNext();
        }
    };
    private View.OnClickListener shuffleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playbackController != null && playerView != null) {
                playbackController.toggleShuffle();
                playerView.updateModeButtons();
            }
        }
    };
    private View.OnClickListener repeatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (playbackController != null && playerView != null) {
                playbackController.toggleRepeat();
                playerView.updateModeButtons();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        currentIndex = 0;
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        // The controller drives the same player as the service, and the service listens to it so
        // every togglePlayback refreshes the view and notification.
        playbackController = new PlaybackController(mediaPlayer);
        playbackController.setPlaybackListener(this);
        setupPlayer();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleAction(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Intents without an action and unknown actions are ignored; stop only redraws the view
     * because the notification is being removed.
     */
    private void handleAction(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "action.play.pause":
                        playbackController.togglePlayback();
                        refresh();
                        break;
                    case "action.next":
                        playNext();
                        refresh();
                        break;
                    case "action.prev":
                        playPrevious();
                        refresh();
                        break;
                    case "action.stop":
                        stopPlayback();
                        updateView();
                        break;
                }
            }
        }
    }

    /**
     * Stops the player only if it is playing, gives up audio focus, removes the foreground
     * notification and ends the service; the player is released later in onDestroy.
     */
    private void stopPlayback() {
        if (playbackController.isPlaying()) {
            playbackController.stop();
        }
        audioManager.abandonAudioFocus(this);
        stopForeground(true);
        stopSelf();
    }

    private void setupPlayer() {
        // A partial wake lock keeps the CPU running with the screen off, and the service itself
        // receives the prepare, completion and error callbacks.
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Returning false means onRebind is not called for later clients; progress polling stops since
     * no bound client shows it.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        if (playerView != null) {
            playerView.stopProgressUpdates();
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // A position of 0 does not advance; since onError returns false, MediaPlayer also reports
        // completion after an error, possibly before any audio played.
        if (mediaPlayer.getCurrentPosition() > 0) {
            mediaPlayer.reset();
            playNext();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    /**
     * Called after prepareAsync in playCurrentSong. In the foreground the song listener hears of
     * the song twice: onForegroundSongChanged when preparing starts, then onSongChanged here once
     * audio starts.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
        refresh();
        if (inForeground && songListener != null) {
            songListener.onSongChanged(playlist.get(currentIndex));
        }
    }

    public void playNext() {
        if (playlist != null && playbackController != null) {
            // Repeat replays the same index, shuffle jumps to a different random index, and
            // otherwise the index steps forward and wraps, e.g. index 4 of 5 songs goes to 0. An
            // empty list ends at 0, which playCurrentSong then rejects.
            if (playbackController.isRepeat()) {
                playCurrentSong();
            } else if (playbackController.isShuffle()) {

                currentIndex = getRandomIndex(currentIndex);
                playCurrentSong();
            } else {
                currentIndex++;
                if (currentIndex >= playlist.size()) {
                    currentIndex = 0;
                }
                playCurrentSong();
            }

        }

    }

    public void playPrevious() {
        if (playlist != null) {
            // Wraps from the first song to the last, e.g. index 0 of 5 becomes 4; repeat and
            // shuffle play no part here. An empty list gives -1, so nothing plays.
            if (currentIndex <= 0) {
                currentIndex = playlist.size() - 1;
            } else {
                currentIndex--;
            }
            playCurrentSong();
        }
    }

    /**
     * The song is found by equals; one not in the playlist leaves the index and playback
     * unchanged.
     */
    public void playSong(Playable playable) {
        int index = playlist.indexOf(playable);
        if (index != -1) {
            currentIndex = index;
            playCurrentSong();
        }
    }

    public void playCurrentSong() {
        // Reset returns the player to the idle state, the only state where setDataSource is
        // allowed, and stops any song still playing.
        mediaPlayer.reset();
        // An index outside the playlist only resets the player and plays nothing.
        if (currentIndex >= 0 && currentIndex <= playlist.size() - 1) {
            Playable playable = playlist.get(currentIndex);
            if (songListener != null) {
                if (!inForeground) {
                    songListener.onSongChanged(playable);
                } else {
                    songListener.onForegroundSongChanged(playable);
                }
            }
            if (playerView != null) {
                playerView.setSongInfo(playable);
            }
            // Preparation finishes asynchronously in onPrepared. Only an IOException shows a
            // toast; other failures are just logged and the player stays reset.
            try {
                AppLogger.log("PlayerService", playable.getPath());
                mediaPlayer.setDataSource(playable.getPath());
                mediaPlayer.prepareAsync();
            } catch (Exception e) {
                if (e instanceof IOException) {
                    Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Called on every refresh; startForeground with the helper's id replaces the notification so
     * it shows the current song and play state.
     */
    private void showForegroundNotification(Playable playable) {
        try {
            NotificationHelper helper = new NotificationHelper(this, inForeground);
            if (playbackController != null)
                helper.setPlaying(playbackController.isPlaying());
            Notification noti = helper.createNotification(playable);
            startForeground(helper.getNotificationId(), noti);
        } catch (Exception e) {
            Toast.makeText(this, "Unable to start foreground player view", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public boolean isPlayingSong(Playable playable) {
        // True only while audio plays and the current index is in range and holds an equal song.
        return playbackController != null && playlist != null && playbackController.isPlaying() && currentIndex >= 0 && currentIndex < playlist.size() && playlist.get(currentIndex).equals(playable);
    }

    // Picks a random index that differs from the current one, unless the playlist has one song or none.
    private int getRandomIndex(int currentIndex) {
        int index;
        if (playlist == null || playlist.size() <= 1) {
            index = 0;
        } else {
            // Retries by recursion until the pick differs, e.g. with two songs and current index
            // 1, each try yields 0 with probability one half.
            index = new Random().nextInt(playlist.size());
            if (index == currentIndex) {
                index = getRandomIndex(currentIndex);
            }
        }
        return index;
    }


    public void setPlayerView(PlayerView playerView) {
        this.playerView = playerView;
        bindPlayerView();
    }

    /**
     * Gives the view the shared controller and all four click handlers; playerView must be
     * non-null here.
     */
    private void bindPlayerView() {
        playerView.setPlaybackController(playbackController);
        playerView.setNextPreviousListeners(nextClickListener, previousClickListener);
        playerView.setRepeatShuffleListeners(repeatClickListener, shuffleClickListener);

    }

    private void updateView() {
        if (playerView != null) {
            playerView.invalidate();
        }
    }

    /**
     * Keeps the index on the same song when the new list contains it: with B current in [A, B, C],
     * a new list [C, A, B] moves the index from 1 to 2. Otherwise the old index stays and may lie
     * outside the new list.
     */
    public void setPlaylist(ArrayList<? extends Playable> playlist) {
        Playable playable = null;
        if (this.playlist != null && currentIndex >= 0 && currentIndex < this.playlist.size()) {
            playable = this.playlist.get(currentIndex);
        }
        this.playlist = playlist;
        if (this.playlist != null && playable != null && this.playlist.indexOf(playable) != -1) {
            currentIndex = this.playlist.indexOf(playable);
        }
    }


    public PlaybackController getPlaybackController() {
        return playbackController;
    }

    /**
     * Redraws the view and rebuilds the notification; runs after each song start and each
     * play/pause toggle.
     */
    public void refresh() {
        updateView();
        updateNotification();
    }

    private void updateNotification() {
        if (playlist != null && playbackController != null && currentIndex >= 0 && currentIndex < playlist.size() && playlist.get(currentIndex) != null) {
            showForegroundNotification(playlist.get(currentIndex));
        }
    }

    /**
     * Regaining focus resumes unless the user paused; any other focus change pauses a playing
     * player.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        if (playbackController != null) {
            // Only the player pauses on a loss, so the paused flag still tells a user's pause.
            if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (!playbackController.isPaused()) {
                    playbackController.start();
                }
            } else if (playbackController.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    @Override
    public void onPlaybackStateChanged() {
        refresh();
    }

    /**
     * Chooses which SongListener callback playCurrentSong uses and whether onPrepared sends
     * onSongChanged; it is also passed to the notification helper.
     */
    public void setInForeground(boolean inForeground) {
        this.inForeground = inForeground;
    }

    public ArrayList<? extends Playable> getPlaylist() {
        return playlist;
    }

    public void setSongListener(SongListener songListener) {
        this.songListener = songListener;
    }

    public interface SongListener {
        void onSongChanged(Playable playable);

        void onForegroundSongChanged(Playable playable);
    }


    /**
     * Returned from onBind so clients in the same process can call the service directly.
     */
    public class LocalBinder extends Binder {
        public PlayerService getService() {
            return PlayerService.this;
        }
    }
}
