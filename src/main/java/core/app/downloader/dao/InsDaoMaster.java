package core.app.downloader.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obleria.downloader.bean.InsBeanDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * greenDAO master of the app's download database: creates the tables and hands out sessions.
 */
public class InsDaoMaster extends AbstractDaoMaster {
    /**
     * Raising this runs onUpgrade. With DevOpenHelper that drops every table and its data.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates all tables of the schema. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // A new table must be created here, dropped below and registered in the constructor.
        InsBeanDao.createTable(db, ifNotExists);
    }

    /** Drops all tables of the schema. */
    public static void dropAllTables(Database db, boolean ifExists) {
        InsBeanDao.dropTable(db, ifExists);
    }

    public InsDaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(InsBeanDao.class);
    }

    @Override
    public InsDaoSession newSession() {
        // The default session caches entities per session.
        return new InsDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public InsDaoSession newSession(IdentityScopeType type) {
        return new InsDaoSession(db, type, daoConfigMap);
    }

    /**
     * Creates the tables when the database file is new.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // ifNotExists is false because onCreate runs only on a new database file.
            createAllTables(db, false);
        }
    }

    /**
     * On a schema upgrade all tables are dropped and created again.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Every stored record is lost on upgrade. Only the empty tables are recreated.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
}
