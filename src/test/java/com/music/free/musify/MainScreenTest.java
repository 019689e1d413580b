/*
 * Robolectric tests that drive MainActivity through its toolbar search, its tabs and its bottom
 * sheet, with a server controlled through AndroidHost.server. setUp builds one activity and waits
 * for its search item. The private helpers then build on each other: submit, searchFor and
 * download, with list to read rows and toastIs and saved to check outcomes. Every wait goes
 * through host.runUntil with a time limit. ShadowToast.reset comes before any toast check that an
 * earlier toast with the same text could satisfy.
 */
package com.music.free.musify;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.music.free.musify.activities.MainActivity;
import com.music.free.musify.activities.PlayerActivity;
import com.music.free.musify.adapters.LocalMediaLoader;
import com.music.free.musify.models.MediaFile;

import hotchemi.android.rate.AppRate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import standin.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private AndroidHost host;
    private App app;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        host = new AndroidHost(app);
        // Written before the activity is built, so this launch already sees it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("userType", 2).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The search item may not be in the toolbar menu right after setup, and submit needs it.
        assertTrue(host.runUntil(() -> ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search) != null, 5000));
    }

    private void submit(String query) {
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // Expanding first puts the SearchView in place; setQuery with true then submits the query
        // as if the user had pressed search.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
    }

    /**
     * As the tests use them, tab 0 holds search results, tab 1 the downloaded music and tab 2 the
     * videos.
     */
    private RecyclerView list(int tab) {
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(tab);
        return ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.container)).getAdapter())
                .getItem(tab).getView().findViewById(R.id.recycler);
    }

    private boolean toastIs(int resId) {
        // String.valueOf turns a missing toast into "null", which fails the check instead of
        // throwing; startsWith still matches toasts that add text after the message.
        return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(main.getString(resId));
    }

    private void searchFor(String query, int expected) throws Exception {
        submit(query);
        // The first title is checked too, because an older result list with the same row count
        // would otherwise pass. The query must be lower case, since only the title is lowered:
        // "rock" matches "Rock Anthem Live".
        assertTrue(host.runUntil(() -> list(0).getChildCount() == expected && ((TextView) list(0).getChildAt(0)
                .findViewById(R.id.textview_search_title)).getText().toString().toLowerCase().contains(query), 10000));
    }

    private void download(int row, int button) throws Exception {
        list(0).getChildAt(row).performClick();
        View sheet = main.findViewById(R.id.bottom_sheet);
        // The sheet's buttons are clicked only once the sheet reports STATE_EXPANDED.
        assertTrue(host.runUntil(() -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_EXPANDED, 5000));
        sheet.findViewById(button).performClick();
    }

    private File saved(String folder, String name) {
        // Files land in the public Musify folder under the title plus extension, for example
        // Music/Rock Anthem Live.mp3.
        return new File(Environment.getExternalStoragePublicDirectory("Musify/" + folder), name);
    }

    @Test
    public void searchListsMatchesAndReportsNoResultOrNoAnswer() throws Exception {
        searchFor("rock", 2);
        assertEquals("Rock Anthem Live", ((TextView) list(0).getChildAt(0).findViewById(R.id.textview_search_title)).getText());

        submit("no such thing");
        TextView message = main.findViewById(R.id.textview_search_message);
        assertTrue(host.runUntil(() -> message.getVisibility() == View.VISIBLE, 10000));
        assertEquals(main.getString(R.string.error_no_result), message.getText());
        assertEquals(0, list(0).getAdapter().getItemCount());
        // An empty result leaves exactly one item decoration on the list, so repeated searches
        // must not keep adding decorations.
        assertEquals(1, list(0).getItemDecorationCount());

        // With the server stopped the search gets no answer, which must end in the
        // error_null_response toast; the longer limit leaves room for the request to fail.
        AndroidHost.server("stop");
        submit("rock");
        assertTrue(host.runUntil(() -> toastIs(R.string.error_null_response), 15000));

        // Searching again just before destroy checks that a reply arriving after the activity is
        // gone never makes the message visible; the always-false condition only lets 2 s pass.
        AndroidHost.server("start");
        submit("no such thing");
        controller.pause().stop().destroy();
        host.runUntil(() -> false, 2000);
        assertEquals(View.GONE, message.getVisibility());
    }

    /**
     * Both downloads and both tabs in one app run: FileDownloader keeps its service connection for
     * the process.
     */
    @Test
    public void downloadsLandInMusicAndVideosWithTheirErrorPaths() throws Exception {
        // The first mp3 must be 64 KiB on disk, stored with its videoId, shown as one row in the
        // music tab and added to the player service's playlist.
        searchFor("rock", 2);
        download(0, R.id.textview_download_mp3);
        assertTrue(host.runUntil(() -> toastIs(R.string.message_download_success), 20000));
        assertEquals(64 * 1024, saved("Music", "Rock Anthem Live.mp3").length());
        assertEquals("vRock001", new LocalMediaLoader(app).<MediaFile>loadFiles(true).get(0).getVideoId());
        assertTrue(host.runUntil(() -> list(1).getChildCount() == 1, 5000));
        assertEquals(1, app.getPlayerService().getPlaylist().size());

        // Cleared so the next toastIs cannot match the previous success toast.
        ShadowToast.reset();
        // The video of the second row keeps the & from its title in the file name.
        download(1, R.id.textview_download_video);
        assertTrue(host.runUntil(() -> toastIs(R.string.message_download_success), 20000));
        assertEquals(64 * 1024, saved("Videos", "Rock & Roll Classics.mp4").length());
        RecyclerView videos = list(2);
        assertTrue(host.runUntil(() -> videos.getChildCount() == 1, 5000));
        // Tapping a video hands it to another app: a chooser wraps a video/mp4 view intent on the
        // saved file.
        videos.getChildAt(0).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/mp4", view.getType());
        assertEquals(saved("Videos", "Rock & Roll Classics.mp4").getPath(), view.getData().getPath());

        ShadowToast.reset();
        // The same row saved as mp3 goes to Music next to the first one.
        download(1, R.id.textview_download_mp3);
        assertTrue(host.runUntil(() -> toastIs(R.string.message_download_success), 20000));
        assertTrue(saved("Music", "Rock & Roll Classics.mp3").exists());

        searchFor("jazz", 1);
        download(0, R.id.textview_download_mp3);
        // The "jazz" result must fail with the long-duration message and store nothing.
        assertTrue(host.runUntil(() -> toastIs(R.string.error_long_duration), 10000));

        searchFor("pop", 1);
        download(0, R.id.textview_download_mp3);
        // While this download runs, the row shows its indeterminate indicator. A second tap is
        // refused at once, so that toast is checked without waiting.
        assertTrue(host.runUntil(() -> list(0).getChildAt(0).findViewById(R.id.indeterminate).getVisibility() == View.VISIBLE, 10000));
        list(0).getChildAt(0).performClick();
        assertTrue(toastIs(R.string.message_already_downloading));
        assertTrue(host.runUntil(() -> toastIs(R.string.message_download_success), 20000));
        // showedToast looks at every toast since the last reset, so the alternative-source message
        // counts even though the success toast came later.
        assertTrue(ShadowToast.showedToast(main.getString(R.string.message_alternative_source)));
        assertTrue(saved("Music", "Pop Hits Mix.mp3").exists());
        // Three mp3 entries: both rock titles and the pop one. The failed jazz download and the
        // video don't count.
        assertEquals(3, new LocalMediaLoader(app).loadFiles(true).size());
    }

    /**
     * Creates an empty file at the path MediaFile chooses and records it, without telling the
     * activity; the tests call onFileUpdated so the tabs reload.
     */
    private MediaFile store(String id, String title, String ext) throws Exception {
        MediaFile file = new MediaFile(title, "channel", ext, null, null, id);
        file.setPath(file.getPathToSave());
        new FileOutputStream(file.getPath()).close();
        new LocalMediaLoader(app).saveFile(file);
        return file;
    }

    @Test
    public void musicTabListsFiltersAndOpensThePlayerWithTheFileId() throws Exception {
        // Before any file is stored, the music tab shows its no-downloads text.
        assertEquals(View.VISIBLE, ((View) list(1).getParent()).findViewById(R.id.textview_no_downloads).getVisibility());
        MediaFile first = store("m1", "Morning Song", MediaFile.EXT_MP3);
        store("m2", "Evening Tune", MediaFile.EXT_MP3);
        // Passing only one file still brings both stored entries into the list, so the tab reloads
        // everything from storage.
        main.onFileUpdated(first);
        assertTrue(host.runUntil(() -> list(1).getChildCount() == 2, 5000));
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        // setQuery with false filters without submitting; "evening" keeps only "Evening Tune", so
        // the match ignores case.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("evening", false);
        assertTrue(host.runUntil(() -> list(1).getChildCount() == 1, 5000));
        list(1).getChildAt(0).performClick();
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player receives the file's id, which the test expects to be the String hashCode of
        // the videoId given to store.
        assertEquals("m2".hashCode(), player.getLongExtra("id", 0));
    }

    @Test
    public void longPressSelectsThenShareDeleteAndBackClear() throws Exception {
        MediaFile song = store("s1", "Shared Song", MediaFile.EXT_MP3);
        MediaFile kept = store("s2", "Kept Song", MediaFile.EXT_MP3);
        main.onFileUpdated(kept);
        assertTrue(host.runUntil(() -> list(1).getChildCount() == 2, 5000));
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // A long press starts selection: the delete action appears and the toolbar turns
        // colorPrimaryLight.
        list(1).getChildAt(0).performLongClick();
        assertTrue(toolbar.getMenu().findItem(R.id.action_delete).isVisible());
        assertEquals(main.getResources().getColor(R.color.colorPrimaryLight), ((ColorDrawable) toolbar.getBackground()).getColor());
        // Back clears the selection first and must not finish the activity.
        main.onBackPressed();
        assertFalse(toolbar.getMenu().findItem(R.id.action_delete).isVisible());
        assertFalse(main.isFinishing());

        list(1).getChildAt(0).performLongClick();
        // Row 0 is "Shared Song", the first stored entry; sharing sends message_share filled with
        // its title.
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_share));
        assertEquals(main.getString(R.string.message_share, "Shared Song"),
                shadowOf(main).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        // Deleting removes both the file and its stored entry, and the list refreshes to one row.
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_delete));
        assertTrue(toastIs(R.string.message_delete_success));
        assertFalse(new File(song.getPath()).exists());
        assertEquals(1, new LocalMediaLoader(app).loadFiles(true).size());
        assertTrue(host.runUntil(() -> list(1).getAdapter().getItemCount() == 1 && list(1).getChildCount() == 1, 5000));

        // With its file already gone, deleting the last entry reports error_deleting.
        new File(kept.getPath()).delete();
        list(1).getChildAt(0).performLongClick();
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.action_delete));
        assertTrue(toastIs(R.string.error_deleting));
    }

    @Test
    public void cleanupOnStartDropsEntriesWhoseFileIsGone() throws Exception {
        MediaFile gone = store("g1", "Gone Song", MediaFile.EXT_MP3);
        store("g2", "Here Video", MediaFile.EXT_MP4);
        // The mp3's file is removed without the app knowing; a fresh launch must drop that entry
        // and keep the video, whose file still exists.
        new File(gone.getPath()).delete();
        Robolectric.buildActivity(MainActivity.class).setup();
        LocalMediaLoader loader = new LocalMediaLoader(app);
        assertTrue(host.runUntil(() -> loader.loadFiles(true).isEmpty(), 5000));
        assertEquals(1, loader.loadFiles(false).size());
    }

    @Test
    public void rateDialogAsksOnTheThirdLaunch() throws Exception {
        // A new process starts with no AppRate singleton; Robolectric keeps library statics.
        java.lang.reflect.Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        // Written again after the singleton reset, as setUp does before its own launch.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("userType", 2).commit();
        // Remembers the latest dialog so the checks can tell whether a launch showed a new one;
        // after the reset, only the third of these launches may.
        Dialog before = ShadowDialog.getLatestDialog();
        Robolectric.buildActivity(MainActivity.class).setup();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(before, ShadowDialog.getLatestDialog());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
