/*
 * Opens one session on a SQLiteDatabase holding three DAOs, each built on its own clone of the
 * shared config, given an identity scope of the requested type and registered for its entity
 * class; clear() empties those scopes.
 */
package com.zalneno.magicbox;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
*/
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig unDataDaoConfig;
    private final DaoConfig myDataDaoConfig;
    private final DaoConfig likeDaoConfig;

    private final UnDataDao unDataDao;
    private final MyDataDao myDataDao;
    private final LikeDao likeDao;

    /**
     * The map needs an entry for each of the three DAO classes, or get returns null and the clone
     * call throws NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning first keeps this session's identity scope off the shared config map, so sessions
        // built from one map do not share a cache.
        unDataDaoConfig = daoConfigMap.get(UnDataDao.class).clone();
        unDataDaoConfig.initIdentityScope(type);

        myDataDaoConfig = daoConfigMap.get(MyDataDao.class).clone();
        myDataDaoConfig.initIdentityScope(type);

        likeDaoConfig = daoConfigMap.get(LikeDao.class).clone();
        likeDaoConfig.initIdentityScope(type);

        unDataDao = new UnDataDao(unDataDaoConfig, this);
        myDataDao = new MyDataDao(myDataDaoConfig, this);
        likeDao = new LikeDao(likeDaoConfig, this);

        registerDao(UnData.class, unDataDao);
        registerDao(MyData.class, myDataDao);
        registerDao(Like.class, likeDao);
    }
    
    /**
     * After this, loads build fresh objects rather than returning ones already cached; the DAOs
     * and database stay usable.
     */
    public void clear() {
        unDataDaoConfig.getIdentityScope().clear();
        myDataDaoConfig.getIdentityScope().clear();
        likeDaoConfig.getIdentityScope().clear();
    }

    public UnDataDao getUnDataDao() {
        return unDataDao;
    }

    public MyDataDao getMyDataDao() {
        return myDataDao;
    }

    public LikeDao getLikeDao() {
        return likeDao;
    }

}
