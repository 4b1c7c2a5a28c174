/*
 * Tests one block thread and the whole downloader at their failure points: a target that cannot be
 * written, and a server that refuses connections when the download starts.
 */
package com.tv.goodapps.download.filedl.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.tv.goodapps.AppTestCase;
import com.tv.goodapps.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

import server.StubServer;

public class DownloadThreadTest extends AppTestCase {

	@Test
	public void aBlockThatCannotBeWrittenFailsAndShowsTheNoSpaceToast() throws Exception {
		launch();
		File unwritable = cacheFile(app(0)[2] + ".temp");
		// A directory at the temp file's path makes the block's target unwritable.
		assertTrue(unwritable.mkdirs());
		final boolean[] failed = new boolean[1];
		// run is called directly, so the block runs on the test thread and its listener records
		// only the failure.
		new DownloadThread(null, new URL(tile(0).getUrl()), unwritable, 100000, 0, 1, new DownloadListener() {
			public void onTotalSize(int size) {
			}

			public void onProgress(int progress) {
			}

			public void onComplete(File file) {
			}

			public void onFailed() {
				failed[0] = true;
			}
		}).run();
		// The toast is shown through the main looper, so it exists only after idle.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(failed[0]);
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
		assertEquals("空间不足，请清理后再试", text.getText().toString());
	}

	@Test
	public void aBlockThatCannotConnectIsStartedAgain() throws Exception {
		launch();
		HashMap<String, String> params = new HashMap<>();
		params.put("downloadurl", tile(1).getUrl());
		params.put("appId", String.valueOf(tile(1).getId()));
		params.put("packName", app(1)[2]);
		// The downloader is built while the server is up, and it only starts downloading after
		// serverDown.
		FileDownloader loader = new FileDownloader(activity, activity.getCacheDir().getPath(), 3, params);
		serverDown();
		final File[] done = new File[1];
		// download returns only when it is done, so it runs on its own thread, a daemon that
		// cannot keep the test JVM alive if it never finishes.
		Thread download = new Thread(() -> loader.download(new DownloadListener() {
			public void onTotalSize(int size) {
			}

			public void onProgress(int progress) {
			}

			public void onComplete(File file) {
				done[0] = file;
			}

			public void onFailed() {
			}
		}));
		download.setDaemon(true);
		download.start();
		// Connection attempts fail for 1.5 seconds before the server comes back, and the file must
		// still end up complete, so failed blocks have to be started again.
		Thread.sleep(1500);

		serverUp();
		waitFor(() -> done[0] != null);
		assertArrayEquals(StubServer.apkBytes(app(1)), Files.readAllBytes(done[0].toPath()));
	}
}
