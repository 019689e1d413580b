/*
 * Tab screen with a SoundCloud search tab, a genres tab and a banner ad from stored Config; it
 * also binds the app's player service. It keeps no file selection: the selection callbacks are
 * empty, hasSelection returns false and getCurrentFile returns null. Only showAdThen does any
 * work, forwarding to the base interstitial handling.
 */
package com.music.free.musify.activities;

import android.os.Bundle;

import com.music.free.musify.R;
import com.music.free.musify.activities.base.BaseTabActivity;
import com.music.free.musify.fragments.BaseFragment;
import com.music.free.musify.fragments.GenreFragment;
import com.music.free.musify.fragments.SoundCloudSearchFragment;
import com.music.free.musify.models.Config;
import com.music.free.musify.models.MediaFile;

public class SoundCloudActivity extends BaseTabActivity implements BaseFragment.MediaFileListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sound_cloud;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadBanner(Config.fromSP(this).getAds().getAdsBanner().getUnitId());
        getApp().bindPlayerService();
        // The order of these calls fixes the indexes: 0 is search and 1 is genres.
        addTab(SoundCloudSearchFragment.class, R.string.title_sound_cloud, R.layout.fragment_sound_cloud);
        addTab(GenreFragment.class, R.string.title_genres, R.layout.fragment_genres);
    }

    @Override
    protected MediaFile getCurrentFile() {
        return null;
    }

    @Override
    public void onFileSelectionToggled(MediaFile file) {

    }

    @Override
    public void onSearchResultSelected(MediaFile file) {

    }

    @Override
    public boolean hasSelection() {
        return false;
    }

    @Override
    public void clearSelection() {

    }

    @Override
    public void onFileUpdated(MediaFile file) {

    }

    @Override
    public void showAdThen(String placement, AdCallback callback, Object... args) {
        showInterstitial(placement, callback, args);
    }
}
