/*
 * Drives the bar through TaskbarService much as a user would. Each test seeds preferences or
 * database rows and starts the service. It then taps, long-presses, swipes, or sends keys and
 * broadcasts, and checks whether the bar shows, which intents start, which toasts appear and which
 * rows remain. open forces the bar visible so a test need not depend on the handle, and swipe
 * sends a bare down/up pair 50 ms apart. tabs returns the tab strip, whose children carry tags: -1
 * for tasks, -2 for widgets, 0 for the add tab, and positive label masks.
 */
package com.smart.taskbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class BarTest extends AppTestBase {

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private TaskbarView open(TaskbarView bar) {
		bar.updateUI(TaskbarView.SBTN_SHOW);
		idle();
		assertTrue(bar.isShowing());
		return bar;
	}

	private void swipe(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// No MOVE events are sent, so the view has to judge the gesture from the two x positions
		// alone.
		v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		v.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 10, 0));
		idle();
	}

	private ViewGroup tabs(TaskbarView bar) {
		return (ViewGroup) bar.mButtonsView.findViewById(R.id.quickcontact);
	}

	@Test
	public void handleTapOpensAndCloseButtonClosesToHandle() throws Exception {
		TaskbarView bar = startService();
		bar.mHandleView.performClick();
		idle();
		assertTrue(bar.isShowing());
		// An open bar has its buttons view attached; closing detaches it and leaves the handle
		// visible.
		assertNotNull(bar.mButtonsView.getParent());
		bar.findViewById(R.id.Button01).performClick();
		assertFalse(bar.isShowing());
		assertNull(bar.mButtonsView.getParent());
		assertEquals(View.VISIBLE, bar.mHandleView.getVisibility());
	}

	@Test
	public void longPressOpensWhenClickTypeIsZero() throws Exception {
		// click_type is stored as a string; "0" makes a plain tap do nothing and a long press open
		// the bar.
		prefs().edit().putString("click_type", "0").commit();
		TaskbarView bar = startService();
		bar.mHandleView.performClick();
		idle();
		assertFalse(bar.isShowing());
		bar.mHandleView.performLongClick();
		idle();
		assertTrue(bar.isShowing());
	}

	@Test
	public void withoutHandleSwipeOpensAndCalibrationStarts() throws Exception {
		// With "left" false in the private "taskbar" preferences, the service starts Calibrate and
		// the bar view itself takes swipes.
		app.getSharedPreferences("taskbar", Context.MODE_PRIVATE).edit().putBoolean("left", false).commit();
		TaskbarView bar = startService();
		assertNotNull(started(Calibrate.class));
		// A 10 px leftward swipe (200 to 190) is ignored; a 200 px one (200 to 0) opens the bar.
		swipe(bar, 200, 190);
		assertFalse(bar.isShowing());
		swipe(bar, 200, 0);
		assertTrue(bar.isShowing());
	}

	@Test
	public void broadcastsKeysAndGridSwipeClose() throws Exception {
		TaskbarView bar = startService();
		// The show and hide broadcasts open and close the bar directly.
		app.sendBroadcast(new Intent("com.smart.taskbar.show"));
		idle();
		assertTrue(bar.isShowing());
		app.sendBroadcast(new Intent("com.smart.taskbar.hide"));
		idle();
		assertFalse(bar.isShowing());

		open(bar);
		// Back on the grid closes the bar.
		grid(bar).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(bar.isShowing());

		open(bar);
		// A 390 px rightward swipe on the grid closes the bar, unless slideToClose is off.
		swipe(grid(bar), 10, 400);
		assertFalse(bar.isShowing());

		prefs().edit().putBoolean("slideToClose", false).commit();
		// The service is recreated so that the new slideToClose value is read.
		service.destroy();
		bar = open(startService());
		swipe(grid(bar), 10, 400);
		assertTrue(bar.isShowing());
	}

	@Test
	public void gridTapLaunchesApp() throws Exception {
		TaskbarView bar = open(startService());
		// Position 0 is Alpha, the first of the three seeded apps.
		grid(bar).performItemClick(null, 0, 0);
		Intent launched = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.alpha", "com.example.alpha.Main"), launched.getComponent());
		assertFalse(bar.isShowing());
	}

	@Test
	public void appOnUnmountedCardGivesToast() throws Exception {
		// The app is marked as on external storage, and its row names a class that does not exist.
		installApp("com.example.sd", "Sd");
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.example.sd").applicationInfo.flags |=
				android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE;
		dbInstance db = dbInstance.getInstance(app);
		ContentValues v = new ContentValues();
		v.put("name", "com.example.sd");
		v.put("class", "com.example.sd.Gone");
		// "A card app" sorts before "Alpha", so this row sits at grid position 0.
		v.put("label", "A card app");
		db.getSqlLiteDatabase().insert("apps", null, v);
		TaskbarView bar = open(startService());
		grid(bar).performItemClick(null, 0, 0);
		assertEquals("Item on sdcard not ready", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void failedLaunchGivesToastAndDropsRow() throws Exception {
		TaskbarView bar = open(startService());
		// Removing Alpha's activity and turning on activity checks makes the launch throw.
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.alpha", "com.example.alpha.Main"));
		shadowOf(app).checkActivities(true);
		grid(bar).performItemClick(null, 0, 0);
		assertEquals(app.getString(R.string.taskview_refresh_text), ShadowToast.getTextOfLatestToast());
		assertEquals(3, dbInstance.getInstance(app).getAppsPKG().getCount());
	}

	@Test
	public void labelTabFiltersGridByMaskAndShowsChecked() throws Exception {
		dbInstance db = dbInstance.getInstance(app);
		ContentValues label = new ContentValues();
		label.put("label", "Games");
		label.put("icon", 6);
		db.insertGroup(label); // mask 2
		ContentValues flags = new ContentValues();
		flags.put("flags", 3);
		// Flags 3 covers masks 1 and 2, so Beta appears in the Games tab.
		db.getSqlLiteDatabase().update("apps", flags, "name = ?", new String[] { "com.example.beta" });
		TaskbarView bar = open(startService());
		// Five tabs: the three that tabSwitchesHideTheirTabs turns off, the tag 0 add tab, and
		// Games.
		assertEquals(5, tabs(bar).getChildCount());
		View games = tabs(bar).findViewWithTag(2);
		games.performClick();
		idle();
		assertTrue(((CheckableImageView) games).isChecked());
		assertFalse(((CheckableImageView) tabs(bar).findViewWithTag(1)).isChecked());
		assertEquals(2, grid(bar).getCount()); // Beta and the hidden trailing cell
		assertEquals("Beta", ((ApplicationInfo) grid(bar).getItemAtPosition(0)).title);
	}

	@Test
	public void taskTabListsRunningTasks() throws Exception {
		// "0" switches the tag -1 tab to running tasks, which here is just Gamma.
		prefs().edit().putString("taskswitch_type", "0").commit();
		runningTask("com.example.gamma");
		TaskbarView bar = open(startService());
		tabs(bar).findViewWithTag(-1).performClick();
		idle();
		assertEquals("Gamma", ((ApplicationInfo) grid(bar).getItemAtPosition(0)).title);
	}

	@Test
	public void taskTabListsRecentTasksWithRunningMark() throws Exception {
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RecentTaskInfo beta = new ActivityManager.RecentTaskInfo();
		beta.baseIntent = new Intent().setComponent(new ComponentName("com.example.beta", "com.example.beta.Main"));
		ActivityManager.RecentTaskInfo alpha = new ActivityManager.RecentTaskInfo();
		alpha.baseIntent = new Intent().setComponent(new ComponentName("com.example.alpha", "com.example.alpha.Main"));
		// Without that preference the tab lists recent tasks in this order; only Alpha has a
		// process, so only it is marked running.
		shadowOf(am).setRecentTasks(Arrays.asList(beta, alpha));
		ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo();
		proc.processName = "com.example.alpha";
		shadowOf(am).setProcesses(Arrays.asList(proc));
		TaskbarView bar = open(startService());
		tabs(bar).findViewWithTag(-1).performClick();
		idle();
		ApplicationInfo first = (ApplicationInfo) grid(bar).getItemAtPosition(0);
		ApplicationInfo second = (ApplicationInfo) grid(bar).getItemAtPosition(1);
		assertEquals("Beta", first.title);
		assertFalse(first.running);
		assertEquals("Alpha", second.title);
		assertTrue(second.running);
	}

	@Test
	public void widgetTabOpensViewerAndAddNewOpensLabels() throws Exception {
		android.appwidget.AppWidgetProviderInfo info = new android.appwidget.AppWidgetProviderInfo();
		info.provider = new ComponentName("com.example.alpha", "com.example.alpha.Clock");
		info.label = "Clock";
		info.icon = 0;
		// The widget gets id 42; tapping its cell must hand that id to widgetViewer.
		dbInstance.getInstance(app).addWidget(info, 42);
		TaskbarView bar = open(startService());
		tabs(bar).findViewWithTag(-2).performClick();
		idle();
		grid(bar).performItemClick(null, 0, 0);
		Intent viewer = started(widgetViewer.class);
		assertEquals(42, viewer.getIntExtra("widgetID", -1));

		open(bar);
		// The tag 0 tab opens ManageLabel and closes the bar.
		tabs(bar).findViewWithTag(0).performClick();
		idle();
		assertNotNull(started(ManageLabel.class));
		assertFalse(bar.isShowing());
	}

	@Test
	public void tabSwitchesHideTheirTabs() throws Exception {
		prefs().edit().putBoolean("taskswitch", false).putBoolean("widgetswitch", false)
				.putBoolean("allAppSwitch", false).commit();
		TaskbarView bar = startService();
		assertEquals(1, tabs(bar).getChildCount());
		assertNotNull(tabs(bar).findViewWithTag(0));
	}

	@Test
	public void quickRowEmptySlotOpensPickerFilledSlotLaunches() throws Exception {
		// Slot 2 holds Beta; slot 1 stays empty.
		dbInstance.getInstance(app).addQuickPKG(2, "com.example.beta", "Beta", null, -1);
		TaskbarView bar = open(startService());
		// Without the key package, the quick row has no sixth slot.
		assertNull(bar.findViewById(R.id.add6));
		bar.findViewById(R.id.add1).performClick();
		idle();
		// An empty slot opens quickList with its slot number as the id.
		assertEquals(1, started(quickList.class).getIntExtra("id", -1));
		open(bar);
		bar.findViewById(R.id.add2).performClick();
		assertEquals(new ComponentName("com.example.beta", "com.example.beta.Main"),
				shadowOf(app).getNextStartedActivity().getComponent());
	}

	@Test
	public void brokenQuickSlotGivesToastAndReopensPicker() throws Exception {
		dbInstance.getInstance(app).addQuickPKG(3, "com.example.beta", "Beta", null, -1);
		TaskbarView bar = open(startService());
		shadowOf(app).checkActivities(true);
		// Beta's launch now fails, so slot 3 shows item_removed and reopens its picker.
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.beta", "com.example.beta.Main"));
		bar.findViewById(R.id.add3).performClick();
		assertEquals(app.getString(R.string.taskview_item_removed), ShadowToast.getTextOfLatestToast());
		shadowOf(app).checkActivities(false);
		assertEquals(3, started(quickList.class).getIntExtra("id", -1));
	}

	@Test
	public void proQuickRowHasTenSlotsAndRebuildsOnConfigurationChange() throws Exception {
		// The key package turns on the larger row: ten slots inside a ViewFlipper.
		installKey();
		TaskbarView bar = startService();
		assertNotNull(bar.mButtonsView.findViewById(R.id.ViewFlipper01));
		assertNotNull(bar.mButtonsView.findViewById(R.id.add10));
		// At 1600 px wide, after a configuration change, the row is rebuilt without the flipper
		// and slot 10 still gets its image.
		shadowOf(((android.view.WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()).setWidth(1600);
		app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
		idle();
		assertNull(bar.mButtonsView.findViewById(R.id.ViewFlipper01));
		ImageView slot10 = (ImageView) bar.mButtonsView.findViewById(R.id.add10);
		assertNotNull(slot10.getDrawable());
	}
}
