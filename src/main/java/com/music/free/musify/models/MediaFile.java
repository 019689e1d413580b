/*
 * Describes one media entry built from video metadata, with the extension "mp3" or "mp4" deciding
 * whether it counts as music or video. Its id comes from the videoId's hash, so both formats of
 * the same video share an id, while getSummedId and equals tell them apart. The playable URL is
 * empty at first and is filled in later, as UrlLoader does before onReady.
 */
package com.music.free.musify.models;

import com.music.free.musify.converter.FileManager;

public class MediaFile extends Playable implements Cloneable{

    public static final String EXT_MP3 = "mp3";
    public static final String EXT_MP4 = "mp4";
    protected boolean isDownloading = false;
    protected boolean isLoading = false;
    protected String channelTitle;
    protected String videoId;
    protected String description;
    protected String extension;
    protected String url;
    protected float progress;
    protected boolean isHighlighted;

    /**
     * videoId must be non-null because its hashCode is taken at once. The channel title is also
     * stored as the singer.
     */
    public MediaFile(String title, String channelTitle, String extension, String path, String thumbnail, String videoId) {
        this.title = title;
        this.channelTitle = channelTitle;
        this.extension = extension;
        this.path = path;
        this.thumbnail = thumbnail;
        this.videoId = videoId;
        this.id = videoId.hashCode();
        // The singer is the channel title.
        this.singer = channelTitle;
    }

    /**
     * Copies only the metadata fields. url, description, progress and the state flags keep their
     * defaults, and id is recomputed from videoId.
     */
    public MediaFile(MediaFile mediaFile) {

        this.title = mediaFile.title;
        this.channelTitle = mediaFile.channelTitle;
        this.extension = mediaFile.extension;
        this.path = mediaFile.path;
        this.thumbnail = mediaFile.thumbnail;
        this.videoId = mediaFile.videoId;
        this.id = videoId.hashCode();
        this.singer = mediaFile.singer;
    }


    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted(boolean highlighted) {
        isHighlighted = highlighted;
    }

    @Override
    public String getPath() {
        return path;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public String getPathToSave() {
        return FileManager.buildSavePath(this);
    }

    /**
     * An id of 0 falls back to the videoId hash; a videoId whose hash is 0 yields 0 either way.
     */
    @Override
    public long getId() {
        return this.id == 0 ? this.videoId.hashCode() : super.getId();
    }

    /**
     * Joins id and extension with no separator; for example, "abc123" and "mp3" give "abc123mp3".
     */
    public String getSummedId() {
        return getVideoId() + getExtension();
    }

    public boolean isVideo() {
        return EXT_MP4.equals(extension);
    }

    public boolean isMusic() {
        return EXT_MP3.equals(extension);
    }

    @interface Extension {
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(@Extension String extension) {
        this.extension = extension;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    /**
     * Keeps letters, digits, whitespace, "-" and "&" and drops everything else; for example,
     * "Live: A & B (2)" becomes "Live A & B 2". title must be non-null.
     */
    public String getNormalizeTitle() {
        return title.replaceAll("[^\\p{L}\\d\\s\\-\\&]", "");
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        MediaFile mediaFile = (MediaFile) o;

        if (videoId != null ? !videoId.equals(mediaFile.videoId) : mediaFile.videoId != null)
            return false;
        return extension != null ? extension.equals(mediaFile.extension) : mediaFile.extension == null;
    }

}
