/*
 * Application subclass that acts as a process-wide hub for small pieces of shared state and
 * helpers. onCreate registers the object as the static instance and initializes the Kakao SDK with
 * an adapter that reads the current activity and the app context back through static accessors. It
 * also stores a market link built from a string resource and the package name. Other methods
 * persist data in internal files (account text, badge count), in a HEY folder on external storage
 * with a cache subfolder, and in three SharedPreferences files: default prefs, a package-named
 * file and a file named "Hey". getInstance returns null until onCreate has run, so callers depend
 * on that order.
 */
package co.kr.welbevik.hey;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Patterns;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.kakao.auth.ApprovalType;
import com.kakao.auth.AuthType;
import com.kakao.auth.IApplicationConfig;
import com.kakao.auth.ISessionConfig;
import com.kakao.auth.KakaoAdapter;
import com.kakao.auth.KakaoSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

public class HeyApplication extends MultiDexApplication {

	/**
	 * Values stored under KEY_USER_LOCK; loadLock falls back to "0" (APP_UNLOCK) when nothing is
	 * saved, and saveUnLock writes "0".
	 */
	public static final String APP_LOCK = "1";
	public static final String APP_UNLOCK = "0";

	public static final String KEY_USER_LOCK = "USER_LOCK";
	public static final String KEY_USER_LOCK_TYPE = "USER_LOCK_TYPE";
	public static final String KEY_USER_LOCK_PASSWORD = "USER_LOCK_PASSWORD";

	/**
	 * Keys for the tracker cache in getTracker; APP_TRACKER is built from the tracking id string,
	 * while the other two are built from the same XML configuration.
	 */
	public static enum TrackerName {
		APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER,
	}

	public int APP_REAL = 1;

	/**
	 * Assigned in onCreate and read by getInstance and by the Kakao adapter's
	 * getApplicationContext.
	 */
	private static HeyApplication appInstance = null;
	/**
	 * Stays 0 until setBackgroundIndex runs, after which it is 0 or 1.
	 */
	private int backgroundIndex = 0;

	/**
	 * Set in onCreate; loadLock and saveUnLock use it as the SharedPreferences file name, so they
	 * depend on onCreate having run.
	 */
	private String PACKAGE_NAME = "";

	private HeyUser myProfile = null;

	@Override
	public void onCreate() {

		// Runs first so classes in secondary dex files can be loaded during the rest of startup.
		MultiDex.install(this);
		super.onCreate();


		// Assigned before KakaoSDK.init because the adapter's getApplicationContext reaches the
		// context through getInstance.
		appInstance = this;
		KakaoSDK.init(new KakaoSDKHeyAdapter());

		if (!isDebuggable()) {
			APP_REAL = 1;
		}

		myProfile = new HeyUser();

		PACKAGE_NAME = getPackageName();

		// The resource text is a prefix and the package name is appended with no separator; the
		// result is rewritten to default prefs on every start and read back by linkMarket.
		String marketUrl = String.format("%s%s", getResources().getString(R.string.heyLinkUrl), getPackageName());
		setMarketUrl(marketUrl);
	}

	private boolean isDebuggable() {
		Context context = getApplicationContext();
		boolean debuggable = false;

		PackageManager packageManager = context.getPackageManager();
		try {
			ApplicationInfo appinfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
			// Tests the FLAG_DEBUGGABLE bit of the app's own package; if the lookup throws, the
			// method returns false.
			debuggable = (0 != (appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return debuggable;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onTerminate() {

		// 앱 종료시 헤이 폴더 캐시 파일 삭제.
		deleteHeyCacheFiles();

		super.onTerminate();
	}

	public static HeyApplication getInstance() {
		return appInstance;
	}

	public void setBackgroundIndex() {
		// Seeded with the current time; nextInt(2) yields 0 or 1.
		backgroundIndex = (new Random(System.currentTimeMillis()).nextInt(2));
	}

	/**
	 * 내부 저장 경로일 때
	 */
	public String getHeyAccountFilePath(Context context) {
		// One fixed file for the whole app, unlike the per-user folder from getHeyAccountFileDir.
		String filePath = context.getFilesDir().getAbsolutePath() + "/account.txt";
		return filePath;
	}

	/**
	 * 사용자별 내부 폴더 경로, 없다면 생성
	 */
	public String getHeyAccountFileDir(Context context, String userIDX) {
		// The path is returned even if mkdirs fails; an existing folder is left as is.
		String folderDirs = context.getFilesDir().getAbsolutePath() + File.separator + userIDX;

		try {
			File accountFile = new File(folderDirs);
			accountFile.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return folderDirs;
	}

	/**
	 * 내부 저장 경로일 때
	 */
	public String getHeyInternalDir(Context context) {
		// Ends with a separator so callers append a bare file name, as saveBadgeCount does with
		// "badge.txt".
		String filePath = context.getFilesDir().getAbsolutePath() + File.separator;
		return filePath;
	}

	/**
	 * 폴더가 없다면 생성
	 */
	public String getHeyDir() {
		// The trailing separator lets getHeyCacheDir append "cache" directly.
		String folderDirs = Environment.getExternalStorageDirectory().getAbsolutePath() + "/HEY" + File.separator;

		try {
			File file = new File(folderDirs);
			if (!file.exists())
				file.mkdirs();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return folderDirs;
	}

	/**
	 * 캐시 폴더가 없다면 생성
	 */
	public String getHeyCacheDir() {
		// Goes through getHeyDir, so the parent HEY folder is created too; unlike getHeyDir, this
		// method has no try/catch around mkdirs.
		String folderDirs = getHeyDir() + "cache" + File.separator;

		File file = new File(folderDirs);
		if (!file.exists())
			file.mkdirs();

		return folderDirs;
	}

	public void deleteHeyCacheFiles() {
		try {
			// Hey 폴더 캐시 파일 삭제.
			File heyFile = new File(getHeyCacheDir());
			// Only direct children are deleted; File.delete fails on a subfolder that still has
			// contents. Any exception here, including one from a null listing, is caught and
			// printed below.
			File[] cacheFileList = heyFile.listFiles();
			for (File file : cacheFileList) {
				if (file.exists()) {
					file.delete();
				}
			}

			// 갤러리 갱신
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(heyFile));
			// Asks the media scanner to rescan the folder so gallery entries for the removed files
			// are dropped.
			sendBroadcast(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setMyProfile(HeyUser user) {
		myProfile = user;
	}

	public HeyUser getMyProfile() {
		return myProfile;
	}

	public void setBadgeCount(int count) {
		try {
			// Launchers that listen for this action update the icon badge; the others ignore the
			// broadcast.
			Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
			// Built only to supply the package name; the class name sent is HeyLogoActivity inside
			// that package.
			ComponentName myService = new ComponentName(getApplicationContext(), this.getClass());
			String activityName = String.format("%s.HeyLogoActivity", getPackageName());

			intent.putExtra("badge_count_package_name", myService.getPackageName());

			// 런처를 위한 클래스 명 주어 주는 부분
			intent.putExtra("badge_count_class_name", activityName);

			// 알림에 출력 되는 숫자
			intent.putExtra("badge_count", count);


			sendBroadcast(intent);
			// Runs only if nothing above threw, so the stored count follows the last broadcast
			// that was sent.
			saveBadgeCount(count);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void saveBadgeCount(int count) {
		String badge = String.valueOf(count);

		String badgeFilePath = getHeyInternalDir(getApplicationContext()) + "badge.txt";
		File badgeFile = new File(badgeFilePath);

		// 에러 발생시 처리해 주기 위한 조건
		if (badgeFile.exists() == false) {
			try {
				// A failure here is only printed; the FileOutputStream below still creates the
				// file when it can.
				badgeFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		FileOutputStream fos;
		try {
			// Opening without append truncates the file, so it holds only the latest count as
			// decimal text.
			fos = new FileOutputStream(badgeFile);
			// 데이터를 파일에 쓴다.
			fos.write(badge.getBytes());
			fos.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getBadgeCount() {
		int badgeCount = 0;

		String readBadge = "";

		String badgeFilePath = getHeyInternalDir(getApplicationContext()) + "badge.txt";
		File badgeFile = new File(badgeFilePath);

		if (badgeFile.exists()) {
			try {
				// The buffer is sized to the whole file, and a single read is expected to fill it.
				byte[] buffer = new byte[(int) badgeFile.length()];

				FileInputStream fin = new FileInputStream(badgeFile);
				fin.read(buffer);
				fin.close();

				readBadge = new String(buffer, 0, buffer.length);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// The file holds the decimal text written by saveBadgeCount; for example, a count of
			// 12 is stored as the two bytes "12". An empty or unread file counts as 0.
			if (!readBadge.equals(""))
				badgeCount = Integer.valueOf(readBadge);
		}
		return badgeCount;
	}

	public void createShortCut() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

		// Keeps the request to once per set of app data; the flag is set right after the
		// broadcast, whether or not a launcher acted on it.
		boolean bExist = prefs.getBoolean("shortcut", false);

		if (bExist == false) {

			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
			shortcutIntent.setClassName(getApplicationContext(), HeyLogoActivity.class.getName());

			Intent intent1 = new Intent();
			intent1.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			intent1.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
			Parcelable iconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(),
					R.drawable.hey_noti);
			intent1.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
			// Asks the launcher not to add a second icon when an identical shortcut already
			// exists.
			intent1.putExtra("duplicate", false);
			intent1.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

			sendBroadcast(intent1);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("shortcut", true);
			editor.commit();
		}
	}

	public void cancelNotification(Context context, int notifyId) {

		NotificationManager notificationMng = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// notifyId must match the id the notification was posted with; an unknown id does nothing.
		notificationMng.cancel(notifyId);
	}

	/**
	 * 잠긴 화면을 체크한다.
	 */
	public String loadLock() {
		String lock = "";

		// The lock flag lives in a prefs file named after the package, separate from the default
		// prefs used by the other settings.
		SharedPreferences pref = getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
		lock = pref.getString(KEY_USER_LOCK, "0");

		return lock;
	}

	/**
	 * 잠금 해제 상태를 저장한다.
	 */
	public void saveUnLock() {
		SharedPreferences pref = getSharedPreferences(PACKAGE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_USER_LOCK, "0");
		editor.commit();
	}

	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Synchronized so that concurrent first calls for one key create a single tracker. Each
	 * tracker is created lazily, kept for the life of the process and set up for exception
	 * reporting, automatic activity tracking and advertising id collection.
	 */
	synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			String tId = getResources().getString(R.string.ga_trackingId);

			Tracker tracker;
			if (trackerId == TrackerName.APP_TRACKER) {
				tracker = analytics.newTracker(tId);
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				tracker = analytics.newTracker(R.xml.global_tracker);
			} else {
				tracker = analytics.newTracker(R.xml.global_tracker);
			}

			tracker.enableExceptionReporting(true);
			tracker.enableAutoActivityTracking(true);
			tracker.enableAdvertisingIdCollection(true);

			mTrackers.put(trackerId, tracker);

		}

		return mTrackers.get(trackerId);

	}

	public void linkMarket() {
		Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
		// Yields an empty string if setMarketUrl has never run; onCreate sets it on each start.
		marketLaunch.setData(Uri.parse(getMarketUrl()));
		// Needed because the activity is started from the application context rather than from an
		// activity.
		marketLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(marketLaunch);
	}

	/**
	 * 캐시데이타를 삭제한다.
	 */
	public void clearCache() {
		CachePackageDataObserver mClearCacheObserver = new CachePackageDataObserver();
		PackageManager packageManager = getPackageManager();

		// getMethod needs the exact parameter types of the hidden method: a primitive long, then
		// the observer interface.
		Class<?>[] classes = { long.class, IPackageDataObserver.class };
		// Requesting the largest possible amount of free space makes the system trim caches as far
		// as it can, not only this app's cache.
		Long maxSize = Long.MAX_VALUE;

		try {
			// 숨겨진 API라 리플렉션으로 호출
			Method method = packageManager.getClass().getMethod("freeStorageAndNotify", classes);
			try {
				// invoke unboxes the Long for the primitive long parameter; the observer's
				// callback is empty, so the outcome is not checked.
				method.invoke(packageManager, maxSize, mClearCacheObserver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binder stub that receives the completion callback from freeStorageAndNotify and ignores it.
	 */
	private class CachePackageDataObserver extends IPackageDataObserver.Stub {
		@Override
		public void onRemoveCompleted(String packageName, boolean succeeded) {

		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// 앱 마켓(다운로드) URL
	public void setMarketUrl(String url) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("APP_MARKET", url);
		editor.commit();
	}

	public String getMarketUrl() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String appMarket = pref.getString("APP_MARKET", "");
		return appMarket;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// 헤이 전용 디바이스 아이디
	public String readDeviceId() {
		// Uses MODE_MULTI_PROCESS so processes of the app re-read the file; returns an empty
		// string if no id was written.
		SharedPreferences pref = getApplicationContext().getSharedPreferences("Hey", MODE_MULTI_PROCESS);
		String uid = pref.getString("DEVICE_ID", "");

		return uid;
	}

	public void writeDeviceId(String uid) {
		SharedPreferences pref = getApplicationContext().getSharedPreferences("Hey", MODE_MULTI_PROCESS);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("DEVICE_ID", uid);
		editor.commit();
	}

	/**
	 * 계정 정보를 파일에서 읽어 온다.
	 */
	public String readAccount(Context context) {
		String account = "";

		String filePath = getHeyAccountFilePath(context);

		File accountFile = new File(filePath);

		try {

			// 인풋 스트림으로 읽어온다.
			// 데이터가 있는 경우에만 읽어온다.
			if (accountFile.exists() == false) {
				account = "";
			} else {
				// FileInputStream 함수를 호출해서 파일을 읽은다.
				byte[] buffer = new byte[4096];
				StringBuilder sb = new StringBuilder();
				FileInputStream inputStream = new FileInputStream(accountFile);

				while (true) {
					// Reads 4096-byte chunks until read reports end of stream (-1) and
					// concatenates them.
					int len = inputStream.read(buffer);
					if (len <= 0) {
						break;
					}
					sb.append(new String(buffer, 0, len));
				}
				inputStream.close();

				account = sb.toString();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return account;
	}

	/**
	 * 계정 정보를 파일에 저장한다.
	 */
	public void writeAccount(Context context, String uid) {
		// 파일로 저장
		String filePath = getHeyAccountFilePath(context);
		File accountFile = new File(filePath);

		try {
			if (accountFile.exists() == false) {
				accountFile.createNewFile();
			}

			// Opening without append truncates the file, so a new uid replaces the previous
			// account text.
			FileOutputStream outStream = new FileOutputStream(accountFile);
			outStream.write(uid.getBytes());
			outStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/*
	 * 저장된 버전과 현재 버전을 비교해서 업데이트가 필요한지 확인한다.
	 */
	public boolean checkAppVersion() {
		boolean isUpdate = false;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// Defaults to "0", so with nothing stored the check is false. For example, a stored "12"
		// with an installed versionCode of 10 returns true. A non-numeric value throws
		// NumberFormatException, which is caught, and the method returns false.
		String appVersion = pref.getString("APP_VERSION", "0");

		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo info;

			info = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);

			if (info.versionCode < Integer.valueOf(appVersion)) {
				isUpdate = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isUpdate;

	}

	public String getGMailAccount() {
		String gmail = "";

		try {
			Pattern emailPattern = Patterns.EMAIL_ADDRESS; // API level 8+

			// Returns the first Google account whose name matches the email pattern, or an empty
			// string if none matches or the lookup throws.
			Account[] accounts = AccountManager.get(getApplicationContext()).getAccountsByType("com.google");

			for (Account account : accounts) {
				if (emailPattern.matcher(account.name).matches()) {
					gmail = account.name;
					break;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return gmail;
	}

	public int getBackgroundIndex() {
		return backgroundIndex;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// 헤이 언어 처리
	public Locale getLocale() {
		// Reads the locale from the current resource configuration, so it follows configuration
		// changes.
		Locale locale = getResources().getConfiguration().locale;
		return locale;
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	// 카카오 SDK 처리
	private static Activity currentActivity = null;

	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	public static void setCurrentActivity(Activity currentActivity) {
		HeyApplication.currentActivity = currentActivity;
	}

	private static class KakaoSDKHeyAdapter extends KakaoAdapter {
		/**
		 * Session Config에 대해서는 default값이 존재한다. 필요한 상황에서만 override해서 사용하면 됨.
		 * 
		 * @return Session 설정값.
		 */
		@Override
		public ISessionConfig getSessionConfig() {
			return new ISessionConfig() {

				@Override
				public AuthType[] getAuthTypes() {
					// Lets the Kakao SDK offer every login method it supports.
					return new AuthType[] { AuthType.KAKAO_LOGIN_ALL };
				}

				@Override
				public boolean isUsingWebviewTimer() {
					return false;
				}

				@Override
				public ApprovalType getApprovalType() {
					return ApprovalType.INDIVIDUAL;
				}

				@Override
				public boolean isSaveFormData() {
					return true;
				}

			};
		}

		@Override
		public IApplicationConfig getApplicationConfig() {
			return new IApplicationConfig() {

				@Override
				public Activity getTopActivity() {
					return HeyApplication.getCurrentActivity();
				}

				@Override
				public Context getApplicationContext() {
					// Goes through the static instance, so it is valid only after onCreate has
					// assigned it.
					return HeyApplication.getInstance().getApplicationContext();
				}
			};
		}
	}
}
