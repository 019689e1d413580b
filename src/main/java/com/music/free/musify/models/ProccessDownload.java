/*
 * Gson maps the "result" object into ResultEntity; result and status stay null when the JSON lacks
 * them.
 */
package com.music.free.musify.models;

/**
 * The converter's answer to getStatusVideo: its status is processFileEnd once the file is made.
 */
public class ProccessDownload {
    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity {
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
