/*
 * Reuses SearchFragment's menu, query listener and ad gate, but overrides search, handleResponse
 * and setupList. A submitted query therefore goes to SoundCloudApi.searchTracks, and the parsed
 * Track list fills a SoundCloudAdapter. The parsed tracks are also stored through Cache.setTracks
 * as Playable items. Its own emptyView and adapter fields hide the parent's, which are private to
 * SearchFragment.
 */
package com.music.free.musify.fragments;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.music.free.musify.R;
import com.music.free.musify.adapters.SoundCloudAdapter;
import com.music.free.musify.converter.JsonParser;
import com.music.free.musify.soundcloud.SoundCloudApi;
import com.music.free.musify.models.Playable;
import com.music.free.musify.models.Track;
import com.music.free.musify.utils.Cache;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class SoundCloudSearchFragment extends SearchFragment {
    /**
     * Null until the first response. setupList returns early while it is null, which is the case
     * when super.onViewCreated calls it.
     */
    private ArrayList<Track> tracks;
    private SoundCloudAdapter adapter;
    /**
     * Looked up again from the same view id because the parent's field is private. It is assigned
     * after super.onViewCreated, so it is still null during that first setupList call.
     */
    private TextView emptyView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // views
        emptyView = (TextView) view.findViewById(R.id.textview_search_message);
    }

    /**
     * Only delegates, so the menu and query listener come from SearchFragment, and a submit
     * reaches this class's search through the override.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected void setupList() {
        // Unlike the parent, this version attaches listener to the adapter and hides the message
        // view on each rebuild, and it needs tracks rather than results to be non-null.
        if (getActivity() == null || recyclerView == null || tracks == null) return;
        // hide
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
        // adapter
        adapter = new SoundCloudAdapter(tracks, R.layout.item_sound_cloud, getActivity());
        adapter.setListener(listener);
        // setup layout manager, with one divider however often the list is set up
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                    DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void search(String query) {
        SoundCloudApi.searchTracks(query, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                showLoading(true);
            }

            @Override
            public void onFinish() {
                showLoading(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                handleResponse(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handleFailure(responseBody);
            }
        });
    }

    /**
     * Only delegates: a null body shows the no-response toast, and the result is false either way.
     */
    @Override
    protected boolean handleFailure(byte[] responseBody) {
        return super.handleFailure(responseBody);
    }

    /**
     * Unlike the parent, an empty track list shows no message, and the parent's results list is
     * left unchanged.
     */
    @Override
    protected boolean handleResponse(byte[] responseBody) {
        if (responseBody == null) {
            return showNoResponseError();
        } else {
            String response = new String(responseBody);
            logMessage("response: " + response);

            tracks = JsonParser.parseTracks(response);
            // The cache receives a new list built from tracks and typed as Playable.
            Cache.setTracks(new ArrayList<Playable>(tracks));
            // setup list
            setupList();
            return true;
        }
    }
}
