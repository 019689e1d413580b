/*
 * Gson fills the fields; both checks compare against a constant first, so a missing status or from
 * reads as false rather than throwing.
 */
package com.music.free.musify.models;

/**
 * The media API's cache answer: {"status": "ok", "from": ..., "mp3": url}. A status other than
 * ok with from "longDuration" marks an item too long to convert.
 */
public class CacheResponse extends Model {
    private String status;
    private String from;
    private String mp3;

    public boolean isOk() {
        return "ok".equals(status);
    }

    public boolean isLongDuration() {
        return "longDuration".equals(from);
    }

    public String getMp3() {
        return mp3;
    }
}
