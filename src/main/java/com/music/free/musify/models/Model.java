/*
 * Serializes any subclass instance with Gson and returns null instead of throwing when
 * serialization fails.
 */
package com.music.free.musify.models;

import com.google.gson.Gson;

public class Model {
    public String toJson()  {
        String result = null;
        try {
            Gson gson = new Gson();
            result = gson.toJson(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
