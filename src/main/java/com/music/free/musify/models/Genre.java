/*
 * Immutable: the constructor fixes all three values, which are only read afterwards, and resource
 * is passed through unchanged.
 */
package com.music.free.musify.models;

/**
 * A SoundCloud chart genre: its id in the charts API, its title and its picture (0 for none).
 */
public class Genre extends Model {
    private String genre;
    private String title;
    private int resource;

    public Genre(String genre, String title, int resource) {
        this.genre = genre;
        this.title = title;
        this.resource = resource;
    }

    public String getGenre() {
        return genre;
    }

    public String getTitle() {
        return title;
    }

    public int getResource() {
        return resource;
    }
}
