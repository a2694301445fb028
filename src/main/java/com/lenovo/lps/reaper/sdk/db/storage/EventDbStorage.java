/*
 * Persists events through a greenDAO session over SQLite and keeps one Session row whose visit
 * values are copied into every saved event. initDatabase must run before any DAO method, and
 * initSession before saveEvents, which otherwise waits for sessionReady. The take methods read
 * batches of up to 300 rows without removing them; the matching delete methods remove them. The
 * count methods use lazy lists that are closed in finally blocks.
 */
package com.lenovo.lps.reaper.sdk.db.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lenovo.lps.reaper.sdk.config.ConfigManager;
import com.lenovo.lps.reaper.sdk.db.Analysis;
import com.lenovo.lps.reaper.sdk.db.AnalysisDao;
import com.lenovo.lps.reaper.sdk.db.DaoMaster;
import com.lenovo.lps.reaper.sdk.db.DaoSession;
import com.lenovo.lps.reaper.sdk.db.DbOpenHelper;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.EventDao;
import com.lenovo.lps.reaper.sdk.db.Session;
import com.lenovo.lps.reaper.sdk.db.SessionDao;
import com.lenovo.lps.reaper.sdk.net.NetworkState;
import com.lenovo.lps.reaper.sdk.util.ConfigRecord;
import com.lenovo.lps.reaper.sdk.util.Logger;

import org.greenrobot.greendao.query.LazyList;

import org.greenrobot.greendao.database.StandardDatabase;

import java.security.SecureRandom;
import java.util.Iterator;
import java.util.List;

public class EventDbStorage {
	private DatabaseContext openHelper;
	private DaoMaster daoMaster;
	private DaoSession daoSession;
	private SQLiteDatabase database;
	private EventDao eventDao;
	private SessionDao sessionDao;
	private AnalysisDao analysisDao;
	private Session session;
	/**
	 * Used only to fill each saved event's randomVal.
	 */
	private SecureRandom random;
	/**
	 * Set by initSession even when it fails and cleared by invalidateSession; saveEvents waits
	 * while it is false.
	 */
	private boolean sessionReady;
	/**
	 * Counts one-second waits in saveEvents, which gives up after six.
	 */
	private int waitCount = 0;

	public EventDbStorage(Context context, String appKey) {
		random = new SecureRandom(String.valueOf(System.currentTimeMillis()).getBytes());
		openHelper = new DatabaseContext(context);
		openHelper.setAppKey(appKey);
	}

	public int countByPriority(ConfigRecord prio) {
		LazyList list = null;
		// listLazy holds an open cursor, so the finally block closes it even if size() throws.
		try {
			list = eventDao
					.queryBuilder()
					.where(EventDao.Properties.Prio.eq(prio.ordinal()))
					.listLazy();

			return list.size();
		} finally {
			if (list != null) {
				if (!list.isClosed()) {
					list.close();
				}
			}
		}
	}

	public int countAnalyses() {
		LazyList list = null;
		try {
			list = analysisDao.queryBuilder().listLazy();
			return list.size();
		} finally {
			if (list != null) {
				if (!list.isClosed()) {
					list.close();
				}
			}
		}
	}

	public int countEvents() {
		LazyList list = null;
		try {
			list = eventDao.queryBuilder().listLazy();
			return list.size();
		} finally {
			if (list != null) {
				if (!list.isClosed()) {
					list.close();
				}
			}
		}
	}

	public void deleteAll() {
		eventDao.deleteAll();
		sessionDao.deleteAll();
		analysisDao.deleteAll();
	}

	public Analysis[] takeAnalyses() {
		// Reads at most 300 rows and does not delete them; pass the returned array to
		// deleteAnalyses to remove them.
		List list = analysisDao.queryBuilder().limit(300).list();
		Analysis[] eventArr = new Analysis[list.size()];
		list.toArray(eventArr);
		list.clear();
		return eventArr;
	}

	public Event[] takeEvents() {
		List list = eventDao.queryBuilder().limit(300).list();
		Event[] eventArr = new Event[list.size()];
		list.toArray(eventArr);
		list.clear();
		return eventArr;
	}

	public AnalysisDao getAnalysisDao() {
		return analysisDao;
	}

	public void initDatabase() {
		String dbName;
		// The database file name depends on a ConfigManager flag, so the two cases use separate
		// files.
		if (ConfigManager.getInstance().isZukDevice()) {
			dbName = "shenqi_reaper.db";
		} else {
			dbName = "lenovo_reaper.db";
		}

		DbOpenHelper devOpenHelper = new DbOpenHelper(openHelper, dbName, null);
		database = devOpenHelper.getWritableDatabase();
		// Wraps the open SQLiteDatabase for greenDAO; the three DAOs below share this one session.
		daoMaster = new DaoMaster(new StandardDatabase(database));

		daoSession = daoMaster.newSession();

		eventDao = daoSession.getEventDao();
		sessionDao = daoSession.getSessionDao();
		analysisDao = daoSession.getAnalysisDao();

	}

	public void invalidateSession() {
		sessionReady = false;
	}

	public void initSession() {
		LazyList ss = null;
		try {
			ss = sessionDao.queryBuilder().listLazy();
			Session s;
			long now = System.currentTimeMillis();
			// On first run, the new row gets the current time as its id, a non-negative random
			// session id (the mask clears the sign bit) and one visit.
			if (ss.size() <= 0) {
				s = new Session();

				s.setId(System.currentTimeMillis());
				s.setSessionId(new SecureRandom().nextInt() & Integer.MAX_VALUE);
				s.setFirstView(now);
				s.setPreviousView(now);
				s.setCurrentView(now);
				s.setVisits(1);
				sessionDao.insertOrReplace(s);
			} else {
				s = (Session) ss.get(0);

				// On later runs, currentView shifts into previousView and a visit is added, e.g.
				// visits 4 with currentView T becomes visits 5, previousView T and currentView
				// now.
				s.setPreviousView(s.getCurrentView());
				s.setCurrentView(now);
				s.setVisits(s.getVisits() + 1);
				sessionDao.update(s);
			}

			session = s;
		} catch (Exception e) {
			Logger.log("EventDbStorage", e.getMessage(), e);
		} finally {
			// Runs even when the query throws, so saveEvents does not wait after a failed init,
			// and session falls back to an empty Session rather than null.
			sessionReady = true;
			if (ss != null) {
				if (!ss.isClosed()) {
					ss.close();
				}
			}
			if (session == null) {
				session = new Session();
			}
		}
	}

	public Event[] takeEventsByPriority(ConfigRecord prio) {
		List list = eventDao
					.queryBuilder()
					.where(EventDao.Properties.Prio.eq(prio.ordinal())).limit(300).list();
		Event[] eventArr = new Event[list.size()];
		list.toArray(eventArr);
		list.clear();
		return eventArr;
	}

	public void deleteAnalyses(Analysis[] array) {
		analysisDao.deleteInTx(array);
	}

	public void deleteEvents(Event[] array) {
		eventDao.deleteInTx(array);
	}

	public void saveEvents(List list) {
		Iterator it = list.iterator();
		while (it.hasNext()) {
			Event event = (Event) it.next();
			// Waits in one-second steps for initSession. After six waits it marks the session
			// ready with an empty Session, so events are saved with blank session values rather
			// than blocking.
			while(!sessionReady) {
				try {
					Logger.debug("EventDbStorage", "waiting for session visits update.");
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
					Log.e("EventDbStorage", "InterruptedException when waiting for session visits update.");
					waitCount = 0;
				}
				waitCount++;
				if(waitCount >= 6) {
					waitCount = 0;
					sessionReady = true;
					session = new Session();
					break;
				}
			}
			// A failure while filling fields is logged, and the event is still inserted with
			// whatever fields were set.
			try {
				// randomVal
				event.setRandomVal(random.nextInt(Integer.MAX_VALUE));

				event.setSessionId(session.getSessionId());

				// session
				event.setSessionTimeCur(session.getCurrentView());
				event.setSessionTimeFirst(session.getFirstView());
				event.setSessionTimePre(session.getPreviousView());
				event.setVisits(session.getVisits());

				event.setNetSubType(NetworkState.getNetworkSubtype());
				event.setNetworkStatus(NetworkState.getConnectionType());

				// app
				event.setAppChannel(ConfigManager.getInstance().getCustomId());
				event.setAppVersionCode(ConfigManager.getInstance().getVersionCode());
				event.setAppVersionName(ConfigManager.getInstance().getVersionName());
			} catch (Exception e) {
				Logger.log("EventDbStorage", e.getMessage(), e);
			}

		}
		// All events go in one transaction, and insertOrReplace overwrites any row with the same
		// key.
		eventDao.insertOrReplaceInTx(list);
	}
}
