/*
 * Base for fragments that list MediaFile items with a search box in the options menu. Subclasses
 * fill allFiles and set recyclerView and adapter. The query listener then calls filter on every
 * text change and on submit, and filter swaps in a new MediaFileAdapter over either the matching
 * subset or the full list.
 */
package com.music.free.musify.fragments;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.music.free.musify.R;
import com.music.free.musify.activities.base.BaseActivity;
import com.music.free.musify.adapters.MediaFileAdapter;
import com.music.free.musify.models.MediaFile;

import java.util.ArrayList;

public class MediaFileListFragment extends BaseFragment {
    /**
     * Views
     */
    protected TextView emptyView;
    /**
     * Files
     */
    protected ArrayList<MediaFile> allFiles;
    protected ArrayList<MediaFile> filteredFiles;
    /**
     * Search
     */
    protected MenuItem searchMenuItem;
    /**
     * Both methods return false so that SearchView keeps its default handling. Submit filters with
     * the same text that the last change already applied, after hiding the keyboard and the empty
     * view.
     */
    protected SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (getActivity() != null) {
                ((BaseActivity) getActivity()).hideKeyboard();
                if (emptyView != null)
                    emptyView.setVisibility(View.GONE);

                // filter
                filter(query);
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // filter
            filter(newText);
            return false;
        }
    };
    /**
     * Adapter
     */
    protected MediaFileAdapter adapter;

    public MediaFileListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        searchMenuItem = menu.findItem(R.id.search);
        // collapse search action view
        searchMenuItem.collapseActionView();
        // listen for queries
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    /**
     * Does nothing until allFiles and recyclerView are set. Titles match case-insensitively by
     * substring: the query "rock" keeps a file titled "Classic ROCK" and drops "Jazz". An empty
     * query sets filteredFiles to null and shows allFiles again. Each call builds a new adapter
     * with the current listener, which may be null.
     */
    public void filter(String query) {
        if (allFiles == null || recyclerView == null) return;

        if (!query.isEmpty()) {
            // filter
            filteredFiles = new ArrayList<>();
            for (MediaFile file : allFiles) {
                if (file.getTitle().toLowerCase().contains(query.toLowerCase())) {
                    filteredFiles.add(file);
                }
            }

            // filtered
            adapter = new MediaFileAdapter(filteredFiles, R.layout.item_media_file, getActivity());
            adapter.setListener(listener);
        } else {
            filteredFiles = null;
            adapter = new MediaFileAdapter(allFiles, R.layout.item_media_file, getActivity());
            adapter.setListener(listener);
        }
        // update adapter
        recyclerView.setAdapter(adapter);
    }
}
