/*
 * Plays one item from a playlist and lists the rest. onCreate reads the isSoundCloud flag and
 * builds the playlist, either from Cache or the player service for SoundCloud or from
 * LocalMediaLoader for local files. It then finds the requested item by its id extra and creates
 * the list and player views. onStart hands the view, listener and playlist to the app's
 * PlayerService and then starts the item or shows it as already playing. The service reports song
 * changes back through SongListener, which keeps the adapter highlight and currentPlayable in
 * step.
 */
package com.music.free.musify.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.music.free.musify.R;
import com.music.free.musify.activities.base.BaseActivity;
import com.music.free.musify.adapters.LocalMediaLoader;
import com.music.free.musify.adapters.PlayableAdapter;
import com.music.free.musify.models.Config;
import com.music.free.musify.models.Playable;
import com.music.free.musify.services.PlayerService;
import com.music.free.musify.support.widget.PlayerView;
import com.music.free.musify.utils.Cache;

import java.util.ArrayList;

public class PlayerActivity extends BaseActivity implements PlayableAdapter.PlayableClickListener, PlayerService.SongListener {

    /**
     * Starts as an empty list, so it stays usable when the SoundCloud branch finds neither source.
     */
    private ArrayList<Playable> playlist = new ArrayList<>();
    private RecyclerView recycler;
    private FloatingActionButton fab;
    private PlayableAdapter adapter;
    private PlayerService playerService;
    private Playable currentPlayable;
    private PlayerView playerView;
    private boolean isSoundCloud = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        setupToolbar();
        loadBanner(Config.fromSP(this).getAds().getAdsBanner().getUnitId());
        isSoundCloud = getIntentBoolean("isSoundCloud", false);
        // Order matters: the playlist must be loaded before getRequestedPlayable searches it and
        // before setupViews gives it to the adapter.
        loadPlaylist();
        currentPlayable = getRequestedPlayable();
        setupViews();
    }

    private void loadPlaylist() {
        if (isSoundCloud) {
            // The cache wins when it holds tracks; otherwise the service's current playlist is
            // used, and if neither exists the empty default stays.
            if (Cache.getTracks() != null && !Cache.getTracks().isEmpty()) {
                playlist = Cache.getTracks();
            } else if (getApp().getPlayerService().getPlaylist() != null) {
                // The cast requires the service's playlist to be an ArrayList at runtime.
                playlist = (ArrayList<Playable>) getApp().getPlayerService().getPlaylist();
            }
        } else {
            LocalMediaLoader fileLoader = new LocalMediaLoader(this);
            playlist = fileLoader.loadFiles(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        playerService = getApp().getPlayerService();
        // If the service is missing or no item matched the id, nothing below runs and the player
        // stays idle.
        if (playerService != null && currentPlayable != null && playlist != null && adapter != null) {
            playerService.setInForeground(isSoundCloud);
            playerView.setPlaybackController(playerService.getPlaybackController());
            playerView.setSongInfo(currentPlayable);
            playerService.setPlayerView(playerView);
            playerService.setSongListener(this);
            playerService.setPlaylist(playlist);
            // An item that is already playing is not restarted. Instead the service refreshes and
            // the list marks the item.
            if (!playerService.isPlayingSong(currentPlayable))
                playerService.playSong(currentPlayable);
            else {
                playerService.refresh();
                adapter.onSongChanged(currentPlayable);
            }
        }
    }

    private void setupViews() {
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareTrack();
            }
        });
        playerView = (PlayerView) findViewById(R.id.playerview);
        setupRecycler();
    }

    private void shareTrack() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // Falls back to the word "music" when no item matched the id.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.message_share, currentPlayable != null ? currentPlayable.getTitle() : "music"));
        startActivity(Intent.createChooser(sendIntent, "Share with"));
    }

    private void setupRecycler() {
        recycler = (RecyclerView) findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setNestedScrollingEnabled(false);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.shape_recycler_divider));
        recycler.addItemDecoration(decoration);
        // The adapter is built over the current playlist object, so loadPlaylist must have run
        // first.
        adapter = new PlayableAdapter(playlist, R.layout.item_music, this);
        adapter.setClickListener(this);
        recycler.setAdapter(adapter);
    }

    private void setupToolbar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        hideTitle();
        enableHomeUp();
    }

    @Override
    public void onSongChanged(Playable playable) {
        if (adapter != null)
            adapter.onSongChanged(playable);
        // currentPlayable follows the service, so a later share or onStart uses the song now
        // playing.
        this.currentPlayable = playable;
    }

    @Override
    public void onForegroundSongChanged(Playable playable) {
        // Only the adapter reacts here; currentPlayable does not change on this callback.
        if (adapter != null)
            adapter.onForegroundSongChanged(playable);
    }

    @Override
    public void onItemClick(Playable playable) {
        // Clicks made before onStart found the service are ignored.
        if (playerService != null)
            playerService.playSong(playable);
    }

    public Playable getRequestedPlayable() {
        // An id of 0 means nothing was requested, and the search is skipped. Otherwise the first
        // playable with a matching id is returned, or null if none matches. For example, id 42
        // with items 7 and 42 returns the second item.
        long id = getIntent().getLongExtra("id", 0L);
        if (id != 0L) {
            for (Playable playable : playlist)
                if (playable.getId() == id)
                    return playable;
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
