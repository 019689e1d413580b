/*
 * Resolves a direct download URL for one MediaFile by driving a remote converter through a chain
 * of asynchronous HTTP requests, then reports the outcome through DownloadCallback. start fires
 * onStart and posts a validate form. The reply either names a download page at once or describes a
 * server job, which processVideo submits and checkStatus polls until it finishes; requestFileName
 * then yields the page id. fetchDownloadPage loads that page, and handleDownloadPage scrapes the
 * link into mediaFile before onReady. A parse failure on the mp3 path switches to a separate mp3
 * endpoint; other failures end in onError with a string resource message.
 */
package com.music.free.musify.converter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.music.free.musify.R;
import com.music.free.musify.models.ConverterResponse;
import com.music.free.musify.models.MediaFile;
import com.music.free.musify.models.ProccessDownload;
import com.music.free.musify.models.RedirectDownload;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class UrlLoader {

    protected Context context;
    protected MediaFile mediaFile;
    protected DownloadCallback callback;
    /**
     * The constructor sets this to false and nothing here changes it, so stack traces from
     * response handlers and all logDebug output stay off.
     */
    private boolean debug;

    public UrlLoader(MediaFile mediaFile, DownloadCallback callback, Context context) {
        this.debug = false;
        this.mediaFile = mediaFile;
        this.callback = callback;
        this.context = context;
    }

    /**
     * onStart fires before any network work. The media file's extension decides the mp3 or non-mp3
     * handling at every later step.
     */
    public void start() {
        callback.onStart(mediaFile);
        convertVideo(mediaFile.getExtension());
    }

    /**
     * Builds the video page URL from the media file's videoId and posts the validate form to the
     * converter base. Only this first request sends a Referer header; the later posts don't add
     * one.
     */
    protected void convertVideo(final String extension) {
        final String url = UrlBuilder.from(context).buildYoutubeUrl(mediaFile.getVideoId());

        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("Referer", "https://www.onlinevideoconverter.com/video-converter");
        client.post(
                UrlBuilder.from(context).withConverterBase().build(),
                createValidateRequest(url, extension),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Any exception while parsing or following the reply, such as a malformed
                        // body or a missing result object, goes to onConvertFailed, so mp3
                        // requests can still reach the fallback source.
                        try {
                            handleVideoData(responseBody, extension, url);
                        } catch (Exception e) {
                            if (debug) e.printStackTrace();
                            onConvertFailed(extension);
                        }
                    }

                    // A transport failure or an error HTTP status ends the run with a connection
                    // error, with no fallback even for mp3.
                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                        callback.onError(mediaFile, context.getString(R.string.error_connection));
                    }
                }
        );
    }

    /**
     * Only mp3 has a second source. For example, "mp4" ends with error_parsing, while "mp3" calls
     * requestMp3Fallback.
     */
    protected void onConvertFailed(String extension) {
        if (extension.equals(MediaFile.EXT_MP3)) {
            requestMp3Fallback();
        } else {
            callback.onError(mediaFile, context.getString(R.string.error_parsing));
        }
    }

    /**
     * A null body is a connection error. A non-null body is parsed with Gson, and a getter
     * returning null throws into the caller's catch.
     */
    protected void handleVideoData(byte[] responseBody, String extension, String url) {
        if (responseBody == null) {
            callback.onError(mediaFile, context.getString(R.string.error_connection));
        } else {
            logDebug("handleVideoData", new String(responseBody));
            ConverterResponse response = new Gson().fromJson(new String(responseBody), ConverterResponse.class);
            // When id_process and serverId are both "-1", no server job is involved and the flow
            // jumps straight to the page named by dPageId. Any other pair is submitted as a job.
            if (response.getResult().getId_process().equals("-1") && response.getResult().getServerId().equals("-1")) {
                fetchDownloadPage(extension, response.getResult().getDPageId());
            } else {
                processVideo(extension, url, response.getResult());
            }
        }
    }

    /**
     * Sends the validate fields plus the job fields from the validate reply. That reply is passed
     * on to every later step because the status and file-name requests need the same fields.
     */
    public void processVideo(final String extension, final String url, final ConverterResponse.ResultEntity result) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = createProcessRequest(extension, url, result);
        client.post(UrlBuilder.from(context).withConverterBase().build(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    handleProcessResponse(responseBody, url, result, extension);
                } catch (Exception e) {
                    if (debug) e.printStackTrace();
                    onConvertFailed(extension);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                callback.onError(mediaFile, context.getString(R.string.error_connection));
            }
        });
    }

    /**
     * The reply is read as a RedirectDownload. A dPageId of "0" means no page yet, so polling
     * starts; for example, "0" calls checkStatus, while "12345" goes to fetchDownloadPage with
     * "12345".
     */
    private void handleProcessResponse(byte[] responseBody, String url, ConverterResponse.ResultEntity result, String extension) {
        if (responseBody == null) {
            callback.onError(mediaFile, context.getString(R.string.error_connection));
        } else {
            logDebug("handleProcessResponse", new String(responseBody));
            RedirectDownload downloadResponse = new Gson().fromJson(new String(responseBody), RedirectDownload.class);
            if (downloadResponse.getResult().getDPageId().equals("0")) {
                checkStatus(extension, url, result);
            } else {
                fetchDownloadPage(extension, downloadResponse.getResult().getDPageId());
            }
        }
    }

    /**
     * Reuses the job form but overwrites its "function" value with getStatusVideo. It posts to the
     * serverUrl from the validate reply plus "/webservice", not to the converter base.
     */
    public void checkStatus(final String extension, final String url, final ConverterResponse.ResultEntity result) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = createProcessRequest(extension, url, result);
        params.put("function", "getStatusVideo");
        client.post(result.getServerUrl() + "/webservice", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    handleStatusResponse(responseBody, extension, url, result);
                } catch (Exception e) {
                    if (debug) e.printStackTrace();
                    onConvertFailed(extension);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.onError(mediaFile, context.getString(R.string.error_connection));
            }
        });
    }

    private void handleStatusResponse(byte[] response, String extension, String url, ConverterResponse.ResultEntity result) {
        if (response == null) {
            callback.onError(mediaFile, context.getString(R.string.error_connection));
        } else {
            logDebug("handleStatusResponse", new String(response));
            // Each poll is sent as soon as the previous reply arrives. The chain stops only on
            // processFileEnd, an HTTP failure or an exception.
            ProccessDownload status = new Gson().fromJson(new String(response), ProccessDownload.class);
            // Keep polling until the converter reports that processing has finished
            if (!status.getResult().getStatus().equals("processFileEnd"))
                checkStatus(extension, url, result);
            else {
                requestFileName(extension, url, result);
            }
        }
    }

    /**
     * Overwrites "function" with getDownloadVideoFilename and posts to a fixed webservice address
     * rather than the job's serverUrl. The reply is handled by handleFileNameResponse.
     */
    public void requestFileName(final String extension, final String url, final ConverterResponse.ResultEntity result) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = createProcessRequest(extension, url, result);
        params.put("function", "getDownloadVideoFilename");
        client.post("https://www3.onlinevideoconverter.com/webservice", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    handleFileNameResponse(responseBody, extension);
                } catch (Exception e) {
                    if (debug) e.printStackTrace();
                    onConvertFailed(extension);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                callback.onError(mediaFile, context.getString(R.string.error_connection));
            }
        });

    }

    /**
     * Unlike handleProcessResponse, this does not check the page id for "0"; whatever dPageId
     * arrives goes straight to fetchDownloadPage.
     */
    private void handleFileNameResponse(byte[] responseBody, String extension) {
        if (responseBody == null) {
            callback.onError(mediaFile, context.getString(R.string.error_connection));
        } else {
            logDebug("handleFileNameResponse", new String(responseBody));
            RedirectDownload result = new Gson().fromJson(new String(responseBody), RedirectDownload.class);
            fetchDownloadPage(extension, result.getResult().getDPageId());
        }
    }

    /**
     * OkHttp runs synchronously inside doInBackground, and onPostExecute runs on the main thread,
     * so the callback and page parsing happen there. Any exception in the call, including a
     * missing body, becomes null bytes and a connection error. The HTTP status is not checked; any
     * body that comes back is parsed as the page.
     */
    @SuppressLint("StaticFieldLeak")
    private void fetchDownloadPage(final String extension, String resourceId) {
        final OkHttpClient client = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(
                UrlBuilder.from(context).withConverterSuccessBase().append(resourceId).build());
        final Request request = requestBuilder.build();
        new AsyncTask<Void, Void, byte[]>() {
            @Override
            protected byte[] doInBackground(Void... voids) {
                byte[] result;
                try {
                    result = client.newCall(request).execute().body().bytes();
                } catch (Exception e) {
                    e.printStackTrace();
                    result = null;
                }
                return result;
            }

            @Override
            protected void onPostExecute(byte[] bytes) {
                super.onPostExecute(bytes);
                if (bytes != null) {
                    handleDownloadPage(bytes, extension);
                    logDebug("fetchDownloadPage", "Loaded successfully");
                } else {
                    callback.onError(mediaFile, context.getString(R.string.error_connection));
                    logDebug("fetchDownloadPage", "Failed to load");
                }
            }
        }.execute();
    }

    /**
     * The page is parsed without a base URI, so jsoup's abs:href returns an empty string for a
     * relative link, just as for a missing a#downloadq anchor. Both cases go to onConvertFailed.
     */
    private void handleDownloadPage(byte[] responseBody, String extension) {
        if (responseBody == null) {
            callback.onError(mediaFile, context.getString(R.string.error_connection));
        } else {
            Document document = Jsoup.parse(new String(responseBody));
            String videoDownloadUrl = document.select("a#downloadq").attr("abs:href");
            logDebug("handleDownloadPage", videoDownloadUrl);
            if (TextUtils.isEmpty(videoDownloadUrl)) {
                onConvertFailed(extension);
            } else {
                if (extension.equals(MediaFile.EXT_MP3)) {
                    mediaFile.setUrl(videoDownloadUrl);
                    callback.onReady(mediaFile);
                } else {
                    // Non-mp3 links have spaces replaced by underscores; for example, "my
                    // clip.mp4" becomes "my_clip.mp4". mp3 links are kept exactly as scraped.
                    mediaFile.setUrl(videoDownloadUrl.replace(" ", "_"));
                    callback.onReady(mediaFile);
                }
            }
        }
    }

    // Alternative source for mp3 when the converter fails
    private void requestMp3Fallback() {
        // The 600000 ms timeout is ten minutes. The toast tells the user that another source is
        // being tried before the request starts.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(600000);
        Toast.makeText(context, context.getString(R.string.message_alternative_source), Toast.LENGTH_SHORT).show();
        // The path is the server base, the url_id resource, the videoId and the url_download_mp3
        // resource, joined in that order.
        client.get(UrlBuilder.from(context).withServerBase()
                .appendResource(R.string.url_id)
                .append(mediaFile.getVideoId())
                .appendResource(R.string.url_download_mp3)
                .build(), new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                handleMp3Response(responseBody);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                callback.onError(mediaFile, context.getString(R.string.error_connection));
            }
        });
    }

    /**
     * Succeeds only when status is "ok" and from is not "longDuration"; for example, status "ok"
     * with from "longDuration" yields error_too_big_file. A null body or a missing status, from or
     * mp3 key throws and is reported as error_parsing.
     */
    private void handleMp3Response(byte[] responseBody) {
        try {
            logDebug("handleMp3Response", new String(responseBody));
            String response = new String(responseBody);
            JSONObject json = new JSONObject(response);
            String status = json.getString("status");
            String from = json.getString("from");
            if ("ok".equals(status) && !"longDuration".equals(from)) {
                String mp3Url = json.getString("mp3");
                mediaFile.setUrl(mp3Url);
                callback.onReady(mediaFile);
            } else {
                callback.onError(mediaFile, context.getString(R.string.error_too_big_file));
            }
        } catch (Exception e) {
            if (debug) e.printStackTrace();
            callback.onError(mediaFile, context.getString(R.string.error_parsing));
        }
    }

    /**
     * onReady is called only after the media file's URL has been set. onError carries a localized
     * message from string resources.
     */
    public interface DownloadCallback {
        void onStart(MediaFile mediaFile);

        void onError(MediaFile mediaFile, String message);

        void onReady(MediaFile mediaFile);
    }

    /**
     * Every value is sent as a string under args[...] keys. Only urlEntryUser and requestExt
     * change between calls; the rest are fixed as written.
     */
    protected RequestParams createValidateRequest(String url, String extension) {
        RequestParams params = new RequestParams();
        params.put("function", "validate");
        params.put("args[dummy]", "1");
        params.put("args[urlEntryUser]", url);
        params.put("args[fromConvert]", "urlconverter");
        params.put("args[requestExt]", extension);
        params.put("args[nbRetry]", "0");
        params.put("args[videoResolution]", "-1");
        params.put("args[audioBitrate]", "0");
        params.put("args[audioFrequency]", "0");
        params.put("args[channel]", "stereo");
        params.put("args[volume]", "0");
        params.put("args[startFrom]", "-1");
        params.put("args[endTo]", "-1");
        params.put("args[custom_resx]", "-1");
        params.put("args[custom_resy]", "-1");
        params.put("args[advSettings]", "false");
        params.put("args[aspectRatio]", "-1");
        return params;
    }

    /**
     * Starts from the validate form, so job requests carry the same settings. It then overwrites
     * "function" and adds the fields returned by the validate reply; checkStatus and
     * requestFileName overwrite "function" once more.
     */
    protected RequestParams createProcessRequest(String extension, final String url, final ConverterResponse.ResultEntity result) {
        RequestParams params = createValidateRequest(url, extension);

        params.put("function", "processVideo");
        params.put("args[serverId]", result.getServerId());
        params.put("args[title]", result.getTitle());
        params.put("args[keyHash]", result.getKeyHash());
        params.put("args[serverUrl]]", result.getServerUrl());
        params.put("args[id_process]", result.getId_process());
        return params;
    }

    /**
     * Reads its arguments as name/value pairs and logs each pair under the UrlLoader tag; for
     * example, ("a", "b") logs "a: b". Every call here passes exactly two strings.
     */
    private void logDebug(String... values) {
        if (debug) {
            for (int i = 0; i < values.length; i += 2) {
                AppLogger.log("UrlLoader", values[i] + ": " + values[i + 1]);
            }
        }
    }
}
