/*
 * Lazily opens the "nuskin_db" greenDAO database and one session, and reads and writes a single
 * Blob row stored under primary key 0. getDaoSession creates the DaoMaster on first use; both are
 * then reused for the helper's lifetime.
 */
package com.briroza.nuskin.database;

import android.content.Context;

import com.briroza.nuskin.model.Blob;

/**
 * 数据库管理
 */

public class DatabaseHelper {

    private Context mContext;
    private static DatabaseHelper sInstance;
    private DaoSession mDaoSession;
    private DaoMaster mDaoMaster;

    private DatabaseHelper(Context context) {
        mContext = context;
    }

    /**
     * The first context passed in is stored as given and kept. Later calls return the same
     * instance and ignore their context.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DatabaseHelper.class) {
                sInstance = new DatabaseHelper(context);
            }
        }
        return sInstance;
    }

    /**
     * 保存Blob
     */
    public void upateBlob(Blob entry) {
        BlobDao dao = getDaoSession(mContext).getBlobDao();
        // insertOrReplace writes the row whether or not a row with the entry's key already exists.
        dao.insertOrReplace(entry);
    }


    /**
     * 查找主键为0的Blob
     */
    public Blob getBlob() {
        BlobDao dao = getDaoSession(mContext).getBlobDao();
        // greenDAO's load returns null when no row has key 0, so callers must handle null before
        // anything has been saved.
        return dao.load(0L);
    }


    /**
     * 获取数据库管理类
     */
    public DaoMaster getDaoMaster(Context context) {
        if (mDaoMaster == null) {
            // DevOpenHelper is greenDAO's development helper, which drops and recreates all tables
            // when the schema version changes.
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(context.getApplicationContext(), "nuskin_db",
                    null);
            mDaoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return mDaoMaster;
    }

    /**
     * 获取会话
     */
    public DaoSession getDaoSession(Context context) {
        // Built only once. It reuses an existing DaoMaster, and the application context keeps the
        // database from holding on to an activity.
        if (mDaoSession == null) {
            if (mDaoMaster == null) {
                mDaoMaster = getDaoMaster(context.getApplicationContext());
            }
            mDaoSession = mDaoMaster.newSession();
        }
        return mDaoSession;
    }


}
