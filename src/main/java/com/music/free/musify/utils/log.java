/*
 * Offers an e method taking a tag and message that does nothing with either.
 */
package com.music.free.musify.utils;

public class log {

    public static void e(String TAG, String msg) {
    }
}
