/*
 * Turns JSON text into model objects: org.json walks the outer structure and Gson maps each object
 * in parseModel. No method throws; failures are printed. The caller gets null from parseModel, or
 * an empty or partly filled list from the others.
 */
package com.music.free.musify.converter;

import com.google.gson.Gson;
import com.music.free.musify.models.MediaFile;
import com.music.free.musify.models.Model;
import com.music.free.musify.models.Track;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

  public static <T extends Model> T parseModel(String json, Class<T> clazz) {
    T model = null;
    if (json == null) {
      AppLogger.log("JsonParser", "Input json is null");
    } else {
      Gson gson = new Gson();
      try {
        model = gson.fromJson(json, clazz);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return model;
  }


  public static ArrayList<MediaFile> parseMediaFiles(String json) {
    if (json == null) {
      return new ArrayList<>();
    }
    try {
      JSONObject jsonObject = new JSONObject(json);
      // The body must look like {"status":"ok","items":[...]}; a missing status or items key
      // throws a JSONException, which the catch turns into an empty list, the same as any other
      // status.
      if ("ok".equals(jsonObject.getString("status"))) {
        JSONArray arr = jsonObject.getJSONArray("items");
        return parseModels(arr, MediaFile.class);
      } else {
        AppLogger.log("JsonParser", "status is not ok");
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return new ArrayList<>();
  }

  public static <T extends Model> ArrayList<T> parseModels(JSONArray arr, Class<T> clazz) {
    if (arr == null || arr.length() <= 0) {
      AppLogger.log("JsonParser", "array is empty");
      return new ArrayList<>();
    }
    ArrayList<T> items = new ArrayList<>();
    try {
      for (int i = 0; i < arr.length(); i++) {
        // When Gson cannot map an entry, null is added rather than skipped, so the list can hold
        // nulls; a JSONException stops the loop and returns the items read so far.
        items.add(parseModel(arr.getJSONObject(i).toString(), clazz));
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return items;
  }

  public static ArrayList<Track> parseTracks(String json) {
    ArrayList<Track> tracks = new ArrayList<>();
    try {
      JSONArray arr = new JSONArray(json);
      for (int i = 0; i < arr.length(); i++) {
        Track track = parseModel(arr.getJSONObject(i).toString(), Track.class);
        // Unlike parseModels, entries Gson cannot map are left out here.
        if (track != null) {
          tracks.add(track);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return tracks;
  }

  public static ArrayList<Track> parseCollectionTracks(String json) {
    ArrayList<Track> tracks = new ArrayList<>();
    try {
      JSONObject obj = new JSONObject(json);
      JSONArray arr = obj.getJSONArray("collection");
      if (arr == null || arr.length() == 0) {
        return tracks;
      }
      for (int i = 0; i < arr.length(); i++) {
        // Each element must wrap its track under a track key, e.g.
        // {"collection":[{"track":{...}}]}; as in parseModels, an entry Gson cannot map is stored
        // as null.
        tracks.add(parseModel(arr.getJSONObject(i).getJSONObject("track").toString(), Track.class));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return tracks;
  }
}
