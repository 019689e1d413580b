package com.music.free.musify;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;

import com.music.free.musify.activities.MainActivity;
import com.music.free.musify.activities.SoundCloudActivity;
import com.music.free.musify.activities.SplashActivity;
import com.music.free.musify.models.Config;
import com.music.free.musify.models.MediaFile;
import com.music.free.musify.models.Playable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import standin.AndroidHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** App and SplashActivity as the manifest starts them, routed by the stand-in's config. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AndroidHost host;
    private App app;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        host = new AndroidHost(app);
    }

    @After
    public void tearDown() {
        // System properties outlive the test, unlike the application Robolectric builds anew for
        // each one.
        System.clearProperty("standin.isRahim");
    }

    private Intent route(SplashActivity splash) throws Exception {
        // A one-element array lets the lambda keep what it found; null comes back when nothing
        // starts within 10 s, since runUntil's result is not checked.
        final Intent[] next = new Intent[1];
        host.runUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null, 10000);
        return next[0];
    }

    @Test
    public void storedUserTypeRoutesAfterTheTimerToTheMainScreenTabs() throws Exception {
        // A stored userType routes even with the server stopped, so no config request is needed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("userType", 2).commit();
        AndroidHost.server("stop");
        Intent next = route(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<Playable> playlist = new ArrayList<>();
        playlist.add(new MediaFile("Early Song", "channel", MediaFile.EXT_MP3, null, null, "e1"));
        // The playlist set on App before MainActivity starts is the same object the bound player
        // service reports, which assertSame checks.
        app.setPlaylist(playlist);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The player service appears on App only after looper tasks run, hence the wait.
        assertTrue(host.runUntil(() -> app.getPlayerService() != null, 5000));
        assertSame(playlist, app.getPlayerService().getPlaylist());
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Search", tabs.getTabAt(0).getText());
        assertEquals("Music", tabs.getTabAt(1).getText());
        assertEquals("Videos", tabs.getTabAt(2).getText());
    }

    @Test
    public void firstStartStoresTheConfigAndOpensTheFaceItNames() throws Exception {
        // With nothing stored and the server up, the config reply is saved, down to the banner
        // unit id.
        Intent next = route(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("userType", -1));
        assertEquals("standin-banner", Config.fromSP(app).getAds().getAdsBanner().getUnitId());
    }

    @Test
    public void firstStartWithIsRahimOpensTheSoundCloudFace() throws Exception {
        // Set before the splash starts, the property leads to userType 1 and the SoundCloud
        // screen.
        System.setProperty("standin.isRahim", "true");
        Intent next = route(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals(SoundCloudActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("userType", -1));
    }

    @Test
    public void unreachableConfigServiceOffersTryAgainWhichRoutesOnceItAnswers() throws Exception {
        // With the server stopped and nothing stored, the splash shows a dialog and starts no
        // activity.
        AndroidHost.server("stop");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(host.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The server is restarted before the positive button is pressed, so the retry gets an
        // answer and routes on.
        AndroidHost.server("start");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = route(splash);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
