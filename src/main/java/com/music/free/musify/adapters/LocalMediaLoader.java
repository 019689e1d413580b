/*
 * Each operation reads the whole list from preferences, changes it and writes it back, so every
 * call parses the JSON again and returns new objects. saveFile and removeFile use equals to find
 * an existing entry, and loadFiles splits the list by isMusic.
 */
package com.music.free.musify.adapters;

import android.content.Context;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.music.free.musify.models.MediaFile;
import com.music.free.musify.models.Playable;

import java.util.ArrayList;

/**
 * The downloaded files, kept as Gson JSON under "files" in the default shared preferences, the
 * way Config keeps its own. A file is stored once: saving an equal file replaces it.
 */
public class LocalMediaLoader {
    private static final String FILES = "files";
    private Context context;

    public LocalMediaLoader(Context context) {
        this.context = context;
    }

    public void saveFile(MediaFile file) {
        ArrayList<MediaFile> files = readAll();
        // Removing first moves a re-saved file to the end instead of keeping two equal entries.
        files.remove(file);
        files.add(file);
        writeAll(files);
    }

    public void removeFile(MediaFile file) {
        ArrayList<MediaFile> files = readAll();
        // Nothing is written when no equal entry was present.
        if (files.remove(file)) {
            writeAll(files);
        }
    }

    /**
     * The music files when music is true, the videos otherwise.
     */
    @SuppressWarnings("unchecked")
    public <T extends Playable> ArrayList<T> loadFiles(boolean music) {
        // The cast is unchecked. Every element is a MediaFile, so T must be MediaFile or one of
        // its supertypes such as Playable, or callers fail when they read the elements.
        ArrayList<T> result = new ArrayList<>();
        for (MediaFile file : readAll()) {
            if (file.isMusic() == music) {
                result.add((T) file);
            }
        }
        return result;
    }

    public ArrayList<MediaFile> load() {
        return loadFiles(true);
    }

    private ArrayList<MediaFile> readAll() {
        // A missing key gives null here, and a stored "null" makes Gson return null; both end as
        // an empty list.
        String json = PreferenceManager.getDefaultSharedPreferences(context).getString(FILES, null);
        ArrayList<MediaFile> files = json == null ? null
                : new Gson().<ArrayList<MediaFile>>fromJson(json, new TypeToken<ArrayList<MediaFile>>() {
                }.getType());
        return files != null ? files : new ArrayList<MediaFile>();
    }

    private void writeAll(ArrayList<MediaFile> files) {
        // commit writes synchronously, so a readAll straight afterwards sees the change.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(FILES, new Gson().toJson(files)).commit();
    }
}
