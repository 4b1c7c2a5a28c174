/*
 * Opens the SQLite database that holds the download log table and hands out one shared ORMLite DAO
 * for it. Access goes through a reference-counted singleton: each getInstance call adds one to the
 * count and each close call takes one away. Only the close that brings the count to zero really
 * closes the database and clears the cached instance and DAO, so the next getInstance builds a
 * fresh helper. A schema version change drops and recreates the table, so every stored download
 * log is lost on upgrade.
 */
package com.tv.goodapps.download.filedl.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadDbHelper extends OrmLiteSqliteOpenHelper{

	/**
	 * Created on first request and reused, then reset to null when the database is finally closed.
	 */
	private Dao<DownloadApkEntity, Integer> logDao = null;

	/**
	 * Shared across threads, so the count stays correct when getInstance and close run
	 * concurrently.
	 */
	private static final AtomicInteger openCount = new AtomicInteger(0);
	private static DownloadDbHelper instance = null;
	private static final String DATABASE_NAME = "downloadapklog.db";	
	// any time you make changes to your database objects, you may have to increase the database version
	private static final int DATABASE_VERSION = 4;

	private DownloadDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	/**
	 * Only the context of the call that creates the instance is used; later callers' contexts are
	 * ignored.
	 */
	public static synchronized DownloadDbHelper getInstance(Context context){
		if(instance == null)
			instance = new DownloadDbHelper(context);
		// Incremented even when an existing instance is returned, so every caller must balance it
		// with one close.
		openCount.incrementAndGet();
		
		return instance;
	}


	/**
	 * Returned as a raw Dao; callers cast the rows to DownloadApkEntity themselves.
	 */
	public Dao getDownloadDao() throws SQLException {
		if (logDao == null) {
			logDao = getDao(DownloadApkEntity.class);
		}
		return logDao;
	}

	@Override
	public void close() {
		if(openCount.decrementAndGet() == 0){//Close resource until the last user call close
			super.close();
			logDao = null;			
			instance = null;
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			Log.i(DownloadDbHelper.class.getName(), "onCreate");
			TableUtils.createTable(connectionSource, DownloadApkEntity.class);
		} catch (SQLException e) {
			Log.e(DownloadDbHelper.class.getName(), "Can't create database", e);
			// onCreate cannot throw the checked SQLException, so it is wrapped and the open fails.
			throw new RuntimeException(e);
		}
		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			Log.i(DownloadDbHelper.class.getName(), "onUpgrade");
			// Passing true ignores errors such as the table not existing, so the upgrade can still
			// recreate it.
			TableUtils.dropTable(connectionSource, DownloadApkEntity.class, true);
			// after we drop the old databases, we create the new ones
			onCreate(db, connectionSource);
		} catch (SQLException e) {
			Log.e(DownloadDbHelper.class.getName(), "Can't drop databases", e);
			throw new RuntimeException(e);
		} 
	}

}
