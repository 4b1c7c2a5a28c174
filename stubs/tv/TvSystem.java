/*
 * Stand-in for the TV's own system where the app hands it work: the package installer and the
 * uninstaller. It acts on Robolectric's package manager (the app's host here) and sends the package
 * broadcasts that the system would. The stand-in APKs from stubs/server start with their package
 * name and version, which it reads in place of a manifest.
 */
package tv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.robolectric.shadows.ShadowPackageManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TvSystem {

	/** Takes the activities that the app started, in order, doing the installer's and the uninstaller's work. */
	public static List<Intent> play(Activity activity) throws IOException {
		List<Intent> started = new ArrayList<>();
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			started.add(intent);
			if (Intent.ACTION_VIEW.equals(intent.getAction())
					&& "application/vnd.android.package-archive".equals(intent.getType())) {
				try (BufferedReader in = new BufferedReader(new FileReader(intent.getData().getPath()))) {
					String packageName = in.readLine().substring("package:".length());
					install(activity, packageName, in.readLine().substring("version:".length()));
				}
			} else if (Intent.ACTION_DELETE.equals(intent.getAction())) {
				uninstall(activity, intent.getData().getSchemeSpecificPart());
			}
		}
		return started;
	}

	/** Installs a package with a launcher activity and announces it. */
	public static void install(Context context, String packageName, String version) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.versionName = version;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		pm.installPackage(info);
		ComponentName main = new ComponentName(packageName, packageName + ".MainActivity");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
	}

	/** Removes a package and announces it. */
	public static void uninstall(Context context, String packageName) {
		shadowOf(context.getPackageManager()).deletePackage(packageName);
		context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + packageName)));
	}
}
