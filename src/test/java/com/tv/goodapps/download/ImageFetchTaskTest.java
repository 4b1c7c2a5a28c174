/*
 * Checks that the icon fetch task does not fetch an icon already cached as a file, holds back
 * while a ".temp" file shows another fetch under way, and fetches otherwise, and that a failed
 * fetch leaves no ".temp" behind.
 */
package com.tv.goodapps.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tv.goodapps.AppTestCase;
import com.tv.goodapps.cache.ImageCache;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class ImageFetchTaskTest extends AppTestCase {

	@Test
	public void anIconIsFetchedOnceIntoTheCacheUnlessAnotherFetchIsUnderWay() throws Exception {
		launch();
		String url = "http://files.example/icons/app3.png";
		File icon = cacheFile("app3");
		// Launch fetches the icon of the third tile, whose file is "app3", by itself, and the test
		// waits for that first fetch.
		waitFor(icon::isFile);

		// cached: the file on disk is used, not fetched again
		byte[] other = Files.readAllBytes(new File("src/main/assets/new.png").toPath());
		Files.write(icon.toPath(), other);
		// remove clears only the memory copy, so get has to decode the file on disk.
		ImageCache.remove("app3");
		new ImageFetchTask(DownloadManager.getInstance(), url, tile(2)).run();
		assertArrayEquals(other, Files.readAllBytes(icon.toPath()));
		assertEquals(48, ImageCache.get("app3").getWidth());

		// another fetch under way: this one leaves the file to it
		icon.delete();
		ImageCache.remove("app3");
		File temp = cacheFile("app3.temp");
		// An empty ".temp" file is enough to make the task hold back.
		temp.createNewFile();
		new ImageFetchTask(DownloadManager.getInstance(), url, tile(2)).run();
		assertFalse(icon.exists());

		temp.delete();
		new ImageFetchTask(DownloadManager.getInstance(), url, tile(2)).run();
		assertTrue(icon.isFile());
		assertEquals(64, ImageCache.get("app3").getWidth());
	}

	@Test
	public void aFetchThatFailsLeavesNoTempFileSoTheIconIsFetchedLater() throws Exception {
		launch();
		File icon = cacheFile("app3");
		waitFor(icon::isFile);
		icon.delete();
		ImageCache.remove("app3");

		new ImageFetchTask(DownloadManager.getInstance(), "http://files.example/icons/gone/app3.png", tile(2)).run();
		assertFalse(cacheFile("app3.temp").exists());
		new ImageFetchTask(DownloadManager.getInstance(), "http://files.example/icons/app3.png", tile(2)).run();
		assertTrue(icon.isFile());
	}
}
