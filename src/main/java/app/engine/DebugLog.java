/*
 * A static logging gate. init builds a single instance whose constructor stores the context and
 * sets enabled from the app's debuggable flag. log and logError write under one tag only while
 * enabled, so nothing is written before init runs.
 */
package app.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class DebugLog {
	public static Context context;
	public static boolean enabled;

	public static DebugLog instance;

	public DebugLog(Context context) {

		this.context = context;
		enabled = isDebuggable();
	}
	
	public static void log(String msg) {
		if (enabled) Log.d("applog", msg);
	}
	public static void logError(Throwable err) {
		if (enabled) Log.d("applog", err.toString());
	}

	public final boolean isDebuggable() {
		PackageManager pm = this.context.getPackageManager();
		ApplicationInfo appinfo;
		try {
			appinfo = pm.getApplicationInfo(this.context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// A failed package lookup counts as not debuggable.
			return false;
		}
		return (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

	public static void init(Context context) {
		if (instance == null) {
			instance = new DebugLog(context);
		}
	}

}
