/*
 * Fetches the app configuration over HTTP, stores it locally, then reports the stored user type.
 * firstTimeCheck goes to the network only while no user type is saved; otherwise it answers at
 * once with the saved value. A failed or unparseable response shows a non-cancelable dialog whose
 * button restarts the whole check, so the listener is called only after a config was saved or a
 * type already existed. updateConfig refreshes the saved config in the background.
 */
package com.music.free.musify.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.music.free.musify.R;
import com.music.free.musify.models.Config;

import cz.msebera.android.httpclient.Header;

public class ConfigUtils {
    private static final String serv = "http://config-service.example/music/config.php?app=musify";
    private static final String USER_TYPE = "userType";
    /**
     * isReal treats only this stored value as real; any other value, including NOBODY, counts as
     * not real.
     */
    private static final int USER = 2;
    /**
     * Default returned when no user type is stored, and the value that makes firstTimeCheck fetch.
     */
    private static final int NOBODY = -1;

    public static void firstTimeCheck(final Context context, final OnCheckFinishedListener listener) {
        final AsyncHttpClient client = new AsyncHttpClient();

        int userType = getUserType(context);
        if (userType == NOBODY) {
            client.get(serv, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // A null result from Config.fromJson is handled like a network failure, below.
                    Config config = Config.fromJson(new String(responseBody));
                    if (config != null) {
                        config.save(context);
                        // Re-reads the preference instead of taking a value from config, so the
                        // listener gets whatever the save left stored.
                        listener.onSuccess(getUserType(context));
                    } else {
                        Toast.makeText(context, context.getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
                        // The "try again" dialog asks again, not an immediate loop of requests.
                        onFailure(statusCode, headers, responseBody, null);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getString(R.string.error_connection))
                            .setMessage(context.getString(R.string.error_connection))
                            .setCancelable(false)
                            .setPositiveButton(context.getString(R.string.title_try_again), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int i) {
                                    // Restarts from the top, so the saved user type is checked
                                    // again before another request is sent.
                                    firstTimeCheck(context, listener);
                                }
                            }
                            );
                    // show can throw when the context cannot host a dialog. Then only a toast
                    // appears, no retry button exists and the listener is not called.
                    try {
                        builder.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(context, context.getString(R.string.error_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            listener.onSuccess(userType);
        }
    }

    /**
     * Receives the user type once it is known, either from preferences or after a successful
     * fetch.
     */
    public static abstract class OnCheckFinishedListener {
        public abstract void onSuccess(int userType);
    }

    public static void updateConfig(final Context context) {
        final AsyncHttpClient client = new AsyncHttpClient();

        client.get(serv, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Config config = Config.fromJson(new String(responseBody));
                if (config != null) {
                    config.save(context);
                }
            }

            // On failure the previously saved config stays as it was.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {


            }
        });
    }

    public static int getUserType(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(USER_TYPE, NOBODY);
    }

    public static boolean isReal(Context context) {
        return getUserType(context) == USER;
    }

    /**
     * Exact complement of isReal, so NOBODY also counts here.
     */
    public static boolean isRahim(Context context) {
        return getUserType(context) != USER;
    }
}
