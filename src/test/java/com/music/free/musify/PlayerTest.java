/*
 * Robolectric tests of playback. setUp stores three empty mp3 entries a, b and c, launches
 * MainActivity and waits until the app exposes its PlayerService. Each test opens PlayerActivity
 * with a file id. It then drives the service through the activity's buttons, the notification's
 * views or direct calls, and reads the state back from the playback controller and the screen. The
 * playlist follows storage order a, b, c, so next and previous wrap between c and a.
 */
package com.music.free.musify;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.music.free.musify.activities.MainActivity;
import com.music.free.musify.activities.PlayerActivity;
import com.music.free.musify.adapters.LocalMediaLoader;
import com.music.free.musify.converter.IntentBuilder;
import com.music.free.musify.converter.NotificationHelper;
import com.music.free.musify.models.MediaFile;
import com.music.free.musify.models.Playable;
import com.music.free.musify.services.PlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import standin.AndroidHost;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** PlayerActivity with the PlayerService that MainActivity binds, on stored music files. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    private AndroidHost host;
    private App app;
    private PlayerService service;
    private MediaFile a;
    private MediaFile b;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        host = new AndroidHost(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("userType", 2).commit();
        // Stored in this order, which becomes the playlist order: a at 0, b at 1, c at 2.
        a = song("a");
        b = song("b");
        song("c");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The app exposes the service only after MainActivity has bound it, so this wait must end
        // before any test uses service.
        assertTrue(host.runUntil(() -> app.getPlayerService() != null, 5000));
        service = app.getPlayerService();
    }

    private MediaFile song(String id) throws Exception {
        MediaFile file = new MediaFile("Song " + id, "Singer " + id, MediaFile.EXT_MP3, null, null, id);
        file.setPath(file.getPathToSave());
        new FileOutputStream(file.getPath()).close();
        new LocalMediaLoader(app).saveFile(file);
        return file;
    }

    private PlayerActivity open(long id) throws Exception {
        // The id extra picks the file to play; running the host briefly afterwards lets playback
        // start before the test looks.
        Intent intent = IntentBuilder.from(app).setTarget(PlayerActivity.class).putLongExtra("id", id).build();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        host.runUntil(() -> false, 200);
        return player;
    }

    private String title(PlayerActivity player) throws Exception {
        // Runs the host a little first so title updates posted by the service reach the view.
        host.runUntil(() -> false, 100);
        return ((TextView) player.findViewById(R.id.textview_song_title)).getText().toString();
    }

    private boolean playing() throws Exception {
        // Waits up to 2 s, so false means playback did not start in that time.
        return host.runUntil(() -> service.getPlaybackController().isPlaying(), 2000);
    }

    private void click(PlayerActivity player, int id) {
        player.findViewById(id).performClick();
    }

    @Test
    public void playsTheFileWithControlsSeekingNotificationAndShare() throws Exception {
        PlayerActivity player = open(b.getId());
        assertTrue(playing());
        assertEquals("Song b", title(player));
        assertEquals("Singer b", ((TextView) player.findViewById(R.id.textview_singer)).getText());
        RecyclerView list = player.findViewById(R.id.recycler);
        // Index 1 is b, which the service marks as playing.
        assertTrue(((Playable) service.getPlaylist().get(1)).isPlaying());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification.bigContentView);
        assertNotNull(notification.contentView);

        // Play toggles synchronously, so pause and resume are asserted without waiting.
        click(player, R.id.imageview_play);
        assertFalse(service.getPlaybackController().isPlaying());
        click(player, R.id.imageview_play);
        assertTrue(service.getPlaybackController().isPlaying());

        // From b, next gives c and then wraps to a; previous from a wraps back to c.
        click(player, R.id.imageview_next);
        assertEquals("Song c", title(player));
        click(player, R.id.imageview_next);
        assertEquals("Song a", title(player));
        click(player, R.id.imageview_previous);
        assertEquals("Song c", title(player));
        assertTrue(playing());

        SeekBar seekBar = player.findViewById(R.id.seekbar_player);
        // Passed with fromUser true, like a drag by the user to 60000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        assertTrue(host.runUntil(() -> service.getPlaybackController().getCurrentPosition() >= 60000, 2000));
        // Idling for the whole media length lets song c finish, and its completion starts the next
        // song, a.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(AndroidHost.MEDIA_DURATION_MS));
        assertEquals("Song a", title(player));
        assertEquals(3, list.getAdapter().getItemCount());

        click(player, R.id.fab);
        // The fab starts a chooser whose inner intent carries the share text for the current song.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(player.getString(R.string.message_share, "Song a"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void repeatReplaysShuffleMovesAndAPlaylistSwapKeepsTheSong() throws Exception {
        PlayerActivity player = open(b.getId());
        assertTrue(playing());
        // With repeat on, next replays b instead of moving to c.
        click(player, R.id.imageview_repeat);
        service.playNext();
        assertEquals("Song b", title(player));
        // Turning shuffle on turns repeat off, and shuffle's next must then pick a song other than
        // b.
        click(player, R.id.imageview_shuffle);
        assertFalse(service.getPlaybackController().isRepeat());
        service.playNext();
        String shuffled = title(player);
        assertNotEquals("Song b", shuffled);
        assertTrue(playing());

        // The generic type of loadFiles lets the stored files be read as Playable; reversing them
        // changes the order but not the ids.
        ArrayList<Playable> swapped = new LocalMediaLoader(app).loadFiles(true);
        Collections.reverse(swapped);
        service.setPlaylist(swapped);
        for (Playable playable : swapped) {
            // After the swap only the shuffled song counts as playing, because it is found by id
            // equality in the new list.
            assertEquals(playable.getTitle().equals(shuffled), service.isPlayingSong(playable));
        }
    }

    @Test
    public void notificationButtonsReachTheService() throws Exception {
        PlayerActivity player = open(b.getId());
        assertTrue(playing());
        FrameLayout shade = new FrameLayout(app);
        // Inflates the big notification view into a parent so its buttons can be clicked like taps
        // in the notification shade.
        shade.addView(shadowOf(service).getLastForegroundNotification().bigContentView.apply(app, shade));
        shade.findViewById(R.id.imageview_next).performClick();
        assertEquals("Song c", title(player));
        assertTrue(playing());
        shade.findViewById(R.id.imageview_play).performClick();
        // Pause and close are asserted only after a short run, since their effect is not
        // immediate.
        host.runUntil(() -> false, 100);
        assertFalse(service.getPlaybackController().isPlaying());
        shade.findViewById(R.id.imageview_close).performClick();
        host.runUntil(() -> false, 100);
        assertTrue(shadowOf(service).isStoppedBySelf());

        // A separate helper: pausing after the first notification leaves the next one, for b,
        // showing b's title with the play icon.
        NotificationHelper helper = new NotificationHelper(app, false);
        helper.createNotification(a);
        helper.setPlaying(false);
        View shown = helper.createNotification(b).bigContentView.apply(app, shade);
        assertEquals("Song b", ((TextView) shown.findViewById(R.id.textview_song_title)).getText());
        assertEquals(R.drawable.ic_play, shadowOf(((ImageView) shown.findViewById(R.id.imageview_play)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void focusLossPausesUntilGainAndAnUnbindKeepsThePlayer() throws Exception {
        PlayerActivity player = open(b.getId());
        assertTrue(playing());
        // A transient focus loss pauses and the gain resumes, but only if the user had not paused;
        // after the play click, the gain leaves it paused.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.getPlaybackController().isPlaying());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.getPlaybackController().isPlaying());
        click(player, R.id.imageview_play);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(service.getPlaybackController().isPlaying());

        // A device's player throws once released; the shadow's ASSERT mode does the same.
        Field mediaPlayer = PlayerService.class.getDeclaredField("mediaPlayer");
        mediaPlayer.setAccessible(true);
        shadowOf((MediaPlayer) mediaPlayer.get(service)).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // Unbinding must keep the player. With ASSERT set, any use of a released player would
        // throw, yet next still plays c.
        service.onUnbind(new Intent(app, PlayerService.class));
        service.playNext();
        assertEquals("Song c", title(player));
        assertTrue(playing());
    }

    @Test
    public void nextWrapsOnAShorterPlaylistAndAnEmptyOnePlaysNothing() throws Exception {
        PlayerActivity player = open(b.getId());
        assertTrue(playing());
        // A one-item playlist while b plays: next wraps to index 0, which is a.
        service.setPlaylist(new ArrayList<>(Collections.singletonList(a)));
        service.playNext();
        assertEquals("Song a", title(player));
        assertTrue(playing());

        // On an empty playlist, previous, shuffle and next must not throw, and nothing plays.
        service.setPlaylist(new ArrayList<Playable>());
        service.playPrevious();
        click(player, R.id.imageview_shuffle);
        service.playNext();
        assertFalse(service.getPlaybackController().isPlaying());
    }

    @Test
    public void anIdOutsideThePlaylistLeavesThePlayerIdle() throws Exception {
        // Ids are the String hashCodes of the video ids, here 97, 98 and 99 for a, b and c, so 42
        // matches none and the title stays empty.
        PlayerActivity player = open(42L);
        assertFalse(service.getPlaybackController().isPlaying());
        assertEquals("", title(player));
    }
}
