// Stand-in for the maker's settings library: the application's shared Gson (dates as ISO 8601 text).
package com.beltavia.core.config.app;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class AppSettings {

    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    private final Gson gson = new GsonBuilder().setDateFormat(DATE_FORMAT).create();

    public Gson getGson() {
        return gson;
    }
}
