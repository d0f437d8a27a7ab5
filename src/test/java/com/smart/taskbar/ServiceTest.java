/*
 * Robolectric tests that drive TaskbarService through its start, its foreground notification and
 * the broadcasts it reacts to, and then check the bar it builds. Each test starts the service
 * through the base class and reads the result from static fields of TaskbarService and
 * TaskbarView, which are shared by every test in the run. Broadcasts and the notification's
 * PendingIntent are followed by idle() before any assertion, so that queued work has run first.
 * Tests that need a fresh first start call service.destroy() before starting again.
 */
package com.smart.taskbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;

public class ServiceTest extends AppTestBase {

	/**
	 * The "status" flag is set in this named file and not in the default preferences, where the
	 * later home test finds "useHome".
	 */
	private SharedPreferences taskbarPrefs() {
		return app.getSharedPreferences("taskbar", Context.MODE_PRIVATE);
	}

	@Test
	public void serviceAddsBarWindowLoadsTabsAndPostsNotification() throws Exception {
		TaskbarView bar = startService();
		WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
		// The shadow of the window manager lists every view added to it, so the bar must be among
		// them once the service is up.
		assertTrue(((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().contains(bar));
		// The tab list always opens with "All Apps" and closes with "Add New", so user labels can
		// only sit between the two.
		assertEquals("All Apps", TaskbarView.mLabels.get(0).Label);
		assertEquals("Add New", TaskbarView.mLabels.get(TaskbarView.mLabels.size() - 1).Label);
		// With no key installed the quick-contact row has four children;
		// keyPackageAddedUnlocksAndRestarts checks that add10 appears once the key is in.
		assertEquals(4, ((ViewGroup) bar.mButtonsView.findViewById(R.id.quickcontact)).getChildCount());
		Notification n = shadowOf(service.get()).getLastForegroundNotification();
		assertNotNull(n);
		// A fresh start leaves the bar closed, and allApp stays false until a key package arrives.
		assertFalse(bar.isShowing());
		assertFalse(TaskbarService.allApp);
	}

	@Test
	public void statusBarModeNotificationOpensBar() throws Exception {
		// commit() writes synchronously, so the flag is stored before startService() reads it.
		taskbarPrefs().edit().putBoolean("status", true).commit();
		TaskbarView bar = startService();
		assertTrue(TaskbarService.statusBar);
		assertFalse(TaskbarService.isLeftEnabled);
		Notification n = shadowOf(service.get()).getLastForegroundNotification();
		// The saved intent of the notification's PendingIntent shows which action a tap will
		// deliver, without sending it yet.
		Intent sent = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals("com.smart.taskbar.show", sent.getAction());
		// Sending the PendingIntent stands in for a tap, and idle() lets the show action reach the
		// bar.
		n.contentIntent.send();
		idle();
		assertTrue(bar.isShowing());
		// An installed home plug-in takes the place of status-bar mode from the service's first start.
		service.destroy();
		// The plug-in is installed while no service runs, so the next startService() finds it at
		// its first start.
		installPackage("com.smart.taskbar.home");
		startService();
		assertFalse(TaskbarService.statusBar);
		assertFalse(TaskbarService.isLeftEnabled);
	}

	@Test
	public void keyPackageAddedUnlocksAndRestarts() throws Exception {
		TaskbarView old = startService();
		installKey();
		// The package name is carried in the "package:" data URI, which is how the receiver learns
		// which package arrived.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.smart.taskbar.key")));
		// The first bar is passed in because the unlock restarts the service; after the wait,
		// bar() returns the replacement.
		waitForBar(old);
		assertTrue(TaskbarService.allApp);
		assertNotNull(bar().mButtonsView.findViewById(R.id.add10));
	}

	@Test
	public void packageAddedAndRemovedUpdateAppsAndBar() throws Exception {
		startService();
		// The app is installed before the broadcast so that the receiver can look it up when the
		// add arrives.
		installApp("com.example.delta", "Delta");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.delta")));
		idle();
		assertTrue(titles().contains("Delta"));
		// Nothing is uninstalled here: the removed broadcast by itself has to drop Delta from the
		// list.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.delta")));
		idle();
		assertFalse(titles().contains("Delta"));
	}

	@Test
	public void homePlugInSwitchesHomeMode() throws Exception {
		TaskbarView old = startService();
		installPackage("com.smart.taskbar.home");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.smart.taskbar.home")));
		waitForBar(old);
		assertTrue(TaskbarService.hasHome);
		assertTrue(TaskbarService.useHome);
		// In home mode a tap on a grid item is checked to send a launch broadcast rather than
		// start the app.
		grid(bar()).performItemClick(null, 0, 0);
		assertTrue(broadcast("com.smart.taskbar.launch"));
		app.sendBroadcast(new Intent("com.smart.taskbar.home.disable"));
		idle();
		assertFalse(TaskbarService.useHome);
		// The default here is true, so the assertion passes only if false was actually written to
		// the default preferences.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("useHome", true));
		app.sendBroadcast(new Intent("com.smart.taskbar.home.enable"));
		idle();
		assertTrue(TaskbarService.useHome);
	}

	@Test
	public void sdCardEventsRefreshBar() throws Exception {
		startService();
		// Beta is removed straight from the database, with no package broadcast, so it can only
		// leave the list through the reload that the external-apps event triggers.
		dbInstance.getInstance(app).removePKG("com.example.beta");
		app.sendBroadcast(new Intent(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE));
		idle();
		assertFalse(titles().contains("Beta"));
	}

	/**
	 * Titles are turned into Strings so that contains() compares text and not CharSequence
	 * objects; a null title would throw here.
	 */
	private java.util.List<String> titles() {
		java.util.List<String> t = new java.util.ArrayList<String>();
		for (ApplicationInfo a : TaskbarView.mApplications)
			t.add(a.title.toString());
		return t;
	}
}
