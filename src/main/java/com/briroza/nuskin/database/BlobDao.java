/*
 * Maps Blob entities to and from the SQLite table BLOB for greenDAO. createTable and dropTable
 * manage the schema. bindValues writes an entity into an insert or update statement, and readKey
 * and both readEntity forms read cursor columns back. All of them use one column order: Properties
 * ordinals 0 to 4, the CREATE TABLE column list, bind indices 1 to 5 and cursor offsets +0 to +4.
 * These must stay aligned, so changing one means changing all. After an insert,
 * updateKeyAfterInsert writes the new row id into the entity.
 */
package com.briroza.nuskin.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.briroza.nuskin.model.Blob;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "BLOB": the cached avatar upload (one row per key).
 */
public class BlobDao extends AbstractDao<Blob, Long> {

    public static final String TABLENAME = "BLOB";

    /**
     * Properties of entity Blob.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks the primary key, which is stored in the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BlobKey = new Property(1, String.class, "blobKey", false, "BLOB_KEY");
        public final static Property BlobUrl = new Property(2, String.class, "blobUrl", false, "BLOB_URL");
        public final static Property BlobCatalog = new Property(3, String.class, "blobCatalog", false, "BLOB_CATALOG");
        public final static Property BlobAccount = new Property(4, String.class, "blobAccount", false, "BLOB_ACCOUNT");
    }

    public BlobDao(DaoConfig config) {
        super(config);
    }

    public BlobDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, creating the table a second time does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // "_id INTEGER PRIMARY KEY" makes _id the SQLite rowid, so a row inserted with a null id
        // gets a new id from SQLite.
        db.execSQL("CREATE TABLE " + constraint + "\"BLOB\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BLOB_KEY\" TEXT," + // 1: blobKey
                "\"BLOB_URL\" TEXT," + // 2: blobUrl
                "\"BLOB_CATALOG\" TEXT," + // 3: blobCatalog
                "\"BLOB_ACCOUNT\" TEXT);"); // 4: blobAccount
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOB\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Blob entity) {
        // The statement is reused across entities, and null fields below are left unbound.
        // Clearing first makes those fields NULL; without it they would keep the previous entity's
        // values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based, so each bind index is the property ordinal plus one.
            stmt.bindLong(1, id);
        }

        String blobKey = entity.getBlobKey();
        if (blobKey != null) {
            stmt.bindString(2, blobKey);
        }

        String blobUrl = entity.getBlobUrl();
        if (blobUrl != null) {
            stmt.bindString(3, blobUrl);
        }

        String blobCatalog = entity.getBlobCatalog();
        if (blobCatalog != null) {
            stmt.bindString(4, blobCatalog);
        }

        String blobAccount = entity.getBlobAccount();
        if (blobAccount != null) {
            stmt.bindString(5, blobAccount);
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, which lets it be read from a
        // wider row. isNull keeps SQL NULL as a Java null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected Blob readEntity(Cursor cursor, int offset) {
        Blob entity = new Blob( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // blobKey
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // blobUrl
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // blobCatalog
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // blobAccount
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, Blob entity, int offset) {
        // Refreshes an existing entity in place, using the same offsets as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBlobKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBlobUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBlobCatalog(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBlobAccount(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(Blob entity, long rowId) {
        // Because _id is the rowid, the rowid from the insert is also the entity's key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Blob entity) {
        // A null entity gives a null key instead of failing.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
