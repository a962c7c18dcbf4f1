/*
 * Application class that publishes itself through the static sApp once onCreate runs, then sets up
 * a VolleyUtils instance, a five-thread pool, the display metrics and the image loader. It also
 * holds the server URLs, helpers that create storage folders under external storage, a tablet
 * check, and a restart that relaunches the app's main activity and kills the current process. The
 * static getters return null before onCreate.
 */
package eldania;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;

import com.lantavel.utils.CreateStaticField;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.photoselector.util.ExImageLoader;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import eldania.utils.VolleyUtils;

public class LocalClassApp extends MultiDexApplication {
	 private VolleyUtils mVolleyUtils;
	 public static final boolean debug = false;
	 public static final boolean crash_debug = false;
	 /**
	  * Both are assigned in initPhotoBrowser during onCreate and stay null before that.
	  */
	 static DisplayMetrics mDisplayMetrics ;
	 public static ExecutorService cThreadPool;
	 public static String WEBDOMAIN = "www.classroom.example";
	 public static String DOMAIN = "www.classroom.example";
	 /**
	  * These URLs are built once when the class loads, so assigning WEBDOMAIN or DOMAIN later does
	  * not change them.
	  */
	 public static String UNLOGINSUCCESS = "https://" + WEBDOMAIN +":8091/#/classLogin?" ;
	 public static String LOGINSUCCESS = "https://" + WEBDOMAIN +":8091/#/classSortPage?" ;
	 public static String UPLOAD_URL_NEW = "http://203.0.113.10:8890/Example_Upload_Server/file/upload";
	 public static String PHONE_SERVICE_ROOT = "https://" + WEBDOMAIN + "/Example_PhoneService";
	 public static String WEBSERVICE_URL = "http://"+DOMAIN+"/Example_For_Education/webservice" ;

	public static LocalClassApp getContext() {
		return sApp;
	}

	/**
	 * Creates the folder when it is missing; the result of mkdirs is not checked.
	 */
	public static File getSaveFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(),
				"little_ant");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}
	public static File getSaveImagesFolder() {
		return CreateStaticField.getSaveImagesFolder();
	}

	public static File getSaveAudiosFolder() {
		File folder = new File(Environment.getExternalStorageDirectory(),
				"little_ant/audios/");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		return folder;
	}

	public static boolean isTablet(Context context) {
		// Counts the large and xlarge screen-size classes as tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	@SuppressLint("DefaultLocale")
	public static boolean isImageType(String str) {
		// str must be non-null. Matching ignores surrounding spaces and case, so " A.JPG " returns
		// true.
		str = str.trim().toLowerCase();
		return str.endsWith(".jpg") || str.endsWith(".png")
				|| str.endsWith(".gif") || str.endsWith(".webp");
	}

	public static LocalClassApp getInstance() {
		return sApp;
	}

	public static LocalClassApp getInstance(Context applicationContext) {
		// Casts the application context, so it must be a LocalClassApp.
		return (applicationContext == null || applicationContext.getApplicationContext() == null) ? sApp : (LocalClassApp) applicationContext.getApplicationContext();
	}

	public void reboot() {
		// Starts the main activity in a new task before killing this process, so a fresh process
		// is created to host it.
		runApp(getPackageName(), true);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	@TargetApi(Build.VERSION_CODES.DONUT)
	public void runApp(String packageName, boolean isRestart) {
		final PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			intent.setPackage(packageInfo.packageName);
			// Matches every ACTION_MAIN activity in the package, and next() takes the first match,
			// which requires at least one.
			List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, 0);
			Iterator<ResolveInfo> resolveInfoIterator = infos.iterator();
			ResolveInfo resolveinfo = resolveInfoIterator.next();
			if (resolveinfo != null) {
				String newPackageName = resolveinfo.activityInfo.packageName;
				String className = resolveinfo.activityInfo.name;
				intent = new Intent(Intent.ACTION_MAIN);
				if (isRestart) {
					// Starting an activity from an Application context needs the new-task flag.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				ComponentName cn = new ComponentName(newPackageName, className);
				intent.setComponent(cn);
				startActivity(intent);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public VolleyUtils getVolleyUtils() {
		return mVolleyUtils;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so the static getters already return this instance during the remaining
		// setup.
		sApp = this;
		mVolleyUtils = new VolleyUtils(this);
		initPhotoBrowser();
		ExImageLoader.getInstance().init(buildImageLoaderConfiguration());
	}
	private ImageLoaderConfiguration buildImageLoaderConfiguration() {
		return ImageLoaderConfiguration.createDefault(this);
	}
	@TargetApi(Build.VERSION_CODES.FROYO)
	private void initPhotoBrowser() {
		cThreadPool = Executors.newFixedThreadPool(5);
		mDisplayMetrics = getResources().getDisplayMetrics();
	}

	private static LocalClassApp sApp;
}
