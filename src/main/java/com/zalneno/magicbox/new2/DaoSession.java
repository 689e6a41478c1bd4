/*
 * Builds one database session that owns eight DAOs, one for each entity class, all tied to the
 * SQLiteDatabase passed in. The constructor copies each DAO's configuration from the map and gives
 * the copy an identity scope of the requested type. It then builds the DAO from that copy and
 * registers it under its entity class. clear() empties those identity scopes, and the getters
 * return the same DAO instances for the life of the session.
 */
package com.zalneno.magicbox.new2;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configurations; each holds this session's identity scope, which
     * clear() later empties.
     */
    private final DaoConfig unDataDaoConfig;
    private final DaoConfig myDataDaoConfig;
    private final DaoConfig likeDaoConfig;
    private final DaoConfig userLikeDaoConfig;
    private final DaoConfig tempLikeDaoConfig;
    private final DaoConfig isLikeDaoConfig;
    private final DaoConfig deviceLikeDaoConfig;
    private final DaoConfig loginLikeDaoConfig;

    private final UnDataDao unDataDao;
    private final MyDataDao myDataDao;
    private final LikeDao likeDao;
    private final UserLikeDao userLikeDao;
    private final TempLikeDao tempLikeDao;
    private final IsLikeDao isLikeDao;
    private final DeviceLikeDao deviceLikeDao;
    private final LoginLikeDao loginLikeDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning leaves the map's configuration unchanged, so two sessions built from one map get
        // separate identity scopes instead of sharing cached entities. The map must hold an entry
        // for each of the eight DAO classes; a missing key returns null, and clone then throws
        // NullPointerException.
        unDataDaoConfig = daoConfigMap.get(UnDataDao.class).clone();
        // Must run before the DAO is built from this config, because the greenDAO DAO constructor
        // reads the identity scope from the config.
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

        deviceLikeDaoConfig = daoConfigMap.get(DeviceLikeDao.class).clone();
        deviceLikeDaoConfig.initIdentityScope(type);

        loginLikeDaoConfig = daoConfigMap.get(LoginLikeDao.class).clone();
        loginLikeDaoConfig.initIdentityScope(type);

        // Each DAO receives its own cloned config and this session, so all eight are bound to the
        // same session.
        unDataDao = new UnDataDao(unDataDaoConfig, this);
        myDataDao = new MyDataDao(myDataDaoConfig, this);
        likeDao = new LikeDao(likeDaoConfig, this);
        userLikeDao = new UserLikeDao(userLikeDaoConfig, this);
        tempLikeDao = new TempLikeDao(tempLikeDaoConfig, this);
        isLikeDao = new IsLikeDao(isLikeDaoConfig, this);
        deviceLikeDao = new DeviceLikeDao(deviceLikeDaoConfig, this);
        loginLikeDao = new LoginLikeDao(loginLikeDaoConfig, this);

        // Maps each entity class to its DAO, so the base session's generic insert, update, delete
        // and load calls can find the DAO from an entity's class.
        registerDao(UnData.class, unDataDao);
        registerDao(MyData.class, myDataDao);
        registerDao(Like.class, likeDao);
        registerDao(UserLike.class, userLikeDao);
        registerDao(TempLike.class, tempLikeDao);
        registerDao(IsLike.class, isLikeDao);
        registerDao(DeviceLike.class, deviceLikeDao);
        registerDao(LoginLike.class, loginLikeDao);
    }
    
    /**
     * Drops cached entities from all eight identity scopes without touching the database, so later
     * loads build fresh instances from the rows.
     */
    public void clear() {
        unDataDaoConfig.getIdentityScope().clear();
        myDataDaoConfig.getIdentityScope().clear();
        likeDaoConfig.getIdentityScope().clear();
        userLikeDaoConfig.getIdentityScope().clear();
        tempLikeDaoConfig.getIdentityScope().clear();
        isLikeDaoConfig.getIdentityScope().clear();
        deviceLikeDaoConfig.getIdentityScope().clear();
        loginLikeDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the instance created in the constructor and never creates a new one.
     */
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

    public DeviceLikeDao getDeviceLikeDao() {
        return deviceLikeDao;
    }

    public LoginLikeDao getLoginLikeDao() {
        return loginLikeDao;
    }

}
