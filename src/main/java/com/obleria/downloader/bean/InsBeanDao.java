/*
 * Maps DownloadRecord objects to rows of the INS_BEAN SQLite table for greenDAO, which calls these
 * methods when inserting, updating and loading. createTable and dropTable manage the schema. The
 * two bindValues overloads copy an entity's fields into a prepared statement in column order, and
 * readKey and the readEntity methods rebuild data from a cursor starting at a given column offset.
 * The Long id is the key: an entity with a null id has no row yet, and after an insert the
 * generated row id is written back into it. A unique index on URL stops two rows from sharing the
 * same non-null URL.
 */
package com.obleria.downloader.bean;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import core.app.downloader.dao.InsDaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "INS_BEAN".
 */
public class InsBeanDao extends AbstractDao<DownloadRecord, Long> {

    /**
     * Rows are mapped to DownloadRecord by column position. Property ordinals, the CREATE TABLE column
     * order, the bind indices and the cursor offsets must all stay in step.
     */
    public static final String TABLENAME = "INS_BEAN";

    /**
     * Properties of entity DownloadRecord.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, marked by the true flag. Ordinals match column positions
         * in binding and reading, so a new property belongs at the end with every index below
         * updated to match.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * FROM, TYPE, SCALE and CREATE_TIME are primitive NOT NULL columns, so they are always
         * bound and read without a null check.
         */
        public final static Property From = new Property(1, int.class, "from", false, "FROM");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property UserId = new Property(3, String.class, "userId", false, "USER_ID");
        public final static Property UserName = new Property(4, String.class, "userName", false, "USER_NAME");
        public final static Property UserAvatar = new Property(5, String.class, "userAvatar", false, "USER_AVATAR");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property Label = new Property(7, String.class, "label", false, "LABEL");
        public final static Property Type = new Property(8, int.class, "type", false, "TYPE");
        public final static Property Cover = new Property(9, String.class, "cover", false, "COVER");
        public final static Property Scale = new Property(10, int.class, "scale", false, "SCALE");
        public final static Property Resource = new Property(11, String.class, "resource", false, "RESOURCE");
        public final static Property ProfileUrl = new Property(12, String.class, "profileUrl", false, "PROFILE_URL");
        public final static Property UserProfile = new Property(13, String.class, "userProfile", false, "USER_PROFILE");
        public final static Property CreateTime = new Property(14, long.class, "createTime", false, "CREATE_TIME");
        public final static Property ExtraJson = new Property(15, String.class, "extraJson", false, "EXTRA_JSON");
    }


    /**
     * The config and session come from the framework's session setup; this constructor only passes
     * them on.
     */
    public InsBeanDao(DaoConfig config, InsDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, the call runs without error on a database that already has the table.
        // The same prefix guards the index statement as well.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT makes SQLite hand out ids that are not reused after rows are deleted.
        db.execSQL("CREATE TABLE " + constraint + "\"INS_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"FROM\" INTEGER NOT NULL ," + // 1: from
                "\"URL\" TEXT," + // 2: url
                "\"USER_ID\" TEXT," + // 3: userId
                "\"USER_NAME\" TEXT," + // 4: userName
                "\"USER_AVATAR\" TEXT," + // 5: userAvatar
                "\"CONTENT\" TEXT," + // 6: content
                "\"LABEL\" TEXT," + // 7: label
                "\"TYPE\" INTEGER NOT NULL ," + // 8: type
                "\"COVER\" TEXT," + // 9: cover
                "\"SCALE\" INTEGER NOT NULL ," + // 10: scale
                "\"RESOURCE\" TEXT," + // 11: resource
                "\"PROFILE_URL\" TEXT," + // 12: profileUrl
                "\"USER_PROFILE\" TEXT," + // 13: userProfile
                "\"CREATE_TIME\" INTEGER NOT NULL ," + // 14: createTime
                "\"EXTRA_JSON\" TEXT);"); // 15: extraJson
        // Add Indexes
        db.execSQL("CREATE UNIQUE INDEX " + constraint + "IDX_INS_BEAN_URL ON \"INS_BEAN\"" +
                " (\"URL\" ASC);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Only the table is named; SQLite removes its indexes along with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"INS_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, DownloadRecord entity) {
        // Statements are reused, and a null field skips its bind. Without clearing first, that
        // slot would keep the previous entity's value instead of NULL.
        stmt.clearBindings();
 
        // A null id leaves slot 1 as NULL, so SQLite assigns a new row id on insert.
        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind slots are 1-based, one above the property ordinal: platformCode is ordinal 1 and
        // fills slot 2, the FROM column.
        stmt.bindLong(2, entity.getPlatformCode());
 
        String url = entity.getSourceUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(4, userId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(5, userName);
        }
 
        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(6, userAvatar);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(8, label);
        }
        stmt.bindLong(9, entity.getType());
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(10, cover);
        }
        // getQuality fills slot 11, the SCALE column.
        stmt.bindLong(11, entity.getQuality());
 
        String resource = entity.getResource();
        if (resource != null) {
            stmt.bindString(12, resource);
        }
 
        String profileUrl = entity.getProfileUrl();
        if (profileUrl != null) {
            stmt.bindString(13, profileUrl);
        }
 
        // getExtra is stored in slot 14, the USER_PROFILE column, and is read back into the extra
        // field.
        String userProfile = entity.getExtra();
        if (userProfile != null) {
            stmt.bindString(14, userProfile);
        }
        // getTimestamp fills slot 15, CREATE_TIME.
        stmt.bindLong(15, entity.getTimestamp());
 
        String extraJson = entity.getExtraJson();
        if (extraJson != null) {
            stmt.bindString(16, extraJson);
        }
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, DownloadRecord entity) {
        // Does the same bindings as the SQLiteStatement overload, through the framework's
        // statement wrapper; the two lists must be changed together.
        stmt.clearBindings();
 
        Long id = entity.getRecordId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPlatformCode());
 
        String url = entity.getSourceUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(4, userId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(5, userName);
        }
 
        String userAvatar = entity.getUserAvatar();
        if (userAvatar != null) {
            stmt.bindString(6, userAvatar);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            stmt.bindString(8, label);
        }
        stmt.bindLong(9, entity.getType());
 
        String cover = entity.getCover();
        if (cover != null) {
            stmt.bindString(10, cover);
        }
        stmt.bindLong(11, entity.getQuality());
 
        String resource = entity.getResource();
        if (resource != null) {
            stmt.bindString(12, resource);
        }
 
        String profileUrl = entity.getProfileUrl();
        if (profileUrl != null) {
            stmt.bindString(13, profileUrl);
        }
 
        String userProfile = entity.getExtra();
        if (userProfile != null) {
            stmt.bindString(14, userProfile);
        }
        stmt.bindLong(15, entity.getTimestamp());
 
        String extraJson = entity.getExtraJson();
        if (extraJson != null) {
            stmt.bindString(16, extraJson);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset, and null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public DownloadRecord readEntity(Cursor cursor, int offset) {
        // The offset lets the row sit inside a wider cursor; with offset 0, column 0 is the id and
        // column 15 is extraJson. Nullable text columns become null, while the NOT NULL integer
        // columns are read directly.
        DownloadRecord entity = new DownloadRecord(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // from
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // userName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userAvatar
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // label
            cursor.getInt(offset + 8), // type
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // cover
            cursor.getInt(offset + 10), // scale
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // resource
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // profileUrl
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // userProfile
            cursor.getLong(offset + 14), // createTime
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // extraJson
        );
        return entity;
    }
    
    @Override
    public final Long updateKeyAfterInsert(DownloadRecord entity, long rowId) {
        // Called after an insert with the row id SQLite generated. Storing it in the entity lets
        // later updates and deletes find the row.
        entity.setRecordId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(DownloadRecord entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getRecordId();
        } else {
            return null;
        }
    }
    
    @Override
    public void readEntity(Cursor cursor, DownloadRecord entity, int offset) {
        // Overwrites every field of the given entity from the row, in the same column order as the
        // constructor-based readEntity.
        entity.recordId = cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
        entity.platformCode = cursor.getInt(offset + 1);
        entity.sourceUrl = cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2);
        entity.userId = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
        entity.userName = cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
        entity.userAvatar = cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
        entity.content = cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6);
        entity.label = cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7);
        entity.type = cursor.getInt(offset + 8);
        entity.cover = cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9);
        // Column 10, SCALE, fills quality, and column 13, USER_PROFILE, fills extra.
        entity.quality = cursor.getInt(offset + 10);
        entity.resource = cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11);
        entity.profileUrl = cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12);
        entity.extra = cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13);
        entity.timestamp = cursor.getLong(offset + 14);
        entity.extraJson = cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15);
    }

    @Override
    public boolean hasKey(DownloadRecord entity) {
        // A null id means the entity has no row key yet.
        return entity.getRecordId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows this entity type to be updated in place.
        return true;
    }

}
