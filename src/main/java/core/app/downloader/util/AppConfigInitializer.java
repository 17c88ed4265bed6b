package core.app.downloader.util;

import android.content.Context;

import common.base.core.manager.MemoryManager;
import media.core.util.AdConfigUtils;

/**
 * Writes the shipped defaults of the feature and ad flags into the store at start, leaving
 * values already stored untouched.
 */
public class AppConfigInitializer {

    public static void init(Context context) {
        MemoryManager.Store store = MemoryManager.getInstance().getStore();
        putDefault(store, AdConfigUtils.KEY_AD_ENABLED, true);
        putDefault(store, AdConfigUtils.KEY_AD_RESTRICTED, false);
        putDefault(store, AdConfigUtils.KEY_IN_REVIEW_MODE, false);
        putDefault(store, AdConfigUtils.KEY_FAST_MODE, false);
        putDefault(store, AdConfigUtils.KEY_NEED_REWARD, false);
        putDefault(store, AdConfigUtils.KEY_HIGH_QUALITY, true);
    }

    private static void putDefault(MemoryManager.Store store, String key, Object value) {
        // Only absent keys get a default, so a stored false stays false. Before Store.init, init
        // clears anything written here.
        if (store.get(key) == null) {
            store.put(key, value);
        }
    }
}
