/*
 * Common base for the app's fragments. The layout to inflate travels in the arguments bundle under
 * layoutResId: withLayout sets it and onCreate reads it back before onCreateView inflates it.
 * While attached, the host activity is kept as context and, if it implements MediaFileListener, as
 * listener, through which subclasses report file events, request ads and clear selections.
 * updateFile and refresh are empty hooks for subclasses to override, and showLoading swaps the
 * list and progress views that subclasses look up.
 */
package com.music.free.musify.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.music.free.musify.R;
import com.music.free.musify.activities.base.BaseActivity;
import com.music.free.musify.models.MediaFile;

public class BaseFragment extends Fragment {
    /**
     * Log tag
     */
    protected final String tag = getClass().getSimpleName();
    /**
     * Layout id
     */
    protected int layoutResId;
    /**
     * Root view
     */
    protected View rootView;
    /**
     * File listener
     */
    protected MediaFileListener listener;
    /**
     * Context
     */
    protected Context context;
    /**
     * Views
     */
    protected RecyclerView recyclerView;
    protected LottieAnimationView progressView;
    protected LinearLayout errorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or without the key, layoutResId stays 0.
        if (getArguments() != null && getArguments().containsKey("layoutResId")) {
            // somehow we get layout id
            layoutResId = getArguments().getInt("layoutResId");
        }
    }

    /**
     * Replaces any existing arguments with a bundle that holds only layoutId, and returns this so
     * it can be chained onto a constructor call.
     */
    public BaseFragment withLayout(int layoutId) {
        // bundle
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutId);
        setArguments(args);
        return this;
    }

    public void updateFile(MediaFile file) {

    }

    public void refresh() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate view
        rootView = inflater.inflate(layoutResId, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Unlike listener, context is not cleared in onDetach.
        context = activity;
        if (context instanceof MediaFileListener) {
            listener = (MediaFileListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // listener is null after detach and also whenever the activity does not implement
        // MediaFileListener, so callers must check it before use.
        listener = null;
    }

    protected void logMessage(String message) {

    }

    /**
     * Always returns false, so failure handlers can return its result directly. The toast appears
     * only while the fragment is added, because getString needs an attached host.
     */
    protected boolean showNoResponseError() {
        if (isAdded()) {
            Toast.makeText(context, getString(R.string.error_null_response), Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    /**
     * Does nothing until a subclass has assigned all three views. Hiding the progress makes the
     * list visible again but leaves errorView in whatever state it was.
     */
    protected void showLoading(boolean show) {
        if (progressView == null || recyclerView == null || errorView == null)
            return;

        if (show) {
            errorView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Implemented by the host activity. SearchFragment relies on the varargs given to showAdThen
     * coming back to its onAdComplete.
     */
    public interface MediaFileListener {
        void onFileSelectionToggled(MediaFile file);

        void onSearchResultSelected(MediaFile file);

        void onFileUpdated(MediaFile file);

        void showAdThen(String name, BaseActivity.AdCallback callback, Object... args);

        boolean hasSelection();

        void clearSelection();
    }
}
