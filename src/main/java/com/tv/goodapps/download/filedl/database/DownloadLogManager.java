/*
 * Reads and writes download log rows through the DAO from DownloadDbHelper, one row per thread of
 * a download. The service inserts a block of rows when it adds a task and changes their state as
 * tasks move between running and waiting. Downloaders read and update the per-thread byte counts.
 * Most methods catch SQLException and report failure through a false or null return instead of
 * throwing.
 */
package com.tv.goodapps.download.filedl.database;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DownloadLogManager {
	/**
	 * Stays null if getting the DAO failed in the constructor.
	 */
	private Dao dao = null;

	/**
	 * Takes a reference on the shared helper but never closes it, so the helper's open count only
	 * grows here.
	 */
	public DownloadLogManager(Context context) {
		super();

		try {
			dao = DownloadDbHelper.getInstance(context).getDownloadDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes every thread row of the app and saves each one with its own update.
	 */
	public synchronized void updateStateByAppId(int appId, int state) {
		List list = queryWhere("appId", appId);
		if (list != null && !list.isEmpty()) {
			Iterator it = list.iterator();
			while (it.hasNext()) {
				DownloadApkEntity entity = (DownloadApkEntity) it.next();
				entity.setState(state);
				updateEntity(entity);
			}
		}
	}

	/**
	 * Writes threadAmount rows numbered 1 to threadAmount, each with zero lengths and state 0, for
	 * example three rows with threadId 1, 2 and 3.
	 */
	public void insertThreadRecords(String path, int appId, String packname,
			int threadAmount, boolean noInstall) {
		for (int i = 1; i <= threadAmount; i++) {
			try {
				insert(new DownloadApkEntity(appId, i, 0, 0, path, 0, packname,
						noInstall));
			} catch (Exception e) {
				// insert already turns SQLException into a false return, so this break only runs
				// on other runtime exceptions.
				break;
			}
		}
	}

	/**
	 * Removes every row whose column equals the value, for example all thread rows of one package.
	 */
	public void deleteWhere(String fieldName, Object value) {
		// delete from table where field = value;
		try {
			DeleteBuilder deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().eq(fieldName, value);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * threadLengths maps threadId to downloaded byte count; each entry updates only the first
	 * matching row.
	 */
	public void updateThreadLengths(String fieldName, Object value,
			Map threadLengths) {

		try {
			// Rows are read once before the loop and reused for every thread entry.
			List logEntities = queryWhere(fieldName, value);

			Iterator it = threadLengths.entrySet().iterator();
			while (it.hasNext()) {
				Entry entry = (Entry) it.next();
				int threadId = (Integer) entry.getKey();
				Iterator iter = logEntities.iterator();
				while (iter.hasNext()) {
					DownloadApkEntity logEntity = (DownloadApkEntity) iter.next(); 
					if (logEntity.getThreadId() == threadId) {
						logEntity.setDownloadLength((Integer) entry.getValue());
						dao.update(logEntity);
						break;
					}
				}
			}
		} catch (SQLException e) {
		}
	}

	/**
	 * Rows are chosen by package name, and fileLength is written into each updated thread row
	 * along with its byte count.
	 */
	public void updateThreadProgress(Map threadProgress, String path,
			int fileLength, int appId, String packName) {
		try {
			List logEntities = queryWhere("packName",
					packName);

			Iterator it = threadProgress.entrySet().iterator();
			while (it.hasNext()) {
				Entry entry = (Entry) it.next();
				int threadId = (Integer) entry.getKey();
				Iterator iter = logEntities.iterator();
				while (iter.hasNext()) {
					DownloadApkEntity logEntity = (DownloadApkEntity) iter.next();
					
					if (logEntity.getThreadId() == threadId) {
						logEntity.setDownloadLength((Integer) entry.getValue());
						logEntity.setFileLength(fileLength);
						dao.update(logEntity);
						break;
					}
				}
			}
		} catch (SQLException e) {
		}

	}

	/**
	 * Deletes rows one by one; it returns false at the first failure, and rows already deleted
	 * stay deleted.
	 */
	public boolean deleteAll() {
		try {
			List all = dao.queryForAll();

			Iterator ite = all.iterator();
			while (ite.hasNext()) {
				DownloadApkEntity log = (DownloadApkEntity) ite.next();
				deleteEntity(log);

			}
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean insert(DownloadApkEntity entity) {

		try {
			// Inserts the row only if no row with the same id exists.
			dao.createIfNotExists(entity);
			return true;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Returns null if the query fails, so callers have to check for null as well as for an empty
	 * list.
	 */
	public List queryWhere(String fieldName, Object value) {
		List t = null;
		try {
			t = dao.queryForEq(fieldName, value);
		} catch (SQLException e) {
		}
		return t;
	}

	/**
	 * Same as insertThreadRecords, except each row gets state 1 so the task starts out waiting.
	 */
	public void insertWaitingRecords(String path, int appId, String packname,
			int threadAmount, boolean noInstall) {
		for (int i = 1; i <= threadAmount; i++) {
			try {
				insert(new DownloadApkEntity(appId, i, 0, 0, path, 1, packname,
						noInstall));
			} catch (Exception e) {
				break;
			}
		}
	}

	public boolean updateEntity(DownloadApkEntity e) {
		try {
			dao.update(e);
			return true;
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * Builds a threadId-to-length map, for example rows (1,100), (2,200), (3,0) give {1=100,
	 * 2=200, 3=0}.
	 */
	public Map getThreadLengths(String fieldName, Object value) {
		Map threadLengths = null;
		List logEntities = null;
		
		try {
			logEntities = queryWhere(fieldName, value);

			threadLengths = new HashMap();
			// A null result from queryWhere throws here, is caught below, and the method then
			// returns an empty map.
			Iterator iter = logEntities.iterator();
			while (iter.hasNext()) {
				DownloadApkEntity logEntity = (DownloadApkEntity) iter.next();
				if (logEntity.getThreadId() != 0) {
					threadLengths.put(logEntity.getThreadId(), logEntity.getDownloadLength());
				}
			}
		} catch (Exception e) {
		} finally {
			// Clears the list of rows returned by the query once the map has been built.
			if(logEntities != null){
				logEntities.clear();
			}
		}
		return threadLengths;
	}

	public boolean deleteEntity(DownloadApkEntity e) {
		try {
			dao.delete(e);
			return true;
		} catch (SQLException ex) {
			ex.printStackTrace();
			return false;
		}
	}

}
