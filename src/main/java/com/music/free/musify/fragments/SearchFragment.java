/*
 * Remote search screen. A submitted query either runs search directly or, when the ad counters
 * call for it, goes through listener.showAdThen with this fragment as AdCallback, and onAdComplete
 * later resumes the search. search fetches the URL from UrlBuilder with AsyncHttpClient, showing
 * progress around the request, and handleResponse parses the body into results and rebuilds the
 * list. Download requests from DownloadSheetController arrive in onVideoDownload or
 * onAudioDownload, pass the same kind of ad gate, and end in startDownload, which picks a loader
 * by target.
 */
package com.music.free.musify.fragments;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.music.free.musify.R;
import com.music.free.musify.activities.base.BaseActivity;
import com.music.free.musify.adapters.DownloadSheetController;
import com.music.free.musify.adapters.SearchAdapter;
import com.music.free.musify.converter.JsonParser;
import com.music.free.musify.converter.MusicUrlLoader;
import com.music.free.musify.converter.UrlBuilder;
import com.music.free.musify.converter.UrlLoader;
import com.music.free.musify.models.MediaFile;
import com.music.free.musify.utils.AdsUtils;
import com.music.free.musify.utils.ConfigUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

public class SearchFragment extends BaseFragment implements DownloadSheetController.DownloadActionListener, BaseActivity.AdCallback {
    /**
     * Views
     */
    private TextView emptyView;
    /**
     * Json results
     */
    private ArrayList<MediaFile> results = new ArrayList<>();
    /**
     * Menu
     */
    private MenuItem searchMenuItem;
    /**
     * Adapter
     */
    private SearchAdapter adapter;
    /**
     * Listeners
     */
    protected SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        // AdsUtils.count records this submit before shouldShowAd is asked. The ad is skipped when
        // ConfigUtils.isRahim returns true or no listener is attached, and then the search starts
        // directly. The query is the only ad argument, so onAdComplete receives it as args[0].
        @Override
        public boolean onQueryTextSubmit(String query) {
            if (getActivity() != null) {
                // hide keyboard
                ((BaseActivity) getActivity()).hideKeyboard();
                if (emptyView != null)
                    emptyView.setVisibility(View.GONE);
                // show ad if allowed
                AdsUtils.count(getActivity(), AdsUtils.SEARCH);
                if (!ConfigUtils.isRahim(getActivity()) && AdsUtils.shouldShowAd(getActivity(), AdsUtils.SEARCH)
                        && listener != null) {
                    // show ad
                    listener.showAdThen(AdsUtils.SEARCH, SearchFragment.this, query);
                } else {
                    // start search
                    search(query);
                }
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            // Typing alone changes nothing; results change only on submit.
            return false;
        }
    };


    public SearchFragment() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
        // find views
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        progressView = (LottieAnimationView) view.findViewById(R.id.progress);
        errorView = (LinearLayout) view.findViewById(R.id.error);
        emptyView = (TextView) view.findViewById(R.id.textview_search_message);
        // setup list view
        setupList();
    }

    /**
     * Returns early without an activity, recycler or results; onViewCreated first calls it with
     * the initially empty results list. Each call builds a new SearchAdapter over the current
     * results. Change animations are turned off so that an update to one row does not cross-fade
     * it.
     */
    protected void setupList() {
        if (getActivity() == null || recyclerView == null || results == null) return;
        // adapter
        adapter = new SearchAdapter(results, R.layout.item_search, (BaseActivity) getActivity());
        // setup layout manager, with one divider however often the list is set up
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(),
                    DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setAdapter(adapter);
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
     * AsyncHttpResponseHandler calls onStart before the request and onFinish after onSuccess or
     * onFailure, so the progress view is shown and hidden around every request whatever its
     * outcome.
     */
    protected void search(String query) {
        AsyncHttpClient client = new AsyncHttpClient();
        // url
        String url = UrlBuilder.from(getActivity()).buildSearchUrl(query);
        logMessage("url: " + url);
        client.get(url, new AsyncHttpResponseHandler() {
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
                logMessage("OnSuccess");
                handleResponse(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handleFailure(responseBody);
            }
        });
    }

    /**
     * Returns false in both branches. Only a null body shows the no-response toast; a failure that
     * carries a body shows nothing.
     */
    protected boolean handleFailure(byte[] responseBody) {
        // check response bytes
        if (responseBody == null) {
            return showNoResponseError();
        } else {
            return false;
        }
    }

    /**
     * Returns true whenever a body was present. The parsed list replaces results and rebuilds the
     * list. An empty result also shows the no-result message while the fragment is attached.
     */
    protected boolean handleResponse(byte[] responseBody) {
        if (responseBody == null) {
            return showNoResponseError();
        } else {
            // new String(byte[]) decodes the body with the platform default charset.
            String response = new String(responseBody);
            logMessage("response: " + response);
            // parse response
            results = JsonParser.parseMediaFiles(response);
            // setup list
            setupList();
            // isAdded is checked because getString needs the fragment to be attached.
            if (results.isEmpty() && emptyView != null && isAdded()) {
                emptyView.setText(getString(R.string.error_no_result));
                emptyView.setVisibility(View.VISIBLE);
            }
            return true;
        }
    }

    /**
     * Both download entry points ignore a null file, and they tag the request with a target string
     * that startDownload later compares with "video".
     */
    @Override
    public void onVideoDownload(MediaFile file) {
        if (file != null)
            queueDownload(file, "video");
    }

    @Override
    public void onAudioDownload(MediaFile file) {
        if (file != null)
            queueDownload(file, "music");
    }

    /**
     * Counts the download, then lets shouldShowAd decide. When an ad is due, file and target
     * become args[0] and args[1] of onAdComplete; otherwise the download starts at once. Nothing
     * happens without an activity.
     */
    private void queueDownload(MediaFile file, String target) {
        if (getActivity() == null) return;

        AdsUtils.count(getActivity(), AdsUtils.DOWNLOAD);
        if (AdsUtils.shouldShowAd(getActivity(), AdsUtils.DOWNLOAD)) {
            listener.showAdThen(AdsUtils.DOWNLOAD, this, file, target);
        } else {
            // start actual
            startDownload(file, target);
        }
    }

    /**
     * Any target other than "video" takes the music path. "video" sets EXT_MP4 and starts a
     * UrlLoader, while "music" sets EXT_MP3 and starts a MusicUrlLoader; both loaders get the
     * current adapter.
     */
    private void startDownload(MediaFile file, String target) {
        if (target.equals("video")) {
            // extension
            file.setExtension(MediaFile.EXT_MP4);
            new UrlLoader(file, adapter, getActivity()).start();
        } else {
            // extension
            file.setExtension(MediaFile.EXT_MP3);
            new MusicUrlLoader(file, adapter, getActivity()).start();
        }
    }

    /**
     * Dispatches on the type of the first argument: a String is a query from the submit path, and
     * a MediaFile comes from queueDownload with its target in args[1].
     */
    @Override
    public void onAdComplete(Object... args) {
        // make sure to collapse menu
        if (searchMenuItem != null)
            searchMenuItem.collapseActionView();
        // hide keyboard
        if (getActivity() != null)
            ((BaseActivity) getActivity()).hideKeyboard();

        if (args != null && args[0] instanceof String) {
            search((String) args[0]);
        } else if (args != null && args[0] instanceof MediaFile){
            startDownload((MediaFile) args[0], (String) args[1]);
        }
    }
}
