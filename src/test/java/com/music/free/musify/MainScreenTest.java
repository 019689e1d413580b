package com.music.free.musify;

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
import com.music.free.musify.adapters.LocalMediaLoader;
import com.music.free.musify.models.MediaFile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import standin.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 2 to 7, 9 and 10: the main screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private AndroidHost host;
    private App app;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        host = new AndroidHost(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("userType", 2).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AndroidHost.server("start");
    }

    private void submit(String query) {
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
    }

    private RecyclerView list(int tab) {
        ((ViewPager) main.findViewById(R.id.container)).setCurrentItem(tab);
        return ((android.support.v4.app.FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.container)).getAdapter())
                .getItem(tab).getView().findViewById(R.id.recycler);
    }

    private boolean toastIs(int resId) {
        return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith(main.getString(resId));
    }

    private void searchFor(String query, int expected) throws Exception {
        submit(query);
        assertTrue(host.runUntil(() -> list(0).getChildCount() == expected, 10000));
    }

    private void download(int row, int button) throws Exception {
        list(0).getChildAt(row).performClick();
        View sheet = main.findViewById(R.id.bottom_sheet);
        assertTrue(host.runUntil(() -> BottomSheetBehavior.from(sheet).getState() == BottomSheetBehavior.STATE_EXPANDED, 5000));
        sheet.findViewById(button).performClick();
    }

    private File saved(String folder, String name) {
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

        AndroidHost.server("stop");
        submit("rock");
        assertTrue(host.runUntil(() -> toastIs(R.string.error_null_response), 15000));
    }

    @Test
    public void cachedMp3DownloadsIntoMusicAndTheMusicTab() throws Exception {
        searchFor("rock", 2);
        download(0, R.id.textview_download_mp3);
        File file = saved("Music", "Rock Anthem Live.mp3");
        assertTrue(host.runUntil(() -> toastIs(R.string.message_download_success), 20000));
        assertEquals(64 * 1024, file.length());
        ArrayList<MediaFile> stored = new LocalMediaLoader(app).loadFiles(true);
        assertEquals("vRock001", stored.get(0).getVideoId());
        assertEquals(1, list(1).getAdapter().getItemCount());
    }
}
