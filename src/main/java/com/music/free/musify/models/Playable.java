/*
 * Base model whose fields Gson reads and writes; equality and hashing both rest only on id.
 */
package com.music.free.musify.models;

/**
 * Something the player can play: a downloaded MediaFile or a SoundCloud Track. Two playables are
 * equal when they are the same class and share their id; the playing and buffering marks that the
 * playlist sets are not stored.
 */
public class Playable extends Model {
    protected String title;
    protected String singer;
    protected String path;
    protected String thumbnail;
    protected long id;
    /**
     * transient keeps playing and buffering out of Gson's JSON, so entries read back from storage
     * always start with both false.
     */
    protected transient boolean playing;
    protected transient boolean buffering;

    public String getTitle() {
        return title;
    }

    public String getSinger() {
        return singer;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public long getId() {
        return id;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public void setBuffering(boolean buffering) {
        this.buffering = buffering;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass is used instead of instanceof, so a MediaFile and a Track with the same id are
        // unequal.
        if (o == null || getClass() != o.getClass()) return false;
        return getId() == ((Playable) o).getId();
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int the way Long.hashCode does, so equal ids give equal
        // hashes; id 5 hashes to 5.
        return (int) (getId() ^ (getId() >>> 32));
    }
}
