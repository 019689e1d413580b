/*
 * Assembles request URLs by concatenating string resources and arguments onto one url field. A
 * chain has to start with a with...Base method, which resets url. The append methods then extend
 * it, and build returns the text. The converter bases come from Config.fromSP when it yields a
 * base URL, and from string resources otherwise.
 */
package com.music.free.musify.converter;

import android.content.Context;

import com.music.free.musify.R;
import com.music.free.musify.models.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlBuilder {

  private String url;
  private Context context;

  private UrlBuilder(Context context) {
    this.context = context;
  }

  public String buildSearchUrl(String search) {
    return withServerBase()
        .appendResource(R.string.url_query)
        .appendEncoded(search)
        .appendResource(R.string.url_source)
        .appendResource(R.string.url_app)
        .build();
  }

  public String buildYoutubeUrl(String video) {
    // Does not touch the url field: it is just the resource text followed by the video id.
    return getString(R.string.url_youtube) + video;
  }

  public String buildCacheUrl(String videoId) {
    return withServerBase()
        .appendResource(R.string.url_id)
        .append(videoId)
        .appendResource(R.string.url_cache)
        .appendResource(R.string.url_app)
        .build();
  }

  public static UrlBuilder from(Context context) {
    return new UrlBuilder(context);
  }

  public UrlBuilder withServerBase() {
    url = getString(R.string.url_server);
    return this;
  }

  public UrlBuilder withConverterBase() {
    Config config = Config.fromSP(context);
    if (config != null && config.getBaseUrl() != null) {
      // A base of B gives B/webservice; withConverterSuccessBase gives B/success?id= for an id to
      // be appended after it.
      url = config.getBaseUrl() + "/webservice";
    } else {
      url = getString(R.string.url_converter);
    }
    return this;
  }

  public UrlBuilder withConverterSuccessBase() {
    Config config = Config.fromSP(context);
    if (config != null && config.getBaseUrl() != null) {
      url = config.getBaseUrl() + "/success?id=";
    } else {
      url = getString(R.string.url_converter_success);
    }
    return this;
  }

  public UrlBuilder appendResource(int resId) {
    url += getString(resId);
    return this;
  }

  public UrlBuilder append(String str) {
    // If no base was set, url is still null, and Java string concatenation makes the result start
    // with the text null.
    url += str;
    return this;
  }

  public UrlBuilder appendEncoded(String str) {
    try {
      // URLEncoder uses form encoding, so a search for a b is appended as a+b, while the other
      // parts go in unchanged.
      url += URLEncoder.encode(str, "utf-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    return this;
  }

  public String build() {
    return url;
  }

  private String getString(int resId) {
    // Without a context, every resource part becomes an empty string instead of failing.
    return context != null ? context.getString(resId) : "";
  }
}
