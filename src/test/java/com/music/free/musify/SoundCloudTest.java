package com.music.free.musify;

import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.music.free.musify.activities.GenresActivity;
import com.music.free.musify.activities.PlayerActivity;
import com.music.free.musify.activities.SoundCloudActivity;
import com.music.free.musify.converter.JsonParser;
import com.music.free.musify.models.Playable;
import com.music.free.musify.services.PlayerService;
import com.music.free.musify.utils.Cache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;

import standin.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The SoundCloud face and its player against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SoundCloudTest {
    private AndroidHost host;
    private App app;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        host = new AndroidHost(app);
    }

    /**
     * Moves the pager to the tab before reading its page through the adapter's getItem(tab); tests
     * call it inside each wait so the lookup repeats while the page fills.
     */
    private RecyclerView page(SoundCloudActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.container);
        pager.setCurrentItem(tab);
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.recycler);
    }

    private boolean toastIs(int resId) {
        // Only the latest toast is read, so an older toast with the same text still matches until
        // another replaces it.
        return app.getString(resId).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trackSearchListsCachesAndOpensThePlayerWithTheTrack() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("userType", 1).commit();
        SoundCloudActivity activity = Robolectric.buildActivity(SoundCloudActivity.class).setup().get();
        assertTrue(host.runUntil(() -> ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search) != null, 5000));
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("club pulse", true);
        assertTrue(host.runUntil(() -> page(activity, 0).getChildCount() == 2, 10000));
        TextView duration = page(activity, 0).getChildAt(0).findViewById(R.id.textview_duration);
        assertEquals("03:42", duration.getText());
        assertEquals("31000", ((TextView) page(activity, 0).getChildAt(0).findViewById(R.id.textview_played)).getText());
        assertEquals(2, Cache.getTracks().size());

        // Three quick taps while the waiting dialog shows still start three activities, as the
        // intents drained below prove.
        for (int tap = 0; tap < 3; tap++) page(activity, 0).getChildAt(1).performClick();
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertTrue(host.runUntil(() -> !waiting.isShowing(), 5000));
        ArrayList<Intent> opened = new ArrayList<>();
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) opened.add(next);
        assertEquals(3, opened.size());
        assertTrue(opened.get(2).getBooleanExtra("isSoundCloud", false));
        assertEquals(105, opened.get(2).getLongExtra("id", 0));

        // The cached tracks become the playlist and the stream plays in the foreground mode.
        assertTrue(host.runUntil(() -> app.getPlayerService() != null, 5000));
        // Robolectric only records started activities, so the player is built by hand from the
        // last intent.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, opened.get(2)).setup().get();
        PlayerService service = app.getPlayerService();
        RecyclerView playlist = player.findViewById(R.id.recycler);
        // Right after setup the tapped track, playlist index 1, is still buffering; it plays once
        // the shadow finishes its AndroidHost.PREPARATION_MS preparation.
        assertTrue(((Playable) service.getPlaylist().get(1)).isBuffering());
        assertTrue(host.runUntil(() -> service.getPlaybackController().isPlaying(), 5000));
        assertTrue(((Playable) service.getPlaylist().get(1)).isPlaying());
        assertEquals(2, playlist.getAdapter().getItemCount());
        // mediaPlayer is private, so reflection reads it to ask its shadow which data source was
        // set.
        Field mediaPlayer = PlayerService.class.getDeclaredField("mediaPlayer");
        mediaPlayer.setAccessible(true);
        assertEquals(DataSource.toDataSource("http://api.soundcloud.com/tracks/105/stream"),
                shadowOf((MediaPlayer) mediaPlayer.get(service)).getDataSource());
        assertEquals("Club Pulse", ((TextView) player.findViewById(R.id.textview_singer)).getText());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertTrue(shadowOf(notification.contentIntent).getSavedIntent().getBooleanExtra("isSoundCloud", false));

        ((SearchView) item.getActionView()).setQuery("circuit", true);
        // A second search replaces the list with one result and keeps a single item decoration, so
        // none is added per search.
        assertTrue(host.runUntil(() -> page(activity, 0).getAdapter().getItemCount() == 1, 10000));
        assertEquals(1, page(activity, 0).getItemDecorationCount());

        // With the server stopped the next search gets no reply, which the screen reports as
        // error_null_response.
        AndroidHost.server("stop");
        ((SearchView) item.getActionView()).setQuery("night", true);
        assertTrue(host.runUntil(() -> toastIs(R.string.error_null_response), 15000));
    }

    @Test
    public void genresGridOpensTheGenreChartAndReportsItsErrors() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("userType", 1).commit();
        SoundCloudActivity activity = Robolectric.buildActivity(SoundCloudActivity.class).setup().get();
        assertTrue(host.runUntil(() -> ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search) != null, 5000));
        RecyclerView grid = page(activity, 1);
        assertTrue(host.runUntil(() -> grid.getChildCount() == 6, 5000));
        assertEquals("Dance & EDM", ((TextView) grid.getChildAt(2).findViewById(R.id.textview_genre)).getText());
        grid.getChildAt(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Nothing opens the started chart screen under Robolectric, so the test builds it from the
        // recorded intent.
        GenresActivity genres = Robolectric.buildActivity(GenresActivity.class, intent).setup().get();
        RecyclerView chart = genres.findViewById(R.id.recycler);
        assertTrue(host.runUntil(() -> chart.getChildCount() == 2, 10000));
        assertEquals("Night Drive", ((TextView) chart.getChildAt(0).findViewById(R.id.textview_song_title)).getText());
        assertEquals(104, Cache.getTracks().get(0).getId());
        genres.finish();
        // After the first chart screen finishes, a second one run through its whole lifecycle must
        // leave the Cache without the two-track chart; a null Cache counts as 0.
        Robolectric.buildActivity(GenresActivity.class, intent).setup().pause().stop().destroy();
        assertNotEquals(2, Cache.getTracks() == null ? 0 : Cache.getTracks().size());

        // With no intent the chart screen toasts error_unexpected during setup itself, so no wait
        // is needed.
        Robolectric.buildActivity(GenresActivity.class).setup();
        assertTrue(toastIs(R.string.error_unexpected));
        AndroidHost.server("stop");
        Robolectric.buildActivity(GenresActivity.class, intent).setup();
        assertTrue(host.runUntil(() -> toastIs(R.string.error_null_response), 10000));
    }

    @Test
    public void parsingSkipsWhatDoesNotParseAndReadsCollections() {
        // An entry whose id is not a number is skipped instead of failing the list, collections
        // yield the track inside each entry, and a missing collection gives an empty list.
        assertEquals(1, JsonParser.parseTracks("[{\"id\":1,\"title\":\"a\"},{\"id\":\"x\"}]").size());
        assertEquals(7, JsonParser.parseCollectionTracks("{\"collection\":[{\"track\":{\"id\":7}}]}").get(0).getId());
        assertTrue(JsonParser.parseCollectionTracks("{}").isEmpty());
    }
}
