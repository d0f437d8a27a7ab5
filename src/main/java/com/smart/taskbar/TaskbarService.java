/*
 * Runs a background service that keeps a small overlay view floating at the screen edge and keeps
 * it in step with the device's state. onCreate loads preferences into public static fields,
 * decides the layout mode, adds the view to the window manager, registers three broadcast
 * receivers and tries to become a foreground service. The receivers turn app install or removal,
 * external storage events and the app's own action strings into refresh calls on the view. Some
 * broadcasts rewrite a preference and then call onDestroy followed by onCreate, so the whole view
 * is rebuilt from the saved settings. onDestroy undoes everything onCreate set up, in the same
 * order.
 */
package com.smart.taskbar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class TaskbarService extends Service {

	/**
	 * Set true at the start of onCreate and false at the start of onDestroy, so it reflects
	 * whether a service instance is live.
	 */
	public static boolean isRunning = false;
	/**
	 * Display density copied from the resources in onCreate; it converts the stored trigger area
	 * from density-independent units to pixels.
	 */
	public static float scale;
	public static boolean isLeftEnabled = true;
	public static boolean triggerSide = false;
	public static int iconStyle = 2;
	public static int topbarSide = 0;
	/**
	 * Holds pixels after onCreate, not the raw preference value; see the conversion there.
	 */
	public static int triggerArea = 250;

	public static int switchType = 1;
	public static int iconSize = 2;
	public static int fontSize = 0;
	public static boolean statusBar = false;
	public static boolean showAllApp = true;
	public static boolean widget = true;
	public static boolean taskswitch = true;
	public static boolean allApp = false;
	public static boolean statusIcon = true;
	public static boolean reopen = true;
	public static boolean kill = true;
	public static boolean onekill = false;

	public static boolean topBarSwitch = true;
	public static boolean reboot = true;

	public static int click_type = 0;
	public static int background_trans = 0;
	/**
	 * After onCreate this is an offset from the vertical middle of the display, not the stored
	 * value.
	 */
	public static int position = 210;
	public static int pos_topbar = 1;
	public static int pos_label = 2;
	public static int pos_applist = 3;

	public static boolean slideClose = true;

	public static int trigger_alpha = 255;

	public static boolean useHome = true;
	public static boolean hasHome = false;

	public static int theme = 1;
	public static boolean feedback = false;
	public static boolean isAmazon = false;

	private WindowManager mWindowManager;

	private boolean isMoto = false;

	private final String TAG = "TaskbarService";

	private TaskbarView sbtn;
	private Context context;

	/**
	 * Holds whichever foreground method reflection found: startForeground, or setForeground as the
	 * fallback.
	 */
	private Method foreground;

	/**
	 * Points at different preference files over time and is nulled once onCreate has read it; the
	 * receivers reassign it before writing.
	 */
	private SharedPreferences settings;

	private dbInstance db;

	private final BroadcastReceiver mApplicationsReceiver = new ApplicationsIntentReceiver();

	private final BroadcastReceiver mTaskbarReceiver = new TaskBarIntentReceiver();

	private final BroadcastReceiver mSDReceiver = new SDIntentReceiver();

	/**
	 * Final and shared by every restart through onCreate, so each rebuild overwrites all of the
	 * fields it depends on.
	 */
	private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();

	@Override
	public IBinder onBind(Intent intent) {
		// Nothing binds to the service; it is driven only by starts and broadcasts.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		context = getApplicationContext();
		isRunning = true;
		// Density is needed before any preference is read, because triggerArea is scaled by it
		// further down.
		scale = getResources().getDisplayMetrics().density;
		
		Log.d("taskbar", "density is: "+scale);

		// Load important options first
		Log.d("taskbar", "service running status 1: " + isRunning);
		// The private "taskbar" file holds the core switches. processAllApp reads "allApp" from
		// this same object, so the call must stay before settings is switched to the default
		// preferences.
		settings = getSharedPreferences("taskbar", Context.MODE_PRIVATE);

		isLeftEnabled = settings.getBoolean("left", true);
		triggerSide = settings.getBoolean("trigger", false);
		statusBar = settings.getBoolean("status", false);

		// check all app version
		allApp = processAllApp();

		// load display options
		settings = PreferenceManager.getDefaultSharedPreferences(this);
		reopen = settings.getBoolean("reopen", true);
		// List preferences store strings, so each numeric option is parsed; a stored value that is
		// not a number throws NumberFormatException and aborts onCreate.
		iconStyle = Integer.parseInt(settings.getString("trigger_icon", "4"));
		iconSize = Integer.parseInt(settings.getString("icon_size", "2"));
		fontSize = Integer.parseInt(settings.getString("text_size", "0"));
		trigger_alpha = Integer.parseInt(settings.getString("trigger_alpha", "255"));
		statusIcon = settings.getBoolean("statusIcon", true);
		showAllApp = settings.getBoolean("allAppSwitch", true);
		// The trigger area is converted to pixels and rounded to nearest. For example, 250 at
		// density 1.5 gives 250 * 1.5 + 0.5 = 375.5, which truncates to 375.
		triggerArea = (int) (Integer.parseInt(settings.getString("trigger_area", "250")) * scale + 0.5f);
		topbarSide = Integer.parseInt(settings.getString("topbar_side", "0"));

		widget = settings.getBoolean("widgetswitch", true);
		taskswitch = settings.getBoolean("taskswitch", true);
		topBarSwitch = settings.getBoolean("topBarSwitch", true);
		kill = settings.getBoolean("kill", true);
		onekill = settings.getBoolean("onekill", false);
		switchType = Integer.parseInt(settings.getString("taskswitch_type", "1"));
		click_type = Integer.parseInt(settings.getString("click_type", "1"));
		background_trans = Integer.parseInt(settings.getString("background_trans", "0"));
		position = settings.getInt("position", 206);
		pos_topbar = settings.getInt("pos_topbar", 1);
		slideClose = settings.getBoolean("slideToClose", true);
		pos_label = settings.getInt("pos_label", 2);
		pos_applist = settings.getInt("pos_applist", 3);
		reboot = settings.getBoolean("reboot", true);
		useHome = settings.getBoolean("useHome", true);
		theme = Integer.parseInt(settings.getString("theme", "1"));
		feedback = settings.getBoolean("feedback", true);

		// Must run before the block below, which depends on hasHome.
		findHomePlugIn();

		// A present and enabled home plug-in overrides both the status bar mode and the left side.
		// Otherwise the status bar mode alone turns the left side off, so at most one of these
		// modes stays active.
		if (hasHome && useHome) {
			statusBar = false;
			isLeftEnabled = false;
		} else if (statusBar)
			isLeftEnabled = false;

		settings = null;

		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		db = dbInstance.getInstance(context);

		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// The overlay neither takes focus nor grabs touches outside its bounds, so the app
		// underneath keeps working.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mParams.format = PixelFormat.TRANSLUCENT;
		mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		// triggerSide true pins the overlay to the left edge and false pins it to the right.
		if (triggerSide) {
			mParams.gravity = Gravity.LEFT;
		} else {
			mParams.gravity = Gravity.RIGHT;
		}

		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int height = display.getHeight();

		// Turns a position measured from the top into one measured from the centre. For example, a
		// stored 206 on a display 1280 pixels high gives 206 - 640 = -434.
		position = position - (height / 2);
		mParams.y = position;

		// Receivers are registered before the view exists; every receiver branch calls methods on
		// sbtn.
		registerIntentReceivers();
		registerTaskBarRecievers();
		registerSDReceivers();

		sbtn = new TaskbarView(context);
		// onDestroy removes this same view, so every restart adds exactly one copy.
		mWindowManager.addView(sbtn, mParams);

		Notification mNotifyForground;
		try {

			// startForeground is looked up by reflection so that a missing method lands in the
			// NoSuchMethodException fallback instead of failing at load time.
			foreground = this.getClass().getMethod("startForeground", new Class[] { Integer.TYPE, Notification.class });
			int NOTIFY_FORGROUND = 256;

			// In status bar mode the foreground notification also opens the bar: tapping it
			// broadcasts "com.smart.taskbar.show", which TaskBarIntentReceiver turns into
			// SBTN_SHOW.
			if (statusBar) { // show expand status icon at top

				if (!statusIcon && Integer.parseInt(Build.VERSION.SDK) <= 8) {
					mNotifyForground = new Notification(-1, "Click to expand taskbar", System.currentTimeMillis() * 1000);
				} else {
					mNotifyForground = new Notification(R.drawable.icon_status, "Click to expand taskbar", System.currentTimeMillis());
				}

				mNotifyForground.flags = Notification.FLAG_ONGOING_EVENT;
				Intent mi = new Intent("com.smart.taskbar.show");
				PendingIntent mpi = PendingIntent.getBroadcast(this, 0, mi, PendingIntent.FLAG_UPDATE_CURRENT);
				mNotifyForground.setLatestEventInfo(this, "Taskbar", "Click to expand taskbar", mpi);

			}

			else {// show the setting notification

				// From API 18 the notification gets a minimum-priority entry that opens this app's
				// system settings page; older versions get a bare ongoing notification.
				if (Build.VERSION.SDK_INT >= 18) {
					Intent settings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					settings.setData(Uri.parse("package:com.smart.taskbar"));
					PendingIntent pIntent = PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_UPDATE_CURRENT);
					mNotifyForground = new NotificationCompat.Builder(context).setContentTitle("Smart Taskbar is running")
							.setContentText("Click to enter setting").setSmallIcon(R.drawable.icon_status).setPriority(Notification.PRIORITY_MIN)
							.setOngoing(true).setContentIntent(pIntent).build();
				} else {
					mNotifyForground = new Notification();
					mNotifyForground.flags = Notification.FLAG_ONGOING_EVENT;
				}

			}

			// Notification id 256 is the same id the fallback path below passes to notify.
			foreground.invoke(this, NOTIFY_FORGROUND, mNotifyForground);
			Log.d("taskbar", "using startForeground");

		} catch (NoSuchMethodException nsme) {
			Log.d("taskbar", "using setForeground");
			useSetForegroundClassic();

			// Show status icon notification if users chose to
			if (statusBar) {
				if (statusIcon) {
					mNotifyForground = new Notification(R.drawable.icon_status, "Click to expand taskbar", System.currentTimeMillis());
				} else {
					mNotifyForground = new Notification(-1, "Click to expand taskbar", System.currentTimeMillis() * 1000);
				}

				mNotifyForground.flags = Notification.FLAG_ONGOING_EVENT;
				Intent mi = new Intent("com.smart.taskbar.show");
				PendingIntent mpi = PendingIntent.getBroadcast(this, 0, mi, PendingIntent.FLAG_UPDATE_CURRENT);
				mNotifyForground.setLatestEventInfo(this, "Taskbar", "Click to expand taskbar", mpi);
				NotificationManager notifyM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				int NOTIFY_FORGROUND = 256;
				notifyM.notify(NOTIFY_FORGROUND, mNotifyForground);
			}

			nsme.printStackTrace();

		} catch (RuntimeException e) {
			Log.d("taskbar", "using setForeground");
			useSetForegroundClassic();
			e.printStackTrace();

		} catch (IllegalAccessException e) {
			Log.d("taskbar", "using setForeground");
			useSetForegroundClassic();
			e.printStackTrace();

		} catch (InvocationTargetException e) {
			Log.d("taskbar", "using setForeground");
			useSetForegroundClassic();
			e.printStackTrace();

		}
	}

	/**
	 * Second-level fallback that calls setForeground(true) by reflection. Each failure is only
	 * logged, so the service keeps running without foreground status.
	 */
	private void useSetForegroundClassic() {
		try {
			Log.d("taskbar", "using setForeground Classic in compatible mode");
			foreground = this.getClass().getMethod("setForeground", new Class[] { Boolean.TYPE });
			foreground.invoke(this, true);
		} catch (NoSuchMethodException ee) {
			Log.d("taskbar", "using setForeground Classic in compatible mode failed");
			ee.printStackTrace();
		} catch (IllegalArgumentException eee) {
			Log.d("taskbar", "using startForeground Classic in compatible mode failed");
			eee.printStackTrace();
		} catch (IllegalAccessException e) {
			Log.d("taskbar", "using startForeground Classic in compatible mode failed");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Log.d("taskbar", "using startForeground Classic in compatible mode failed");
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		// Cleared first so isRunning is already false while teardown runs.
		isRunning = false;
		// The view must be removed before the reference is dropped, otherwise the window manager
		// would keep showing it with no way left to remove it.
		mWindowManager.removeView(sbtn);
		sbtn = null;
		mWindowManager = null;
		// Each unregister matches one register call in onCreate. Calling onDestroy twice without
		// an onCreate in between would throw IllegalArgumentException here.
		unregisterReceiver(mApplicationsReceiver);
		unregisterReceiver(mTaskbarReceiver);
		unregisterReceiver(mSDReceiver);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Clears the notification posted by the notify fallback as well as any other notification
		// from this app.
		mNotificationManager.cancelAll();
		Log.d(TAG, "onDestroy");

	}

	private void registerIntentReceivers() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		// Package broadcasts carry a "package:" URI, so without this data scheme the filter would
		// match none of them.
		filter.addDataScheme("package");
		registerReceiver(mApplicationsReceiver, filter);
	}

	private void registerSDReceivers() {
		IntentFilter filter = new IntentFilter();

		filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
		filter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
		filter.addAction("Taskbar.QuickList.Added");

		registerReceiver(mSDReceiver, filter);
	}

	private void registerTaskBarRecievers() {

		// Only app-specific action strings, plus configuration changes, which the view handles by
		// updating its quick view.
		IntentFilter filter = new IntentFilter("Taskbar.QuickList.Added");
		filter.addAction("com.smart.taskbar.Label.Added");
		filter.addAction("com.smart.taskbar.Mask.Added");
		filter.addAction("com.smart.taskbar.btsetting.open");
		filter.addAction("com.smart.taskbar.widget.Added");
		filter.addAction("com.smart.taskbar.show");
		filter.addAction("com.smart.taskbar.hide");
		filter.addAction("com.smart.taskbar.taskKilled");
		filter.addAction("com.smart.taskbar.restored");
		filter.addAction("com.smart.taskbar.custom.added");
		filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);

		filter.addAction("com.smart.taskbar.home.enable");
		filter.addAction("com.smart.taskbar.home.disable");

		registerReceiver(mTaskbarReceiver, filter);
	}

	private class TaskBarIntentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Dispatches on the action string. Each branch calls one refresh or visibility method
			// on the current view, and some branches send a reply broadcast.
			if (intent.getAction().equals("Taskbar.QuickList.Added")) {
				Log.d("taskbar", "QuickList Added");
				sbtn.refreshQuickList();

			} else if (intent.getAction().equals("com.smart.taskbar.Label.Added")) {
				sbtn.refreshLabel();
				// Sent after the refresh so whatever sent the request sees the updated labels.
				sendBroadcast(new Intent("com.smart.taskbar.labelReady"));

			} else if (intent.getAction().equals("com.smart.taskbar.Mask.Added")) {
				sbtn.refreshAppMask();

			} else if (intent.getAction().equals("com.smart.taskbar.btsetting.open")) {
				sbtn.updateUI(TaskbarView.SBTN_HIDE);
			} else if (intent.getAction().equals("com.smart.taskbar.show")) {
				sbtn.updateUI(TaskbarView.SBTN_SHOW);
			} else if (intent.getAction().equals("com.smart.taskbar.hide")) {
				sbtn.updateUI(TaskbarView.SBTN_HIDE);
			} else if (intent.getAction().equals("com.smart.taskbar.widget.Added")) {
				sbtn.refreshWidget();
				// Sent after refreshWidget has returned.
				sendBroadcast(new Intent("com.smart.taskbar.dialogclosed"));
			} else if (intent.getAction().equals("com.smart.taskbar.taskKilled")) {
				sbtn.refreshActive();
			} else if (intent.getAction().equals("com.smart.taskbar.restored")) {
				sbtn.allRefresh();
			} else if (intent.getAction().equals("com.smart.taskbar.custom.added")) {
				sbtn.refreshItem();
			} else if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
				Log.d("taskbar", "config change");
				sbtn.updateQuickView();
			} else if (intent.getAction().equals("com.smart.taskbar.home.disable")) {// set
																						// preferences
																						// to
																						// false

				Log.d("taskbar", "in disable");
				// The value is committed synchronously before the restart because onCreate reads
				// "useHome" back from the default preferences; setting only the static field would
				// be overwritten there.
				settings = PreferenceManager.getDefaultSharedPreferences(TaskbarService.this);
				SharedPreferences.Editor edit = settings.edit();
				edit.putBoolean("useHome", false);
				edit.commit();

				useHome = false;
				// Restarts by hand, which rebuilds the view, the receivers and the notification in
				// the new mode. sbtn now refers to a newly created view.
				onDestroy();
				onCreate();
				Log.d("taskbar", "Home disabled");

			} else if (intent.getAction().equals("com.smart.taskbar.home.enable")) {// set
																					// preferences
																					// to
																					// true

				Log.d("taskbar", "in enable");
				settings = PreferenceManager.getDefaultSharedPreferences(TaskbarService.this);
				SharedPreferences.Editor edit = settings.edit();
				edit.putBoolean("useHome", true);
				edit.commit();
				// Same commit-then-restart order as the disable branch, with the flag set to true.
				useHome = true;
				onDestroy();
				onCreate();

				Log.d("taskbar", "Home enable");

			}
		}
	}

	private class SDIntentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE)) {

				// Storage becoming available or unavailable changes which apps can be listed, so
				// both cases refresh the items.
				sbtn.refreshItem();
				Log.d("taskbar", "SD ready");
			} else if (intent.getAction().equals(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE)) {

				sbtn.refreshItem();
				Log.d("taskbar", "SD ready");
			} else if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
				sbtn.refreshItem();
				Log.d("taskbar", "SD ready");
			}
		}
	}

	private class ApplicationsIntentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A package update arrives as a removal and an addition that both carry
			// EXTRA_REPLACING; skipping those keeps db from dropping and re-adding an app that
			// only changed version.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				Log.d("taskbar", "Action Added: " + intent.getAction());
				Log.d("taskbar", "Data: " + intent.getData());
				// here we know when a new app is ADDED
				if (!intent.hasExtra(Intent.EXTRA_REPLACING)) {

					// The package name is the text after the colon in the data URI, e.g.
					// "package:com.example.app" gives "com.example.app".
					String pkgName = intent.getData().toString().split(":")[1];

					db.addPKG(pkgName);

					// Installing this package sets allApp and restarts, so processAllApp runs
					// again during onCreate.
					if (pkgName.equals("com.smart.taskbar.key")) {
						allApp = true;
						sbtn.onAllApp();
						onDestroy();
						onCreate();
						Log.d("taskbar", "key installed. Unlocking");
					} else if (pkgName.equals("com.smart.taskbar.home")) {
						Log.d("taskbar", "detect home");
						// Installing the home plug-in turns useHome on and restarts, so
						// findHomePlugIn in onCreate sets hasHome and the home mode takes effect.
						settings = PreferenceManager.getDefaultSharedPreferences(TaskbarService.this);
						SharedPreferences.Editor edit = settings.edit();
						edit.putBoolean("useHome", true);
						edit.commit();

						useHome = true;
						onDestroy();
						onCreate();

					}

					// Runs after any restart above, so it refreshes the newly created view.
					sbtn.refreshItem();
				} else {
					Log.d("taskbar", "upgrading, ingoring");
					// During an update db is left alone, but an updated home plug-in still
					// switches the home mode on and restarts.
					String pkgName = intent.getData().toString().split(":")[1];
					if (pkgName.equals("com.smart.taskbar.home")) {
						Log.d("taskbar", "detect home");
						settings = PreferenceManager.getDefaultSharedPreferences(TaskbarService.this);
						SharedPreferences.Editor edit = settings.edit();
						edit.putBoolean("useHome", true);
						edit.commit();
						useHome = true;
						onDestroy();
						onCreate();

					}
				}
			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED)) {
				Log.d("taskbar", "Action Changed: " + intent.getAction());
				Log.d("taskbar", "Data: " + intent.getData());

			} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				Log.d("taskbar", "Action Removed: " + intent.getAction());
				Log.d("taskbar", "Data: " + intent.getData());
				if (!intent.hasExtra(Intent.EXTRA_REPLACING)) {
					String pkgName = intent.getData().toString().split(":")[1];
					// Only a real uninstall removes the package from db; the view is then
					// refreshed to drop it.
					db.removePKG(pkgName);

					sbtn.refreshItem();
				} else {
					Log.d("taskbar", "upgrading, ingoring");

				}
			}

		}
	}

	/**
	 * Returns true when the "com.smart.taskbar.key" package is installed. Otherwise it returns
	 * true only if CheckLicense.checkKey gives 0 for the stored "allApp" string. isMoto is never
	 * set to true in this class, so the check always runs.
	 */
	private boolean processAllApp() {
		boolean result = true;
		if (!isMoto) {
			PackageManager pm = getPackageManager();
			try {
				pm.getApplicationInfo("com.smart.taskbar.key", PackageManager.GET_META_DATA);

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				CheckLicense check = new CheckLicense(context);
				// settings here is still the private "taskbar" file, because onCreate calls this
				// method before reassigning it.
				if (check.checkKey(settings.getString("allApp", "000000000000000")) != 0)
					result = false;
			}
		}

		return result;
	}

	/**
	 * Sets hasHome from whether the "com.smart.taskbar.home" package is installed; a
	 * NameNotFoundException means it is absent. The result is recomputed on every onCreate, so
	 * installs and uninstalls take effect after a restart.
	 */
	private void findHomePlugIn() {
		PackageManager pm = getPackageManager();
		try {
			pm.getApplicationInfo("com.smart.taskbar.home", PackageManager.GET_META_DATA);
			hasHome = true;
		} catch (PackageManager.NameNotFoundException e) {
			hasHome = false;
		}

	}

}
