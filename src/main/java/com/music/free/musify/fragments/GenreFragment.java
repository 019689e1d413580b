package com.music.free.musify.fragments;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.music.free.musify.R;
import com.music.free.musify.adapters.GenreAdapter;
import com.music.free.musify.soundcloud.Genres.GenreCatalog;
import com.music.free.musify.models.Genre;

import java.util.ArrayList;

/**
 * Two-column grid of the genres from GenreCatalog.getVisibleGenres, read once when the fragment is
 * constructed.
 */
public class GenreFragment extends BaseFragment {
    /**
     * Genres list
     */
    private ArrayList<Genre> genres;
    /**
     * Adapter
     */
    private GenreAdapter adapter;

    public GenreFragment() {
        // genres
        genres = GenreCatalog.getVisibleGenres();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        progressView = (LottieAnimationView) view.findViewById(R.id.progress);
        errorView = (LinearLayout) view.findViewById(R.id.error);
        // setup grid
        setupGrid();
    }

    protected void setupGrid() {
        // Skipped when not attached, when the recycler is absent from the layout, or when there
        // are no genres.
        if (getActivity() == null || recyclerView == null || genres == null) return;
        // adapter
        adapter = new GenreAdapter(genres, R.layout.item_genre, getActivity());
        // setup layout manager
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.setAdapter(adapter);
    }
}
