package com.music.free.musify.converter;

/**
 * Call sites still build their message strings before the call.
 */
public class AppLogger {

  // Logging is disabled; calls are no-ops.
  public static void log(String tag, String message) {
  }
}
