/*
 * Gson-filled subclass that overrides getPath and getSinger to read its own JSON fields instead of
 * the inherited ones.
 */
package com.music.free.musify.models;

/**
 * A SoundCloud track as the tracks API gives it; Gson fills the fields from its JSON keys. Its
 * path is the stream URL and its singer the uploading user's name.
 */
public class Track extends Playable {
    private long duration;
    private long playback_count;
    private String stream_url;
    private User user;

    public long getPlayback_count() {
        return playback_count;
    }

    /**
     * In milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    @Override
    public String getPath() {
        // Ignores the inherited path, so setPath has no effect on what this returns.
        return stream_url;
    }

    @Override
    public String getSinger() {
        // Falls back to the inherited singer field when the JSON had no user object.
        return user != null ? user.username : singer;
    }

    private static class User {
        private String username;
    }
}
