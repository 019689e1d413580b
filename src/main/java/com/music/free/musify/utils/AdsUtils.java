/*
 * Keeps a per-tag counter in default shared preferences and decides, from the saved Config's
 * interstitial settings, when an interstitial ad is due. Callers bump a tag with count each time
 * the action happens and ask shouldShowAd before showing. Both methods do nothing while no Config
 * has been saved.
 */
package com.music.free.musify.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.music.free.musify.models.Config;

public class AdsUtils {

    /**
     * Each tag is both the preference key for its counter and the switch label that selects its
     * interstitial settings.
     */
    public static final String DOWNLOAD = "DOWNLOAD";
    public static final String SEARCH   = "SEARCH";
    public static final String PLAY     = "PLAY";


    public static void setAdsCounter(int adsCounter, Context context, String adsTag) {
        // commit writes synchronously, so a getAdsCounter call made right after it reads the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(adsTag, adsCounter).commit();
    }

    public static int getAdsCounter(Context context, String adsTag) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(adsTag, 0);
    }

    public static boolean shouldShowAd(Context context, String adsTag) {
        boolean show = false;
        int adsCounter = getAdsCounter(context, adsTag);
        if (Config.fromSP(context) != null) {
            Config.AdsBean.AdsInterBean interstital = getInterstitial(context, adsTag);
            // The counter is read before this reset. For example, with viewItem 3, counts 0, 1 and
            // 2 return false. At 3 the counter goes back to 0, and show becomes true only if the
            // interstitial is active, so an inactive one still resets.
            if (adsCounter >= interstital.getViewItem()) {
                setAdsCounter(0, context, adsTag);
            }
            if (adsCounter >= interstital.getViewItem() && interstital.isActive()) {
                show = true;
            }
        }
        return show;

    }

    public static Config.AdsBean.AdsInterBean getInterstitial(Config config, String adstag) {
        Config.AdsBean.AdsInterBean interstital = null;
        // A tag matching no case leaves the result null.
        switch (adstag) {
            case DOWNLOAD:
                interstital = config.getAds().getDownloadInter();
                break;
            case SEARCH:
                interstital = config.getAds().getSearchInter();
                break;
            case PLAY:
                interstital = config.getAds().getPlayInter();
                break;
        }
        return interstital;
    }

    public static Config.AdsBean.AdsInterBean getInterstitial(Context context, String adstag) {
        Config.AdsBean.AdsInterBean interstital = null;
        if (context != null && adstag != null) {
            interstital = getInterstitial(Config.fromSP(context), adstag);
        }
        return interstital;
    }

    public static void count(Context context, String adsTag) {
        int adsCounter = getAdsCounter(context, adsTag);
        if (Config.fromSP(context) != null) {

            adsCounter += 1;

            setAdsCounter(adsCounter, context, adsTag);
        }
    }
}
