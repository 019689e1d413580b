/*
 * Gson fills ResultEntity from the "result" object; dPageId is held as a string and stays null
 * when its key is missing.
 */
package com.music.free.musify.models;

/**
 * The converter's answer to processVideo and getDownloadVideoFilename: the download page id, "0"
 * while the file is still being made.
 */
public class RedirectDownload {
    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity {
        private String dPageId;

        public String getDPageId() {
            return dPageId;
        }
    }
}
