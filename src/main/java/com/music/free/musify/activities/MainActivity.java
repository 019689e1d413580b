/*
 * Hosts three tabs (search, downloads and local media) and ties a file selection to the toolbar. A
 * fragment reports a toggled file through onFileSelectionToggled, which flips the MenuController
 * and records currentMedia. Delete and share then act on that file, and back or clearSelection end
 * the selection. Deleting or updating a file goes through LocalMediaLoader, refreshes the
 * fragments and reloads the app playlist. onCreate also binds the player service, loads the banner
 * from stored Config, starts a cleanup of missing files and sets up the rating prompt.
 */
package com.music.free.musify.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.music.free.musify.R;
import com.music.free.musify.activities.base.BaseTabActivity;
import com.music.free.musify.adapters.DownloadSheetController;
import com.music.free.musify.adapters.LocalMediaLoader;
import com.music.free.musify.adapters.MenuController;
import com.music.free.musify.converter.FileCleanupTask;
import com.music.free.musify.converter.FileManager;
import com.music.free.musify.fragments.BaseFragment;
import com.music.free.musify.fragments.DownloadsFragment;
import com.music.free.musify.fragments.LocalMediaFragment;
import com.music.free.musify.fragments.SearchFragment;
import com.music.free.musify.models.Config;
import com.music.free.musify.models.MediaFile;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

public class MainActivity extends BaseTabActivity implements BaseFragment.MediaFileListener {

    private MenuController toolbarController;
    private DownloadSheetController bottomSheetController;
    private MediaFile currentMedia;
    private Config config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getApp().bindPlayerService();
        config = Config.fromSP(this);
        loadBanner(config.getAds().getAdsBanner().getUnitId());
        removeMissingFiles();
        setupTabs();
        initRateDialog();
        // fragments.get(0) is the SearchFragment only because setupTabs adds it first. This line
        // must run after setupTabs, and reordering the tabs would break the cast.
        bottomSheetController = new DownloadSheetController(findViewById(R.id.bottom_sheet), (SearchFragment) fragments.get(0));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected MediaFile getCurrentFile() {
        return currentMedia;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The controller exists only once the options menu is built, so every use of
        // toolbarController is null-checked.
        toolbarController = new MenuController(menu, toolbar, tabLayout, this);
        return super.onCreateOptionsMenu(menu);
    }

    private void removeMissingFiles() {
        // This runs on every creation of the activity, including recreation after a configuration
        // change.
        new FileCleanupTask(this).execute();
    }

    private void setupTabs() {
        // The order of these calls fixes the fragment indexes: 0 is search, 1 is downloads and 2
        // is local media.
        addTab(SearchFragment.class, R.string.title_search, R.layout.fragment_search);
        addTab(DownloadsFragment.class, R.string.title_music, R.layout.fragment_music);
        addTab(LocalMediaFragment.class, R.string.title_videos, R.layout.fragment_music);
    }

    @Override
    public void onFileSelectionToggled(MediaFile file) {
        // toggle flips the state rather than setting it: the first report turns on the selection
        // look and a second one turns it off. currentMedia always takes the reported file.
        if (toolbarController != null)
            toolbarController.toggle();
        this.currentMedia = file;
    }

    @Override
    public boolean hasSelection() {
        // The toolbar's selection look is shown exactly while a file is selected.
        return toolbarController != null && toolbarController.isExpanded();
    }

    @Override
    public void clearSelection() {
        // getCurrentFile returns currentMedia, so the file loses its highlight before it is cleared.
        super.unhighlightFile(getCurrentFile());
        this.currentMedia = null;
        if (toolbarController != null)
            toolbarController.collapse();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // After either action the item still goes to the superclass, and all other items are left
        // to the superclass alone.
        switch (item.getItemId()) {
            case R.id.action_delete:
                deleteMedia();
                break;
            case R.id.action_share:
                shareMedia();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    private void shareMedia() {
        if (currentMedia != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // Only a text message built from the normalized title is shared; no file is attached.
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message_share, currentMedia.getNormalizeTitle()));
            shareIntent.setType("text/plain");
            startActivity(shareIntent);
        }
    }

    private void deleteMedia() {
        if (currentMedia != null) {
            // Copied first because clearSelection clears currentMedia, and refreshFragment
            // still needs the file.
            MediaFile deletedFile = new MediaFile(currentMedia);
            // success only chooses the toast text. The loader entry, the selection and the
            // playlist are updated either way.
            boolean success = FileManager.deleteFile(currentMedia);
            LocalMediaLoader loader = new LocalMediaLoader(this);
            loader.removeFile(currentMedia);
            clearSelection();
            refreshFragment(deletedFile);
            // The playlist is rebuilt from the loader after the removal, so playback no longer
            // includes the deleted file.
            getApp().setPlaylist(loader.loadFiles(true));
            Toast.makeText(this, getString(success ? R.string.message_delete_success : R.string.error_deleting), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        // While a file is selected, back only ends the selection and does not leave the activity.
        if (hasSelection()) {
            clearSelection();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSearchResultSelected(MediaFile file) {
        // A search result opens the download sheet instead of starting a selection.
        bottomSheetController.show(file);
    }

    @Override
    public void onFileUpdated(MediaFile file) {
        LocalMediaLoader loader = new LocalMediaLoader(this);
        // The file is saved before the refresh, so both the fragment and the reloaded playlist see
        // the change.
        loader.saveFile(file);
        refreshFragment(file);
        getApp().setPlaylist(loader.loadFiles(true));
    }

    @Override
    public void showAdThen(String placement, AdCallback callback, Object... args) {
        showInterstitial(placement, callback, args);
    }


    private void initRateDialog() {
        // monitor() records each launch. With 0 install days and 3 launch times, the dialog can
        // appear from the third launch, and "later" waits the remind interval of 4 days. The click
        // listener is empty, so button choices are handled only by the library.
        AppRate.with(this)
                .setInstallDays(0)
                .setLaunchTimes(3)
                .setRemindInterval(4)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int which) {

                    }
                })
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

}
