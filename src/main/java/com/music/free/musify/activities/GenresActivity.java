/*
 * Fetches the SoundCloud chart for one genre taken from the launching intent and lists its tracks.
 * onCreate reads the Genre, looks up the views and starts the request. The OkHttp callback runs
 * off the main thread, so parseTracks and showNetworkError post their UI work to the main looper.
 * Parsed tracks go into the field that showTracks reads, and a copy goes into Cache, which
 * onDestroy clears. Of the MediaFileListener methods, only showAdThen does any work; the adapter
 * calls it before it opens the player.
 */
package com.music.free.musify.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.music.free.musify.R;
import com.music.free.musify.activities.base.BaseActivity;
import com.music.free.musify.adapters.SoundCloudAdapter;
import com.music.free.musify.soundcloud.SoundCloudApi;
import com.music.free.musify.converter.JsonParser;
import com.music.free.musify.fragments.BaseFragment;
import com.music.free.musify.models.Genre;
import com.music.free.musify.models.MediaFile;
import com.music.free.musify.models.Track;
import com.music.free.musify.utils.Cache;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

public class GenresActivity extends BaseActivity implements BaseFragment.MediaFileListener {

    private Genre genre;
    private ProgressBar progressBar;
    private TextView errorView;
    private RecyclerView recyclerView;
    private ArrayList<Track> tracks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_genres);
        // Without a Genre extra the activity only shows a toast. No views are looked up and no
        // request is made, so the view fields stay null.
        genre = getModelExtra(Genre.class);
        if (genre == null) {
            Toast.makeText(this, getString(R.string.error_unexpected), Toast.LENGTH_SHORT).show();
        } else {
            initViews();
            loadGenreTracks();
        }
    }

    private void loadGenreTracks() {
        // This call returns at once; one of the two callback methods runs later on OkHttp's
        // thread.
        SoundCloudApi.loadChartByGenre(genre.getGenre(), new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                showNetworkError();
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // string() reads the whole body here on the worker thread, so only the finished
                // text is handed to the main thread.
                String json = response.body().string();
                parseTracks(json);
            }
        });
    }

    protected void parseTracks(final String response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setLoading(false);
                // Parsing runs on the main thread inside the posted Runnable, and the result
                // replaces the field that showTracks reads.
                tracks = JsonParser.parseCollectionTracks(response);
                if (!tracks.isEmpty()) {
                    // The cache gets its own list, so adding or removing items in one list does
                    // not change the other.
                    Cache.setGenreTracks(new ArrayList<>(tracks));
                    showTracks();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing on destroy stops the genre list from outliving the screen that loaded it.
        Cache.setGenreTracks(null);
    }

    protected void showNetworkError() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main looper because Toast and the views need a looper thread.
                setLoading(false);
                showError();
                Toast.makeText(GenresActivity.this, getString(R.string.error_null_response), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initViews() {
        enableHomeUp();
        setActionBarTitle(genre.getTitle());
        progressBar = (ProgressBar) findViewById(R.id.progress);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        errorView = (TextView) findViewById(R.id.textview_error);

    }

    private void showTracks() {
        if (tracks != null && !tracks.isEmpty()) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The activity is both context and listener. SoundCloudAdapter only starts playback
            // when a listener is set, so setListener is required.
            SoundCloudAdapter adapter = new SoundCloudAdapter(tracks, R.layout.item_sound_cloud, this);
            adapter.setListener(this);
            recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
            recyclerView.setAdapter(adapter);
        } else {
            showError();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and the event is still passed to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }

    private void showError() {
        // The null check covers the case where initViews never ran because the Genre extra was
        // missing.
        if (errorView != null)
            errorView.setVisibility(View.VISIBLE);
    }

    private void setLoading(boolean loading) {
        // Same guard as showError, for a progress bar that was never looked up.
        if (progressBar != null)
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * This list has no file selection, so the selection callbacks do nothing and hasSelection
     * always returns false.
     */
    @Override
    public void onFileSelectionToggled(MediaFile file) {

    }

    @Override
    public boolean hasSelection() {
        return false;
    }

    @Override
    public void clearSelection() {

    }

    @Override
    public void onSearchResultSelected(MediaFile file) {

    }

    @Override
    public void onFileUpdated(MediaFile file) {

    }

    @Override
    public void showAdThen(String placement, AdCallback callback, Object... args) {
        // Forwards unchanged to the base interstitial handling. SoundCloudAdapter passes itself as
        // the callback and the tapped track as the first argument.
        showInterstitial(placement, callback, args);
    }
}
