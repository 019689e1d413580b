/*
 * Holds the fixed list of genres and the filter that decides which are shown. buildGenres creates
 * a new list of 30 Genre entries on every call. Each entry has a lowercase key, a display name,
 * and either a drawable id or 0. getVisibleGenres keeps, in list order, the entries whose
 * getResource() is not 0, so callers may change the returned list freely.
 */
package com.music.free.musify.soundcloud;

import com.music.free.musify.R;
import com.music.free.musify.models.Genre;

import java.util.ArrayList;

public class Genres {

  public static class GenreCatalog {

    public static ArrayList<Genre> getVisibleGenres() {
      ArrayList<Genre> result = new ArrayList<>();
      ArrayList<Genre> genres = buildGenres();
      for (int i = 0; i < genres.size(); i++) {
        // Six entries are built with a drawable instead of 0: Classical, Country, Dance & EDM,
        // Electronic, Hip-hop & Rap and Latin.
        if (genres.get(i).getResource() != 0) {
          result.add(genres.get(i));
        }
      }
      return result;
    }

    private static ArrayList<Genre> buildGenres() {
      ArrayList<Genre> genres = new ArrayList<>();
      // Keys drop spaces and symbols from the name, for example Dance & EDM becomes danceedm and
      // R&B & Soul becomes rbsoul.
      genres.add(new Genre("alternativerock", "Alternative Rock", 0));
      genres.add(new Genre("ambient", "Ambient", 0));
      genres.add(new Genre("classical", "Classical", R.drawable.genre_classic));
      genres.add(new Genre("country", "Country", R.drawable.genre_country));
      genres.add(new Genre("danceedm", "Dance & EDM", R.drawable.genre_dancing));
      genres.add(new Genre("dancehall", "Dancehall", 0));
      genres.add(new Genre("deephouse", "Deep House", 0));
      genres.add(new Genre("disco", "Disco", 0));
      genres.add(new Genre("drumbass", "Drum & Bass", 0));
      genres.add(new Genre("dubstep", "Dubstep", 0));
      genres.add(new Genre("electronic", "Electronic", R.drawable.genre_electronic_dance));
      genres.add(new Genre("folksingersongwriter", "Folk & Singer-Songwriter", 0));
      genres.add(new Genre("hiphoprap", "Hip-hop & Rap", R.drawable.genre_hip_hop));
      genres.add(new Genre("house", "House", 0));
      genres.add(new Genre("indie", "Indie", 0));
      genres.add(new Genre("jazzblues", "Jazz & Blues", 0));
      genres.add(new Genre("latin", "Latin", R.drawable.genre_latino));
      genres.add(new Genre("metal", "Metal", 0));
      genres.add(new Genre("piano", "Piano", 0));
      genres.add(new Genre("pop", "Pop", 0));
      genres.add(new Genre("rbsoul", "R&B & Soul", 0));
      genres.add(new Genre("reggae", "Reggae", 0));
      genres.add(new Genre("reggaeton", "Reggaeton", 0));
      genres.add(new Genre("rock", "Rock", 0));
      genres.add(new Genre("soundtrack", "Soundtrack", 0));
      genres.add(new Genre("techno", "Techno", 0));
      genres.add(new Genre("trance", "Trance", 0));
      genres.add(new Genre("trap", "Trap", 0));
      genres.add(new Genre("triphop", "Triphop", 0));
      genres.add(new Genre("world", "World", 0));
      return genres;
    }
  }
}
