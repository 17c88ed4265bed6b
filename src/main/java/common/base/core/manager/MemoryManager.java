package common.base.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lib.core.common.init.AppInitializer;

/**
 * Holds the app's persistent key-value store (a SharedPreferences file) and an in-memory cache.
 * The store works in memory before {@link Store#init} is called; init starts it afresh from the file.
 */
public class MemoryManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final MemoryManager sInstance = new MemoryManager();

    private final Store mStore = new Store();

    private final Cache mCache = new Cache();

    private MemoryManager() {
    }

    public static MemoryManager getInstance() {
        return sInstance;
    }

    /**
     * Registers the storage configuration class: its static PREF_NAME names the preferences file.
     * Once the application context is known (AppInitializer.init has run) the store is opened
     * on that file at once.
     */
    public static void register(Class<?> config) {
        if (config == null) {
            return;
        }
        String prefName;
        try {
            // getField finds only public fields, and get(null) needs a static one. A null value
            // becomes the string "null".
            prefName = String.valueOf(config.getField("PREF_NAME").get(null));
        } catch (Exception e) {
            // A missing, non-public or non-static field fails registration here.
            throw new IllegalArgumentException(config.getName() + " names no PREF_NAME", e);
        }
        Context context = AppInitializer.getContext();
        // Without a context the store stays memory-only until init is called.
        if (context != null) {
            sInstance.mStore.init(context, prefName);
        }
    }

    public Store getStore() {
        return mStore;
    }

    /**
     * All four store accessors return the same Store instance.
     */
    public Store getSettings() {
        return mStore;
    }

    public Store getPreferences() {
        return mStore;
    }

    public Store getPrefStore() {
        return mStore;
    }

    public Cache getCache() {
        return mCache;
    }

    /**
     * Persistent store. Once opened with {@link #init}, booleans, numbers and Strings are written
     * to the SharedPreferences file; any other object (lists, arrays) is kept in memory only.
     * Before init every value is kept in memory.
     */
    public static class Store {

        private final Map<String, Object> mMemory = new ConcurrentHashMap<>();

        private volatile SharedPreferences mPrefs;

        /** Opens the named preferences file; the store starts from that file's contents. */
        public synchronized void init(Context context, String name) {
            // The application context is used so the preferences do not hold an activity.
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            mPrefs = app.getSharedPreferences(name, Context.MODE_PRIVATE);
            // Values put before init are dropped, including the memory-only ones.
            mMemory.clear();
        }

        public Object get(String key) {
            Object value = mMemory.get(key);
            // A memory value wins over the file. getAll builds a map of every entry on each read.
            if (value == null && mPrefs != null) {
                value = mPrefs.getAll().get(key);
            }
            return value;
        }

        public boolean get(String key, boolean defValue) {
            Object value = get(key);
            // The stored type must match. A Boolean read as an int returns the default.
            return value instanceof Boolean ? (Boolean) value : defValue;
        }

        public int get(String key, int defValue) {
            Object value = get(key);
            // Any Number is accepted. A float read as an int is truncated, e.g. 2.9 becomes 2.
            return value instanceof Number ? ((Number) value).intValue() : defValue;
        }

        public long get(String key, long defValue) {
            Object value = get(key);
            return value instanceof Number ? ((Number) value).longValue() : defValue;
        }

        public float get(String key, float defValue) {
            Object value = get(key);
            return value instanceof Number ? ((Number) value).floatValue() : defValue;
        }

        public String get(String key, String defValue) {
            Object value = get(key);
            // Any non-null value is returned as text, e.g. Integer 5 becomes "5".
            return value != null ? String.valueOf(value) : defValue;
        }

        public void put(String key, Object value) {
            // Null deletes the key from both memory and the file.
            if (value == null) {
                remove(key);
                return;
            }
            SharedPreferences prefs = mPrefs;
            if (prefs != null && isPersistable(value)) {
                // The memory copy is dropped so the file value is read instead of an older memory
                // value.
                mMemory.remove(key);
                SharedPreferences.Editor editor = prefs.edit();
                write(editor, key, value);
                editor.apply();
            } else {
                if (prefs != null && prefs.contains(key)) {
                    // The file entry is removed so the old persisted value cannot come back after
                    // a restart.
                    prefs.edit().remove(key).apply();
                }
                mMemory.put(key, value);
            }
        }

        private void remove(String key) {
            mMemory.remove(key);
            SharedPreferences prefs = mPrefs;
            if (prefs != null) {
                prefs.edit().remove(key).apply();
            }
        }

        private static boolean isPersistable(Object value) {
            return value instanceof Boolean || value instanceof Number || value instanceof String;
        }

        private static void write(SharedPreferences.Editor editor, String key, Object value) {
            if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
                editor.putInt(key, ((Number) value).intValue());
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float || value instanceof Double) {
                // A Double is kept as a float, so it loses precision and reads back as a Float.
                editor.putFloat(key, ((Number) value).floatValue());
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            }
        }
    }

    /**
     * In-memory cache shared between screens for the life of the process.
     */
    public static class Cache {

        private final Map<String, Object> mValues = new ConcurrentHashMap<>();

        public void put(String key, Object value) {
            // ConcurrentHashMap rejects null values, so null means remove.
            if (value == null) {
                mValues.remove(key);
            } else {
                mValues.put(key, value);
            }
        }

        public Object get(String key) {
            return mValues.get(key);
        }

        public boolean contains(String key) {
            return mValues.containsKey(key);
        }

        public void clear() {
            mValues.clear();
        }
    }
}
