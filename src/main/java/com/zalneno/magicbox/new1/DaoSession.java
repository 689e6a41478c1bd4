/*
 * Builds one greenDAO session over a database. It clones each DAO's shared configuration, gives
 * the copy an identity scope of the requested type, constructs the six DAOs on those copies and
 * registers each against its entity class. The base class then routes generic entity calls to the
 * right DAO, while clear empties the per-session identity caches.
 */
package com.zalneno.magicbox.new1;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig unDataDaoConfig;
    private final DaoConfig myDataDaoConfig;
    private final DaoConfig likeDaoConfig;
    private final DaoConfig userLikeDaoConfig;
    private final DaoConfig tempLikeDaoConfig;
    private final DaoConfig isLikeDaoConfig;

    private final UnDataDao unDataDao;
    private final MyDataDao myDataDao;
    private final LikeDao likeDao;
    private final UserLikeDao userLikeDao;
    private final TempLikeDao tempLikeDao;
    private final IsLikeDao isLikeDao;

    /**
     * daoConfigMap must hold an entry for each of the six DAO classes; a missing entry makes get
     * return null and the clone call throw.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps identity scopes per session, so two sessions built from the same map don't
        // share cached entities.
        unDataDaoConfig = daoConfigMap.get(UnDataDao.class).clone();
        unDataDaoConfig.initIdentityScope(type);

        myDataDaoConfig = daoConfigMap.get(MyDataDao.class).clone();
        myDataDaoConfig.initIdentityScope(type);

        likeDaoConfig = daoConfigMap.get(LikeDao.class).clone();
        likeDaoConfig.initIdentityScope(type);

        userLikeDaoConfig = daoConfigMap.get(UserLikeDao.class).clone();
        userLikeDaoConfig.initIdentityScope(type);

        tempLikeDaoConfig = daoConfigMap.get(TempLikeDao.class).clone();
        tempLikeDaoConfig.initIdentityScope(type);

        isLikeDaoConfig = daoConfigMap.get(IsLikeDao.class).clone();
        isLikeDaoConfig.initIdentityScope(type);

        // The configs are set up before the DAOs are built, since each DAO takes its config and
        // this session in its constructor.
        unDataDao = new UnDataDao(unDataDaoConfig, this);
        myDataDao = new MyDataDao(myDataDaoConfig, this);
        likeDao = new LikeDao(likeDaoConfig, this);
        userLikeDao = new UserLikeDao(userLikeDaoConfig, this);
        tempLikeDao = new TempLikeDao(tempLikeDaoConfig, this);
        isLikeDao = new IsLikeDao(isLikeDaoConfig, this);

        registerDao(UnData.class, unDataDao);
        registerDao(MyData.class, myDataDao);
        registerDao(Like.class, likeDao);
        registerDao(UserLike.class, userLikeDao);
        registerDao(TempLike.class, tempLikeDao);
        registerDao(IsLike.class, isLikeDao);
    }
    
    /**
     * Drops cached entity objects only; database rows are untouched, and later loads read them
     * again from the database.
     */
    public void clear() {
        unDataDaoConfig.getIdentityScope().clear();
        myDataDaoConfig.getIdentityScope().clear();
        likeDaoConfig.getIdentityScope().clear();
        userLikeDaoConfig.getIdentityScope().clear();
        tempLikeDaoConfig.getIdentityScope().clear();
        isLikeDaoConfig.getIdentityScope().clear();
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

    public UserLikeDao getUserLikeDao() {
        return userLikeDao;
    }

    public TempLikeDao getTempLikeDao() {
        return tempLikeDao;
    }

    public IsLikeDao getIsLikeDao() {
        return isLikeDao;
    }

}
