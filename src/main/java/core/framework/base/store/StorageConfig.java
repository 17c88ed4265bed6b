package core.framework.base.store;

/**
 * Storage configuration registered with MemoryManager: PREF_NAME names the SharedPreferences
 * file behind the persistent store.
 */
public class StorageConfig {

    /**
     * MemoryManager.register reads this field by reflection, so it must stay public and static. A
     * new value opens a different, empty file.
     */
    public static final String PREF_NAME = "pref_ins_download";
}
