/*
 * Builds a greenDAO session that owns the single BlobDao, giving it its own configuration and
 * identity scope taken from the shared config map.
 */
package com.briroza.nuskin.database;

import android.database.sqlite.SQLiteDatabase;

import com.briroza.nuskin.model.Blob;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * 数据库操作类
 */

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig blobDaoConfig;

    private final BlobDao blobDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map entry is cloned first, so the identity scope set up next lives on this session's
        // copy and not on the shared config.
        blobDaoConfig = daoConfigMap.get(BlobDao.class).clone();
        blobDaoConfig.initIdentityScope(type);

        blobDao = new BlobDao(blobDaoConfig, this);

        registerDao(Blob.class, blobDao);
    }

    /**
     * Drops the cached Blob instances, so later loads read from the database again.
     */
    public void clear() {
        blobDaoConfig.getIdentityScope().clear();
    }

    public BlobDao getBlobDao() {
        return blobDao;
    }

}
