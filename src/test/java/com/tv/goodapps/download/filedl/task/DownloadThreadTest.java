package com.tv.goodapps.download.filedl.task;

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

public class DownloadThreadTest extends AppTestCase {

	@Test
	public void aBlockThatCannotBeWrittenFailsAndShowsTheNoSpaceToast() throws Exception {
		launch();
		File unwritable = cacheFile(app(0)[2] + ".temp");
		assertTrue(unwritable.mkdirs());
		final boolean[] failed = new boolean[1];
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
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(failed[0]);
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
		assertEquals("空间不足，请清理后再试", text.getText().toString());
	}
}
