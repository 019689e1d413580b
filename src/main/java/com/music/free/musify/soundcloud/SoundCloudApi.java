/*
 * Sends two kinds of SoundCloud API request: a track search through AsyncHttpClient, and a
 * top-chart lookup by genre through OkHttp. Results go straight to the caller's handler or
 * callback.
 */
package com.music.free.musify.soundcloud;

import android.net.Uri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

public class SoundCloudApi {

  public static void searchTracks(String query, AsyncHttpResponseHandler handler) {
    AsyncHttpClient client = new AsyncHttpClient();
    // The query is encoded in buildSearchUrl; the client's own pass would decode it again.
    client.setURLEncodingEnabled(false);
    client.get(buildSearchUrl(query), handler);
  }

  public static void loadChartByGenre(String genre, Callback callback) {
    // The genre is appended unencoded after soundcloud:genres:, so it must already be URL-safe,
    // like the lowercase keys in GenreCatalog; OkHttp calls the callback off the main thread.
    new OkHttpClient().newCall(new Request.Builder().url(buildTopChartUrl() + genre).build())
        .enqueue(callback);
  }

  private static String buildChartUrl(String kind) {
    return "https://api-v2.soundcloud.com/charts?kind=" + kind + "&client_id=YOUR_SOUNDCLOUD_CLIENT_ID&genre=soundcloud:genres:";
  }

  private static String buildTopChartUrl() {
    return buildChartUrl("top");
  }


  private static String buildTracksUrl() {
    return "http://api.soundcloud.com/tracks?client_id=YOUR_SOUNDCLOUD_CLIENT_ID";
  }

  private static String buildSearchUrl(String query) {
    // Uri.encode turns a query of a b into a%20b.
    return buildTracksUrl() + "&q=" + Uri.encode(query);
  }
}
