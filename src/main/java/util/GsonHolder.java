package util;

import com.google.gson.Gson;

/**
 * The app's one shared Gson instance.
 */
public class GsonHolder {

    private static final Gson GSON = new Gson();

    private GsonHolder() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
