/*
 * Maps a MediaFile to its location on disk, and checks or deletes that location through the path
 * stored on the file.
 */
package com.music.free.musify.converter;

import android.os.Environment;

import com.music.free.musify.models.MediaFile;

import java.io.File;

public class FileManager {

  public static String buildSavePath(MediaFile file) {
    boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    String path = file.isMusic() ? "Musify/Music/" : "Musify/Videos/";
    String fileName = file.getNormalizeTitle() + "." + file.getExtension();
    // With external storage mounted, the folder is Musify/Music/ or Musify/Videos/ in the public
    // external directory; otherwise files go straight into the external storage root. A music file
    // titled Song with extension mp3 thus ends in .../Musify/Music/Song.mp3, and two files with
    // the same normalized title and extension get the same path.
    String saveUrl = isSDPresent ? Environment.getExternalStoragePublicDirectory(path) + "" : Environment.getExternalStorageDirectory().getAbsolutePath();
    File accessDir = new File(saveUrl);
    accessDir.mkdirs();
    AppLogger.log("FileManager", saveUrl + "/" + fileName);
    return new File(saveUrl + "/" + fileName).getAbsolutePath();
  }

  public static boolean fileExists(MediaFile file) {
    return new File(file.getPath()).exists();
  }

  public static boolean deleteFile(MediaFile file) {
    File fileToDelete = new File(file.getPath());
    AppLogger.log("FileManager", "deleting file on path: " + file.getPath());
    return fileToDelete.delete();
  }

}
