/*
 * Runs in the background to remove library entries whose files no longer exist on disk.
 * cleanMissingFiles asks one LocalMediaLoader for the lists from loadFiles(true) and
 * loadFiles(false). It checks each path with FileManager.fileExists and removes every missing
 * entry through the same loader.
 */
package com.music.free.musify.converter;

import android.content.Context;
import android.os.AsyncTask;

import com.music.free.musify.adapters.LocalMediaLoader;
import com.music.free.musify.models.MediaFile;

import java.util.ArrayList;

public class FileCleanupTask extends AsyncTask<Void, Void, Void> {

  private Context context;

  public FileCleanupTask(Context context) {
    this.context = context;
  }

  @Override
  protected Void doInBackground(Void... voids) {
    return cleanMissingFiles(voids);
  }

  protected Void cleanMissingFiles(Void... voids) {
    final LocalMediaLoader loader = new LocalMediaLoader(context);
    ArrayList<MediaFile> musics = loader.loadFiles(true);
    ArrayList<MediaFile> videos = loader.loadFiles(false);
    removeMissing(musics, loader);
    removeMissing(videos, loader);
    return null;
  }

  private void removeMissing(ArrayList<MediaFile> files, LocalMediaLoader loader) {
    for (MediaFile file : files) {
      if (!FileManager.fileExists(file)) {
        loader.removeFile(file);
      }
    }
  }
}
