/*
 * Scales design-canvas pixel values to the current screen. initScreenSize records the longer and
 * shorter screen sides; widths scale against the long side and heights against the short side.
 * Every scale method returns 0 until initScreenSize has run.
 */
package com.tv.goodapps.util;

import android.util.DisplayMetrics;

import com.tv.goodapps.MainActivity;
import com.tv.goodapps.config.DesignConfig;

public class DisplayUtil {
	private static int longSide;
	private static int shortSide;
	
	public static int scaleWidth(int w) {
		return scaleWidth(w, 0);
	}

	public static int scaleWidth(int w, float im) {
		// The (1 - im) factors cancel, so any im other than 1 gives about w * longSide /
		// designWidth, and im = 1 makes 0/0, which casts to 0. Example: w=100 on a 1280 long side
		// gives 66.67, truncated to 66.
		return (int) (w * (longSide - im * longSide) / (DesignConfig.designWidth - im
				* DesignConfig.designWidth));
	}

	public static void initScreenSize() {
		DisplayMetrics metric = new DisplayMetrics();
		MainActivity.getInstance().getWindowManager().getDefaultDisplay().getMetrics(metric);
		longSide = Math.max(metric.heightPixels, metric.widthPixels);
		shortSide = Math.min(metric.heightPixels, metric.widthPixels);
		// A reported 1280x672 display is therefore scaled as 1280x720.
		if (shortSide == 672) {
			shortSide = 720;
		}
	}

	public static int getLongSide() {
		return longSide;
	}

	public static int scaleHeight(int h) {
		return scaleHeight(h, 0);
	}

	public static int scaleHeight(int h, float disY) {
		
		// Same form as scaleWidth, using designHeight and the short side: on a 720 short side, a
		// height of 540 becomes 360.
		return (int) ( h * (shortSide - disY * shortSide) / (DesignConfig.designHeight - disY * DesignConfig.designHeight));
	}

	public static int scaleByShortSide(int px) {
		// Divides the shorter side by the design width; integer math multiplies first, so 100 on a
		// 1280x720 screen gives 72000/1920 = 37.
		return px * Math.min(longSide, shortSide) / DesignConfig.designWidth;
	}
}
