/*
 * Shows files from LocalMediaLoader.load in the list inherited from MediaFileListFragment, so the
 * parent's search filter works on the same allFiles. setupList runs when the view is created and
 * again on each refresh, reloading through the loader and rebuilding the adapter. updateFile
 * instead redraws a single item in whichever adapter is current.
 */
package com.music.free.musify.fragments;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.music.free.musify.R;
import com.music.free.musify.adapters.LocalMediaLoader;
import com.music.free.musify.adapters.MediaFileAdapter;
import com.music.free.musify.models.MediaFile;

/**
 * Lists files from LocalMediaLoader.load. Tapping the root view asks the host to clear the
 * selection.
 */
public class DownloadsFragment extends MediaFileListFragment {
    private TextView noDownloadsView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // on click clear the selection
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // request clearing the selection
                if (listener != null)
                    listener.clearSelection();
            }
        });
        // find views
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        noDownloadsView = (TextView) view.findViewById(R.id.textview_no_downloads);
        // setup list
        setupList();
    }

    /**
     * Returns early without an activity or recycler. An empty load shows noDownloadsView and hides
     * the list. Otherwise a new adapter over the full allFiles replaces the old one, so any search
     * filter in effect is dropped.
     */
    private void setupList() {
        if (getActivity() == null || recyclerView == null) return;
        // local loader
        LocalMediaLoader loader = new LocalMediaLoader(getActivity());
        // loaded files
        allFiles = loader.load();

        if (allFiles.isEmpty()) {
            noDownloadsView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            // hide empty view
            noDownloadsView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            // adapter
            adapter = new MediaFileAdapter(allFiles, R.layout.item_media_file, getActivity());
            // set listener
            if (listener != null)
                adapter.setListener(listener);
            // recycler, with one divider however often refresh runs
            if (recyclerView.getItemDecorationCount() == 0)
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                        DividerItemDecoration.VERTICAL));
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void updateFile(MediaFile file) {
        // Works on whichever adapter is current, including one that filter built for a search
        // query.
        if (adapter != null && file != null) {
            adapter.refreshItem(file);
        }
    }

    @Override
    public void refresh() {
        // setup again
        setupList();
    }
}
