/*
 * Exercises the download log on its own, without launching the app. Each download is split into
 * three block rows, which can be found by URL, app id or package name, and whose lengths and
 * states can be updated and queried.
 */
package com.tv.goodapps.download.filedl.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tv.goodapps.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

public class DownloadLogManagerTest extends AppTestCase {

	@Test
	public void recordsOneRowPerBlockAndQueriesThem() {
		DownloadLogManager log = new DownloadLogManager(RuntimeEnvironment.getApplication());
		log.insertThreadRecords("http://f/a.apk", 1, "a", 3, false);
		log.insertWaitingRecords("http://f/b.apk", 2, "b", 3, true);

		// Lengths are updated by app id and progress by URL, and together they fill blocks 1 to 3
		// of app 1 with 10, 20 and 30.
		log.updateThreadLengths("appId", 1, Map.of(1, 10, 3, 30));
		log.updateThreadProgress(Map.of(2, 20), "http://f/a.apk", 99, 1, "a");
		assertEquals(Map.of(1, 10, 2, 20, 3, 30), log.getThreadLengths("downloadUrl", "http://f/a.apk"));
		assertEquals(Map.of(1, 0, 2, 0, 3, 0), log.getThreadLengths("packName", "b"));

		// State 0 holds the rows written by insertThreadRecords and state 1 those written by
		// insertWaitingRecords, three of each.
		List<DownloadApkEntity> running = log.queryWhere("state", 0);
		List<DownloadApkEntity> waiting = log.queryWhere("state", 1);
		assertEquals(3, running.size());
		assertEquals(3, waiting.size());
		assertTrue(waiting.get(0).isNoinstall());

		// Moving app 2 to state 0 puts all six rows there, and deleting package a then leaves only
		// the three rows of b.
		log.updateStateByAppId(2, 0);
		assertEquals(6, log.queryWhere("state", 0).size());
		log.deleteWhere("packName", "a");
		assertEquals(3, log.queryWhere("state", 0).size());
		assertEquals("b", ((DownloadApkEntity) log.queryWhere("state", 0).get(0)).getPackName());
	}
}
