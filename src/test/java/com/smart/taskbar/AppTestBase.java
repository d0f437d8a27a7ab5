/*
 * Gives each test a known starting point, plus helpers for the app's asynchronous bar. The @Before
 * step clears the database singleton and the static state of TaskbarView and TaskbarService, which
 * would otherwise carry over between tests in one JVM, and then seeds three launcher apps. Tests
 * start the service through startService, which waits until the bar exists, its grid has an
 * adapter and no update is running. restartService does the same after the app's own stop and
 * start. bar() and grid() reach the private bar and its all_apps grid for assertions.
 */
package com.smart.taskbar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPackageManager;

/** Shared setup: fresh process-wide statics, a few launcher apps, and helpers to wait for the app's worker threads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { HostShadows.RealShowDialog.class, HostShadows.RealActivityGroup.class, HostShadows.RealTabActivity.class, HostShadows.RealTabHost.class,
		HostShadows.RealTabSpec.class })
public abstract class AppTestBase {
	protected Application app;
	protected ServiceController<TaskbarService> service;

	@Before
	public void resetProcess() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Nulling the static dbOperation field drops the database instance that a previous test
		// left behind.
		Field f = dbInstance.class.getDeclaredField("dbOperation");
		f.setAccessible(true);
		f.set(null, null);
		// Each static is set to the value every test starts from, whatever the last test left.
		TaskbarView.mApplications = null;
		TaskbarView.mLabels = null;
		TaskbarView.mWidgets = null;
		TaskbarView.mAppInLabel = null;
		TaskbarView.isUpdating = false;
		TaskbarView.isLoading = false;
		TaskbarService.isRunning = false;
		TaskbarService.allApp = false;
		TaskbarService.hasHome = false;
		TaskbarService.useHome = true;
		TaskbarService.isAmazon = false;
		shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		// Tests rely on these three apps, with Alpha at grid position 0 and Beta in the label
		// tests.
		installApp("com.example.alpha", "Alpha");
		installApp("com.example.beta", "Beta");
		installApp("com.example.gamma", "Gamma");
	}

	/** Installs a package with one launcher activity, as the host's package manager would hold it. */
	protected void installApp(String pkg, String label) {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		// The label is set on both the application and the activity, so either lookup gives the
		// same title.
		info.applicationInfo.nonLocalizedLabel = label;
		pm.installPackage(info);
		ComponentName cn = new ComponentName(pkg, pkg + ".Main");
		android.content.pm.ActivityInfo ai = pm.addActivityIfNotPresent(cn);
		ai.nonLocalizedLabel = label;
		ai.applicationInfo = info.applicationInfo;
		// A MAIN plus LAUNCHER filter makes the activity show up in launcher queries.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			pm.addIntentFilterForActivity(cn, filter);
		} catch (Exception e) {
			// The checked exception is rethrown unchecked, so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/** The Pro key package, installed only by a test's own call. */
	protected void installKey() {
		installPackage("com.smart.taskbar.key");
	}

	protected void installPackage(String pkg) {
		// Only makes the package known: it has no activities and no launcher entry.
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Runs the main looper until the condition holds, letting worker threads post their results. */
	protected void idleUntil(Callable<Boolean> done) throws Exception {
		// 500 rounds with a 10 ms sleep give the worker threads about 5 seconds before the test
		// fails.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("condition not reached");
	}

	/** The next activity started anywhere in the app that is of this class, or null; skips others. */
	protected Intent started(Class<?> cls) {
		Intent i;
		// Intents taken before the match are consumed and are gone for later calls.
		while ((i = shadowOf(app).getNextStartedActivity()) != null)
			if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()))
				return i;
		return null;
	}

	/** Makes pkg's launcher activity the one running task, with a process of that name. */
	protected android.app.ActivityManager.RunningAppProcessInfo runningTask(String pkg) {
		android.app.ActivityManager am = (android.app.ActivityManager) app.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(pkg, pkg + ".Main");
		// setTasks and setProcesses replace the lists, so any earlier running state is lost.
		shadowOf(am).setTasks(java.util.Arrays.asList(task));
		android.app.ActivityManager.RunningAppProcessInfo proc = new android.app.ActivityManager.RunningAppProcessInfo();
		proc.processName = pkg;
		shadowOf(am).setProcesses(java.util.Arrays.asList(proc));
		return proc;
	}

	/** The flags (label mask) of pkg's apps row. */
	protected int flags(String pkg) {
		android.database.Cursor c = dbInstance.getInstance(app).getSqlLiteDatabase()
				.rawQuery("select flags from apps where name = ?", new String[] { pkg });
		// Fails the test unless exactly one row has this name.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		int f = c.getInt(0);
		c.close();
		return f;
	}

	/** Whether the app has sent a broadcast with this action. */
	protected boolean broadcast(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (action.equals(i.getAction()))
				return true;
		return false;
	}

	protected void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Creates the service as Android would after startService, and waits for its app list and labels. */
	protected TaskbarView startService() throws Exception {
		// create runs onCreate only; no start command is delivered.
		service = Robolectric.buildService(TaskbarService.class).create();
		return waitForBar(null);
	}

	/** Does the restart the app asked for as Android does it: the running service is destroyed (statics kept) and a new one created. */
	protected TaskbarView restartService() throws Exception {
		// The app must have stopped and then started the service; the start intent it sent is
		// reused for the new instance.
		assertNotNull(shadowOf(app).getNextStoppedService());
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(TaskbarService.class.getName(), start.getComponent().getClassName());
		service.destroy();
		service = Robolectric.buildService(TaskbarService.class, start).create();
		return waitForBar(null);
	}

	/** Waits for the service to have built a new bar (other than old) whose grid is bound. */
	protected TaskbarView waitForBar(final TaskbarView old) throws Exception {
		// Waiting for isUpdating to be false keeps a background reload from racing the test's
		// assertions.
		idleUntil(() -> bar() != old && grid(bar()).getAdapter() != null && !TaskbarView.isUpdating);
		return bar();
	}

	protected android.widget.GridView grid(TaskbarView bar) {
		return (android.widget.GridView) bar.mButtonsView.findViewById(R.id.all_apps);
	}

	protected TaskbarView bar() throws Exception {
		// sbtn is private, so it is read by reflection.
		Field f = TaskbarService.class.getDeclaredField("sbtn");
		f.setAccessible(true);
		return (TaskbarView) f.get(service.get());
	}
}
