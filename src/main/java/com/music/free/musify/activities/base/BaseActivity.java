/*
 * Shared base for the app's screens: on creation it gets the analytics tracker from App and sends
 * a screen view named after the concrete class. It also offers helpers for interstitial and banner
 * ads, intent extras, the action bar and the soft keyboard. showInterstitial builds a fresh
 * InterstitialAd with createInterstitial, attaches a listener chosen by ConfigUtils.isRahim, then
 * calls loadAd, so the listener is in place before loading starts. Callers receive the outcome
 * through AdCallback, and the varargs they passed come back unchanged to onAdComplete.
 */
package com.music.free.musify.activities.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.music.free.musify.App;
import com.music.free.musify.R;
import com.music.free.musify.converter.AppLogger;
import com.music.free.musify.converter.JsonParser;
import com.music.free.musify.models.Config;
import com.music.free.musify.models.Model;
import com.music.free.musify.utils.AdsUtils;
import com.music.free.musify.utils.ConfigUtils;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Log tag
     */
    protected final String tag = getClass().getSimpleName();
    /**
     * Interstitial Ad instance
     */
    protected InterstitialAd interstitialAd;
    /**
     * Google Analytics tracker
     */
    protected Tracker tracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initTracker
        initTracker();
    }

    /**
     * Runs callback with args either at once or after the ad, depending on ConfigUtils.isRahim.
     * When it returns true, a WaitingAdListener shows a progress dialog and holds the callback
     * until the ad closes or fails to load. Otherwise the callback runs at once and the ad is
     * simply shown whenever it finishes loading. Either way, every call replaces the interstitial
     * held in interstitialAd with a new one.
     */
    protected void showInterstitial(final String name, final AdCallback callback, final Object... args) {
        // create interstitial
        createInterstitial(name);
        // check config flag
        if (ConfigUtils.isRahim(this)) {
            // show interstitial
            interstitialAd.setAdListener(new WaitingAdListener(callback, args));
        } else {
            // call callback
            if (callback != null) callback.onAdComplete(args);
            // show once loaded
            if (interstitialAd != null) interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The callback has already run by the time this fires, so showing the ad does
                    // not hold up the caller's action.
                    interstitialAd.show();
                }
            });
        }
        // load new interstitial
        loadAd();
    }

    /**
     * Starts loading whichever InterstitialAd createInterstitial last stored; createInterstitial
     * must run first because interstitialAd is otherwise null. showInterstitial calls this only
     * after setting the listener, so load events reach that listener.
     */
    protected void loadAd() {
        // ad request
        AdRequest adRequest = new AdRequest.Builder().build();
        // loading interstitial ad
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Replaces interstitialAd with a new instance and gives it the unit id that
     * AdsUtils.getInterstitial finds for name in the Config read by Config.fromSP. When there is
     * no entry for name, or its unit id is null, the new ad is left without a unit id.
     */
    protected void createInterstitial(String name) {
        // interstitial
        interstitialAd = new InterstitialAd(this);
        // saved config
        Config config = Config.fromSP(this);
        // check
        if (AdsUtils.getInterstitial(config, name) != null) {
            String unitId = AdsUtils.getInterstitial(config, name).getUnitId();
            // set unit id
            if (unitId != null)
                interstitialAd.setAdUnitId(unitId);
        }
    }

    /**
     * Adds a BANNER-sized AdView to the LinearLayout with id ad_container and loads it. A null
     * unitId does nothing. A layout without that container only logs a message, and the created
     * view is dropped.
     */
    protected void loadBanner(String unitId) {
        AdView bannerAd = new AdView(this);
        if (unitId != null) {
            bannerAd.setAdUnitId(unitId);
            bannerAd.setAdSize(AdSize.BANNER);

            LinearLayout container = (LinearLayout) findViewById(R.id.ad_container);
            if (container == null) {
                AppLogger.log("BaseActivity", "Activity doesn't have ad_container");
            } else {
                container.addView(bannerAd);
                // load the ad
                AdRequest adRequest = new AdRequest.Builder().build();
                bannerAd.loadAd(adRequest);
            }
        }
    }

    /**
     * Initialize Google Analytics tracker
     */
    private void initTracker() {
        // obtain the tracker
        tracker = ((App) getApplication()).getTracker();
        // set screen name
        tracker.setScreenName(getClass().getSimpleName());
        // send screen view
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Casts getApplication() to App, the same assumption initTracker makes when it fetches the
     * tracker.
     */
    public App getApp() {
        return (App) getApplication();
    }

    /**
     * Reads a JSON string extra stored under the fully qualified name of type and parses it with
     * JsonParser.parseModel. For MediaFile the key is com.music.free.musify.models.MediaFile, so
     * the sender must use the same key. The cast to T is unchecked, so the caller's target type
     * must match type.
     */
    public <T extends Model> T getModelExtra(Class<? extends Model> type) {
        // get extra
        String extra = getIntent().getStringExtra(type.getName());
        // convert extra to Model
        return (T) JsonParser.parseModel(extra, type);
    }

    /**
     * Returns def when the intent has no extra named key.
     */
    public boolean getIntentBoolean(String key, boolean def) {
        // get extra
        return getIntent().getBooleanExtra(key, def);
    }

    /**
     * All three action bar helpers do nothing when the activity has no support action bar, for
     * example before setSupportActionBar has been called.
     */
    protected void enableHomeUp() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    protected void hideTitle() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    protected void setActionBarTitle(String title) {
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(title);
    }

    /**
     * Hides the soft keyboard using the window token of the focused view, then clears that focus;
     * with no focused view nothing happens. HIDE_NOT_ALWAYS leaves the keyboard up if it was
     * originally shown with SHOW_FORCED.
     */
    public void hideKeyboard() {
        // input method manager
        InputMethodManager imm = (InputMethodManager) this.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // check current focus
        if (this.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            // clear focus
            this.getCurrentFocus().clearFocus();
        }
    }

    /**
     * Receives the same args that were passed to showInterstitial, so one implementation can
     * handle several kinds of deferred action by checking the argument types.
     */
    public interface AdCallback {
        void onAdComplete(Object... args);
    }

    /**
     * Shows a progress dialog from construction until the ad loads or fails. The callback runs on
     * failure and in onAdClosed. On load the ad is shown and the callback waits for onAdClosed.
     */
    private class WaitingAdListener extends AdListener {
        /**
         * Kept until onAdClosed or onAdFailedToLoad hands them to the callback.
         */
        private Object[] args;
        private SweetAlertDialog dialog;
        private AdCallback callback;

        public WaitingAdListener(AdCallback callback, Object... args) {
            this.callback = callback;
            this.args = args;
            // loading dialog
            dialog = new SweetAlertDialog(BaseActivity.this,
                    SweetAlertDialog.PROGRESS_TYPE);
            dialog.setTitleText(getString(R.string.message_please_wait));
            dialog.show();
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // call callback with parameters
            if (callback != null) callback.onAdComplete(args);
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            if (!isFinishing() && dialog.isShowing())
                dialog.dismiss();
            // show loaded interstitial
            if (interstitialAd != null) interstitialAd.show();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            if (dialog.isShowing() && !isFinishing())
                dialog.dismiss();
            // call callback anyway
            if (callback != null) callback.onAdComplete(args);
        }
    }
}
