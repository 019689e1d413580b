/*
 * Formats a millisecond duration as zero-padded minutes and seconds.
 */
package com.music.free.musify.utils;

import java.util.concurrent.TimeUnit;

public class Converter {
    public static String toString(long milliseconds) {
        // Seconds are what remains after whole minutes: 125000 ms gives 2 minutes and 125 - 120 =
        // 5 seconds, so "02:05". Minutes are never capped at 59.
        String hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds),
                TimeUnit.MILLISECONDS.toSeconds(milliseconds) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliseconds)));
        return hms;
    }
}
