/*
 * A persisted download log row: each download is stored as one row per thread, recording the bytes
 * that thread has fetched, the total file length, the URL, a state code, the package name and the
 * noinstall flag. The rest of the shown code writes state 0 for a download to run now and 1 for
 * one queued to wait, and groups rows by appId, packName or downloadUrl.
 */
package com.tv.goodapps.download.filedl.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "downloadlog")
public class DownloadApkEntity {

	/**
	 * Assigned by the database on insert, so entities built with the full constructor keep 0 here
	 * until saved.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int appId;
	@DatabaseField
	private int threadId;
	@DatabaseField
	private int downloadLength;
	@DatabaseField
	private int fileLength;
	@DatabaseField
	private String downloadUrl;
	@DatabaseField
	private int state;
	@DatabaseField
	private String packName;
	@DatabaseField
	private boolean noinstall;
	
	/**
	 * A no-argument constructor is needed because ORMLite builds entities this way when reading
	 * rows.
	 */
	public DownloadApkEntity() {
		super();
	}
	
	/**
	 * The generated id is not a parameter, so it stays 0 until the row is stored.
	 */
	public DownloadApkEntity(int appId,
			int threadId, int downloadLength, int fileLength,
			String downloadUrl, int state, String packName, boolean noInstall) {
		super();
		this.appId = appId;
		this.threadId = threadId;
		this.downloadLength = downloadLength;
		this.fileLength = fileLength;
		this.downloadUrl = downloadUrl;
		this.state = state;
		this.packName = packName;
		this.noinstall = noInstall;
	}
	public int getAppId() {
		return appId;
	}
	public int getDownloadLength() {
		return downloadLength;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public int getFileLength() {
		return fileLength;
	}
	public String getPackName() {
		return packName;
	}
	public int getState() {
		return state;
	}
	public int getThreadId() {
		return threadId;
	}
	public boolean isNoinstall() {
		return noinstall;
	}
	public void setAppId(int appId) {
		this.appId = appId;
	}
	public void setDownloadLength(int downloadLength) {
		this.downloadLength = downloadLength;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public void setFileLength(int fileLength) {
		this.fileLength = fileLength;
	}
	public void setNoinstall(boolean noinstall) {
		this.noinstall = noinstall;
	}
	public void setPackName(String packName) {
		this.packName = packName;
	}
	public void setState(int state) {
		this.state = state;
	}
	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}
}
