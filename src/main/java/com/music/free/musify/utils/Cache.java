/*
 * Holds static track lists shared across the app. getTracks prefers the genre list whenever one is
 * set and falls back to the general list otherwise, so setting genre tracks back to null restores
 * the general list.
 */
package com.music.free.musify.utils;

import com.music.free.musify.models.Playable;

import java.util.ArrayList;

public class Cache {
    /**
     * Starts empty rather than null, so getTracks returns a non-null list until a caller passes
     * null to setTracks.
     */
    private static ArrayList<Playable> tracks = new ArrayList<>();
    private static ArrayList<Playable> genreTracks = null;

    public static void setTracks(ArrayList<Playable> tracks) {
        Cache.tracks = tracks;
    }

    private static ArrayList<Playable> getGenreTracks() {
        return genreTracks;
    }

    public static void setGenreTracks(ArrayList<Playable> genreTracks) {
        Cache.genreTracks = genreTracks;
    }

    public static ArrayList<Playable> getTracks() {
        if (getGenreTracks() == null) {
            return tracks;
        } else {
            return getGenreTracks();
        }
    }
}
