/*
 * Gson fills the nested ResultEntity from a "result" object, matching each field to a JSON key of
 * the same name, such as id_process or dPageId. result and every getter return null when their key
 * is absent. The class only reads values and never checks them.
 */
package com.music.free.musify.models;

/**
 * The converter's answer to validate: the ids that the later steps send back.
 */
public class ConverterResponse {
    private ResultEntity result;

    public ResultEntity getResult() {
        return result;
    }

    public static class ResultEntity {
        private String id_process;
        private String serverId;
        private String dPageId;
        private String title;
        private String keyHash;
        private String serverUrl;

        public String getId_process() {
            return id_process;
        }

        public String getServerId() {
            return serverId;
        }

        public String getDPageId() {
            return dPageId;
        }

        public String getTitle() {
            return title;
        }

        public String getKeyHash() {
            return keyHash;
        }

        public String getServerUrl() {
            return serverUrl;
        }
    }
}
