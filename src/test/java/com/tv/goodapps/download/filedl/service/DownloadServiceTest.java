/*
 * Drives downloads through the UI and the control broadcasts, and checks them against the download
 * log, which holds one row per block. downloaded sums an app's block lengths, and inState requires
 * every block of the app to share one state. As the tests use them, the states are 0 downloading,
 * 1 waiting, 2 done and 3 paused. Two downloads run at once while further ones wait, and on start
 * the app resumes logged downloads from their stored lengths.
 */
package com.tv.goodapps.download.filedl.service;

import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_RIGHT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.tv.goodapps.AppTestCase;
import com.tv.goodapps.download.filedl.database.DownloadApkEntity;
import com.tv.goodapps.download.filedl.database.DownloadLogManager;
import com.tv.goodapps.download.filedl.receiver.DownloadControlReceiver;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import server.StubServer;

public class DownloadServiceTest extends AppTestCase {

	private int downloaded(int app) {
		int sum = 0;
		for (DownloadApkEntity block : logOf(app(app)[2])) {
			sum += block.getDownloadLength();
		}
		return sum;
	}

	private boolean inState(int app, int state) {
		for (DownloadApkEntity block : logOf(app(app)[2])) {
			if (block.getState() != state) {
				return false;
			}
		}
		// A package with no rows is in no state, which keeps waitFor from passing before the log
		// has been written.
		return !logOf(app(app)[2]).isEmpty();
	}

	/** Sends one of the download control broadcasts, as another app would; permitted: it holds the receiver's permission. */
	private void control(String action, int app, int state, boolean permitted) {
		// The action names and the permission are taken from the receiver as registered, so
		// whichever of its actions ends in the given word is sent.
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver() instanceof DownloadControlReceiver) {
				if (permitted) {
					shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(w.broadcastPermission);
				} else if (w.broadcastPermission != null) {
					shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(w.broadcastPermission);
				}
				for (Iterator<String> it = w.getIntentFilter().actionsIterator(); it.hasNext(); ) {
					String a = it.next();
					if (a.endsWith("." + action)) {
						// The receiver learns which download is meant from the tile's URL under
						// "key" and the package name under "pn", with the given number under
						// "state".
						activity.sendBroadcast(new Intent(a).putExtra("key", tile(app).getUrl())
								.putExtra("pn", app(app)[2]).putExtra("state", state));
					}
				}
			}
		}
	}

	private void control(String action, int app, int state) {
		control(action, app, state, true);
	}

	@Test
	public void controlBroadcastsPauseResumeAndCancel() throws Exception {
		launch();
		server.setChunkDelay(100);
		// OK on tile 0, RIGHT, then OK on tile 1 start two downloads.
		press(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		waitFor(() -> downloaded(0) > 0 && downloaded(1) > 0);

		control("pause", 0, 0);
		waitFor(() -> inState(0, 3));
		// an app without the permission cancels nothing
		control("cancel", 1, 0, false);
		// idle delivers the broadcast, so a cancel that got through would already show in the log
		// on the next line.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(inState(1, 0));
		control("cancel", 1, 0);
		waitFor(() -> logOf(app(1)[2]).isEmpty());
		// A cancel removes both the log rows and the partial ".temp" file.
		assertFalse(cacheFile(app(1)[2] + ".temp").exists());

		server.setChunkDelay(0);
		control("resume", 0, 0);
		assertEquals(Uri.fromFile(cacheFile(app(0)[2] + ".apk")), awaitInstaller().getData());
		waitFor(() -> inState(0, 2));
	}

	@Test
	public void twoDownloadsRunAtOnceAndTheRestWaitInTheLog() throws Exception {
		launch();
		server.setChunkDelay(100);
		// Three OKs start downloads of tiles 0, 1 and 2, and the third waits in state 1 with every
		// block length at zero.
		press(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		assertTrue(inState(2, 1));
		Map<Integer, Integer> threads = new DownloadLogManager(activity).getThreadLengths("packName", app(2)[2]);
		assertEquals(Map.of(1, 0, 2, 0, 3, 0), threads);
		waitFor(() -> downloaded(0) > 0 && downloaded(1) > 0);
		assertEquals(0, downloaded(2));

		// Cancelling a running download frees a place, so the waiting download moves to state 0
		// and starts receiving bytes.
		control("cancel", 0, 0);
		waitFor(() -> downloaded(2) > 0);
		assertTrue(inState(2, 0));

		control("pause", 1, 0);
		waitFor(() -> inState(1, 3));
		// The state extra sets the state that a resumed download returns to, here 1.
		control("resume", 1, 1);
		waitFor(() -> inState(1, 1));

		server.setChunkDelay(0);
		// The two installers are compared as a set because the downloads can finish in either
		// order.
		assertEquals(Set.of(Uri.fromFile(cacheFile(app(1)[2] + ".apk")), Uri.fromFile(cacheFile(app(2)[2] + ".apk"))),
				Set.of(awaitInstaller().getData(), awaitInstaller().getData()));
		assertArrayEquals(StubServer.apkBytes(app(1)), Files.readAllBytes(cacheFile(app(1)[2] + ".apk").toPath()));
	}

	@Test
	public void downloadsThatCannotBeFetchedGiveTheirPlacesToTheNext() throws Exception {
		launch();
		// With the servers down, the first two downloads cannot connect, and the half second lets
		// them fail and give up their places.
		serverDown();
		press(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		Thread.sleep(500);

		serverUp();
		// The third download then gets a place and reaches the installer.
		press(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_CENTER);
		assertEquals(Uri.fromFile(cacheFile(app(2)[2] + ".apk")), awaitInstaller().getData());
	}

	@Test
	public void restartContinuesLoggedDownloadsFromTheirStoredBlockLengths() throws Exception {
		String[] radio = app(3);
		// Each of the three blocks is size / 3 bytes. The log says block 1 is complete, block 2
		// has 20000 bytes and block 3 has none.
		int size = Integer.parseInt(radio[4]), block = size / 3;
		String url = StubServer.FILE_HOST + "/apk/" + radio[2] + ".apk";
		DownloadLogManager log = new DownloadLogManager(RuntimeEnvironment.getApplication());
		// The log is seeded before launch, so the app finds the download already there when it
		// starts.
		log.insertThreadRecords(url, 4, radio[2], 3, false);
		Map<Integer, Integer> lengths = new HashMap<>();
		lengths.put(1, block);
		lengths.put(2, 20000);
		lengths.put(3, 0);
		log.updateThreadLengths("appId", 4, lengths);
		// the bytes already on disk are zeros here, so that a block fetched again would show
		File temp = cacheFile(radio[2] + ".temp");
		Files.write(temp.toPath(), new byte[size]);

		launch();
		File apk = cacheFile(radio[2] + ".apk");
		assertEquals(Uri.fromFile(apk), awaitInstaller().getData());
		byte[] expected = StubServer.apkBytes(radio);
		// The first block and the first 20000 bytes of the second came from the zero-filled file,
		// so only those bytes stay zero, and everything after them must match the served APK.
		java.util.Arrays.fill(expected, 0, block + 20000, (byte) 0);
		assertArrayEquals(expected, Files.readAllBytes(apk.toPath()));
	}
}
