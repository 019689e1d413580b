/*
 * Asks the server's cache endpoint for an MP3 link for a media file's video id, and reports the
 * outcome through the callback held by UrlLoader. A ready link is written onto the media file
 * before onReady is called. An unparseable reply falls back to onConvertFailed. A reply that is
 * not ok goes to convertVideo, unless the server flags the track as too long.
 */
package com.music.free.musify.converter;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.music.free.musify.R;
import com.music.free.musify.models.CacheResponse;
import com.music.free.musify.models.MediaFile;

import cz.msebera.android.httpclient.Header;

public class MusicUrlLoader extends UrlLoader {

  public MusicUrlLoader(MediaFile mediaFile, DownloadCallback callback, Context context) {
    super(mediaFile, callback, context);
  }


  @Override
  public void start() {
    AsyncHttpClient client = new AsyncHttpClient();
    client.setTimeout(60 * 1000);
    String url = UrlBuilder.from(context).buildCacheUrl(mediaFile.getVideoId());
    client.get(url, new AsyncHttpResponseHandler() {

      @Override
      public void onStart() {
        callback.onStart(mediaFile);
      }

      @Override
      public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        handleMp3Response(responseBody);
      }

      @Override
      public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // A null body is reported as a connection error and a non-null one as a server error;
        // nothing is reported when context is null, since the message text needs it.
        int resId = responseBody == null ? R.string.error_connection : R.string.error_server;
        if (context != null) {
          callback.onError(mediaFile, context.getString(resId));
        }
      }
    });
  }

  private void handleMp3Response(byte[] data) {
    if (data == null) {
      callback.onError(mediaFile, context.getString(R.string.error_connection));
      return;
    }
    // The bytes are decoded with the platform default charset before Gson reads them as a
    // CacheResponse.
    String result = new String(data);
    AppLogger.log("MusicUrlLoader", "result :" + result);
    CacheResponse model = JsonParser.parseModel(result, CacheResponse.class);
    if (model == null) {
      Toast.makeText(context, context.getString(R.string.error_parsing), Toast.LENGTH_SHORT).show();
      onConvertFailed(MediaFile.EXT_MP3);
    } else {
      if (model.isOk()) {
        mediaFile.setUrl(model.getMp3());
        callback.onReady(mediaFile);
      } else {
        if (model.isLongDuration()) {
          callback.onError(mediaFile, context.getString(R.string.error_long_duration));
        } else {
          convertVideo(MediaFile.EXT_MP3);
        }
      }
    }
  }
}
