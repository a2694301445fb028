package com.lenovo.lps.reaper.sdk.db;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * One session on the analytics database, holding a DAO per table.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig eventDaoConfig;
    private final DaoConfig sessionDaoConfig;
    private final DaoConfig analysisDaoConfig;

    private final EventDao eventDao;
    private final SessionDao sessionDao;
    private final AnalysisDao analysisDao;

    public DaoSession(Database db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
        eventDaoConfig.initIdentityScope(type);
        sessionDaoConfig = daoConfigMap.get(SessionDao.class).clone();
        sessionDaoConfig.initIdentityScope(type);
        analysisDaoConfig = daoConfigMap.get(AnalysisDao.class).clone();
        analysisDaoConfig.initIdentityScope(type);

        eventDao = new EventDao(eventDaoConfig, this);
        sessionDao = new SessionDao(sessionDaoConfig, this);
        analysisDao = new AnalysisDao(analysisDaoConfig, this);

        registerDao(Event.class, eventDao);
        registerDao(Session.class, sessionDao);
        registerDao(Analysis.class, analysisDao);
    }

    public void clear() {
        eventDaoConfig.clearIdentityScope();
        sessionDaoConfig.clearIdentityScope();
        analysisDaoConfig.clearIdentityScope();
    }

    public EventDao getEventDao() {
        return eventDao;
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

    public AnalysisDao getAnalysisDao() {
        return analysisDao;
    }
}
