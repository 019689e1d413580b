/*
 * Holds app settings read from JSON: the converter base URL, the isRahim flag and ad settings for
 * one banner and three interstitials. fromJson reads that JSON with org.json, requires every key
 * and falls back to the built-in defaults if any key is missing. save writes the object with Gson
 * under the "config" preference, and fromSP reads it back with Gson, using the same defaults when
 * nothing is stored or parsing fails. Both parsers work on the same text because the field names
 * match the JSON keys.
 */
package com.music.free.musify.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class Config {

    /**
     * These are the two values save stores under the userType key, chosen by isRahim.
     */
    public static final int SHAKAL = 1;
    public static final int USER = 2;
    private static final String USER_TYPE = "userType";
    private boolean isRahim;
    private String convert_url;
    private AdsBean ads;

    public Config(String baseUrl, boolean isRahim, AdsBean ads) {
        this.isRahim = isRahim;
        convert_url = baseUrl;
        this.ads = ads;
    }

    /**
     * Gson serializes the instance fields, and static constants are left out. For example, isRahim
     * true stores userType 1 and false stores 2. commit writes synchronously and returns whether
     * the write succeeded.
     */
    public boolean save(Context context) {
        Gson gson = new GsonBuilder().create();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("config", gson.toJson(this));
        editor.putInt(USER_TYPE, isRahim ? SHAKAL : USER);
        return editor.commit();
    }

    public static Config fromJson(String json) {
        Config config;
        try {
            // Every key is required. A missing key or wrong type makes getBoolean, getString,
            // getInt or getJSONObject throw JSONException, and the whole config is replaced by
            // defaults rather than merged with them.
            JSONObject node = new JSONObject(json);
            boolean isRahim = node.getBoolean("isRahim");
            String baseUrl = node.getString("convert_url");

            JSONObject adsJson = node.getJSONObject("ads");
            String appId = adsJson.getString("app_id");
            JSONObject adsBannerJson = adsJson.getJSONObject("ads_banner");
            JSONObject searchInterJson = adsJson.getJSONObject("ads_search_inter");
            JSONObject downloadInterJson = adsJson.getJSONObject("ads_dl_inter");
            JSONObject playInterJson = adsJson.getJSONObject("ads_play_inter");

            AdsBean.AdsBannerBean adsBannerBean = new AdsBean.AdsBannerBean(
                    adsBannerJson.getBoolean("isActive"),
                    adsBannerJson.getString("unit_id")
            );

            AdsBean.AdsInterBean searchInter = new AdsBean.AdsInterBean(
                    searchInterJson.getBoolean("isActive"),
                    searchInterJson.getString("unit_id"),
                    searchInterJson.getInt("view_item")
            );
            AdsBean.AdsInterBean playInter = new AdsBean.AdsInterBean(
                    playInterJson.getBoolean("isActive"),
                    playInterJson.getString("unit_id"),
                    playInterJson.getInt("view_item")
            );
            AdsBean.AdsInterBean downloadInter = new AdsBean.AdsInterBean(
                    downloadInterJson.getBoolean("isActive"),
                    downloadInterJson.getString("unit_id"),
                    downloadInterJson.getInt("view_item")
            );
            // The beans are built out of order, but the constructor order is search, download,
            // play, so downloadInter (ads_dl_inter) goes before playInter (ads_play_inter).
            AdsBean ads = new AdsBean(appId, adsBannerBean, searchInter, downloadInter, playInter);
            config = new Config(baseUrl, isRahim, ads);
        } catch (JSONException e) {
            // Both forms of the default text hold every key read above, so this nested call takes
            // the success path and the recursion ends.
            config = Config.fromJson(getDefaultValues());
        }
        return config;
    }

    /**
     * A null context or a missing preference leads to the defaults. Any Gson failure on the stored
     * text also falls back to the defaults through fromJson. The userType value written by save is
     * not read here.
     */
    public static Config fromSP(Context context) {
        Config config;
        if (context == null) {
            config = Config.fromJson(getDefaultValues());
        } else {
            Gson gson = new GsonBuilder().create();
            String configString = PreferenceManager.getDefaultSharedPreferences(context).getString("config", getDefaultValues());
            try {
                config = gson.fromJson(configString, Config.class);
            } catch (Exception e) {
                config = Config.fromJson(getDefaultValues());
            }
        }
        return config;
    }

    public boolean isRahim() {
        return isRahim;
    }

    public void setRahim(boolean rahim) {
        isRahim = rahim;
    }

    public AdsBean getAds() {
        return ads;
    }

    public void setAds(AdsBean ads) {
        this.ads = ads;
    }

    /**
     * Builds the default config JSON with keys that match both fromJson's reads and the field
     * names Gson uses. The search interstitial's view_item is 1, and the download and play ones
     * are 3. The literal text in the catch holds the same values as the built object.
     */
    private static String getDefaultValues() {

        JSONObject jsonObject = new JSONObject();
        String result;

        try {

            jsonObject.put("isRahim", false);
            jsonObject.put("convert_url", "https://www2.onlinevideoconverter.com");
            JSONObject ads = new JSONObject();

            ads.put("app_id", "YOUR_ADMOB_APP_ID");

            JSONObject banner = new JSONObject();
            banner.put("isActive", true);
            banner.put("unit_id", "YOUR_BANNER_UNIT_ID");

            ads.put("ads_banner", banner);

            JSONObject searchInter = new JSONObject();
            searchInter.put("isActive", true);
            searchInter.put("unit_id", "YOUR_SEARCH_INTERSTITIAL_UNIT_ID");
            searchInter.put("view_item", 1);
            ads.put("ads_search_inter", searchInter);

            JSONObject downloadInter = new JSONObject();
            downloadInter.put("isActive", true);
            downloadInter.put("unit_id", "YOUR_DOWNLOAD_INTERSTITIAL_UNIT_ID");
            downloadInter.put("view_item", 3);

            ads.put("ads_dl_inter", downloadInter);

            JSONObject playInter = new JSONObject();
            playInter.put("isActive", true);
            playInter.put("unit_id", "YOUR_PLAY_INTERSTITIAL_UNIT_ID");
            playInter.put("view_item", 3);
            ads.put("ads_play_inter", playInter);

            jsonObject.put("ads", ads);

            result = jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
            result = "{\n" +
                    "  \"isRahim\": false,\n" +
                    "  \"convert_url\": \"https://www2.onlinevideoconverter.com\" ,\n" +
                    "  \"ads\": {\n" +
                    "    \"app_id\": \"YOUR_ADMOB_APP_ID\",\n" +
                    "    \"ads_banner\": {\n" +
                    "      \"isActive\": true,\n" +
                    "      \"unit_id\": \"YOUR_BANNER_UNIT_ID\"\n" +
                    "    },\n" +
                    "    \"ads_search_inter\": {\n" +
                    "      \"isActive\": true,\n" +
                    "      \"unit_id\": \"YOUR_SEARCH_INTERSTITIAL_UNIT_ID\",\n" +
                    "      \"view_item\": 1\n" +
                    "    },\n" +
                    "    \"ads_dl_inter\": {\n" +
                    "      \"isActive\": true,\n" +
                    "      \"unit_id\": \"YOUR_DOWNLOAD_INTERSTITIAL_UNIT_ID\",\n" +
                    "      \"view_item\": 3\n" +
                    "    },\n" +
                    "    \"ads_play_inter\": {\n" +
                    "      \"isActive\": true,\n" +
                    "      \"unit_id\": \"YOUR_PLAY_INTERSTITIAL_UNIT_ID\",\n" +
                    "      \"view_item\": 3\n" +
                    "    }\n" +
                    "  }\n" +
                    "}";
        }

        return result;
    }

    public String getBaseUrl() {
        return convert_url;
    }

    public void setConvert_url(String convert_url) {
        this.convert_url = convert_url;
    }

    @Override
    public String toString() {
        // The output lists isRahim and the ads only; convert_url is left out.
        return "Config{" +
                "isRahim=" + isRahim +
                ", ads=" + ads.toString() +
                '}';
    }

    /**
     * Field names double as the JSON keys Gson writes and reads. Renaming one would leave that
     * field unset when an already stored config is read back.
     */
    public static class AdsBean {
        private String app_id;
        private AdsBannerBean ads_banner;
        private AdsInterBean ads_search_inter;
        private AdsInterBean ads_dl_inter;
        private AdsInterBean ads_play_inter;

        /**
         * The constructor argument order is search, download, play, which matches how fromJson
         * passes the beans.
         */
        public AdsBean(String app_id, AdsBannerBean ads_banner, AdsInterBean ads_search_inter, AdsInterBean ads_dl_inter, AdsInterBean ads_play_inter) {
            this.app_id = app_id;
            this.ads_banner = ads_banner;
            this.ads_search_inter = ads_search_inter;
            this.ads_dl_inter = ads_dl_inter;
            this.ads_play_inter = ads_play_inter;
        }

        public String getAppId() {
            return app_id;
        }

        public void setAppId(String app_id) {
            this.app_id = app_id;
        }

        public AdsBannerBean getAdsBanner() {
            return ads_banner;
        }

        public void setAdsBanner(AdsBannerBean ads_banner) {
            this.ads_banner = ads_banner;
        }

        public AdsInterBean getSearchInter() {
            return ads_search_inter;
        }

        public AdsInterBean getDownloadInter() {
            return ads_dl_inter;
        }

        public AdsInterBean getPlayInter() {
            return ads_play_inter;
        }

        public void setSearchInter(AdsInterBean ads_search_inter) {
            this.ads_search_inter = ads_search_inter;
        }

        @Override
        public String toString() {
            return "AdsBean{" +
                    "app_id='" + app_id + '\'' +
                    ", ads_banner=" + ads_banner +
                    ", ads_search_inter=" + ads_search_inter +
                    ", ads_dl_inter=" + ads_dl_inter +
                    ", ads_play_inter=" + ads_play_inter +
                    '}';
        }

        /**
         * Holds the banner's active flag and unit id. Unlike the interstitials, it has no
         * view_item.
         */
        public static class AdsBannerBean {
            private boolean isActive;
            private String unit_id;

            public AdsBannerBean(boolean isActive, String unit_id) {
                this.isActive = isActive;
                this.unit_id = unit_id;
            }

            public boolean isActive() {
                return isActive;
            }

            public void setActive(boolean active) {
                isActive = active;
            }

            public String getUnitId() {
                return unit_id;
            }

            public void setUnitId(String unit_id) {
                this.unit_id = unit_id;
            }

            @Override
            public String toString() {
                return "AdsBannerBean{" +
                        "isActive=" + isActive +
                        ", unit_id='" + unit_id + '\'' +
                        '}';
            }
        }

        /**
         * view_item is read as an int from JSON; the defaults are 1 for search and 3 for download
         * and play.
         */
        public static class AdsInterBean {
            private boolean isActive;
            private String unit_id;
            private int view_item;

            public AdsInterBean(boolean isActive, String unit_id, int view_item) {
                this.isActive = isActive;
                this.unit_id = unit_id;
                this.view_item = view_item;
            }

            public boolean isActive() {
                return isActive;
            }

            public void setActive(boolean active) {
                isActive = active;
            }

            public String getUnitId() {
                return unit_id;
            }

            public void setUnitId(String unit_id) {
                this.unit_id = unit_id;
            }

            public int getViewItem() {
                return view_item;
            }

            public void setViewItem(int view_item) {
                this.view_item = view_item;
            }

            @Override
            public String toString() {
                return "AdsInterBean{" +
                        "isActive=" + isActive +
                        ", unit_id='" + unit_id + '\'' +
                        ", view_item=" + view_item +
                        '}';
            }
        }
    }
}
