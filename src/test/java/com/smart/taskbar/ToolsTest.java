package com.smart.taskbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import telephony.ApnProvider;

/** Top bar, toggle popup and app popup of the bar. */
public class ToolsTest extends AppTestBase {
	/**
	 * The APN table the 3G toggle edits; it resolves only after ApnProvider is registered under
	 * "telephony".
	 */
	private final Uri apns = Uri.parse("content://telephony/carriers");

	/**
	 * Returns the same bar, so a call can be chained onto startService().
	 */
	private TaskbarView open(TaskbarView bar) {
		bar.updateUI(TaskbarView.SBTN_SHOW);
		idle();
		return bar;
	}

	/**
	 * Fails the test unless the most recent popup is still showing.
	 */
	private View popup() {
		PopupWindow w = shadowOf(app).getLatestPopupWindow();
		assertTrue(w.isShowing());
		return w.getContentView();
	}

	/**
	 * The grid is never laid out, so the item view comes from the adapter and the long-click
	 * listener is called directly, with the position also passed as the id.
	 */
	private void longPress(TaskbarView bar, int position) {
		android.widget.GridView g = grid(bar);
		View item = g.getAdapter().getView(position, null, g);
		g.getOnItemLongClickListener().onItemLongClick(g, item, position, position);
	}

	private int topIcon(View toggle) {
		// Index 1 is the top drawable; getCreatedFromResId returns the resource it was loaded
		// from, so icon states are compared as R.drawable ids.
		Drawable d = ((CheckableImageView) toggle).getCompoundDrawables()[1];
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void refreshMergesDuplicatesAndReloads() throws Exception {
		TaskbarView bar = open(startService());
		ContentValues dup = new ContentValues();
		dup.put("name", "com.example.alpha");
		dup.put("class", "com.example.alpha.Main");
		dup.put("label", "Alpha");
		dup.put("flags", 2);
		// A second alpha row with flags 2 is inserted straight into the table, so the refresh has
		// a duplicate to merge.
		dbInstance.getInstance(app).getSqlLiteDatabase().insert("apps", null, dup);
		dbInstance.getInstance(app).addCustom(new Intent(Intent.ACTION_DIAL).toURI(), null, "com.example.zulu", "Zulu"); // last in the list
		// The restored broadcast reloads the bar from the database so that the bar holds the
		// duplicate; the list then has 6 entries.
		app.sendBroadcast(new Intent("com.smart.taskbar.restored")); // reload so the bar holds the duplicate
		idleUntil(() -> TaskbarView.mApplications.size() == 6 && !TaskbarView.isUpdating);
		// No broadcast is sent for Delta, so only the refresh button can add it.
		installApp("com.example.delta", "Delta"); // installed while no bar listened
		bar.findViewById(R.id.Button02).performClick();
		// The list stays at 6 because the merge removes one alpha entry and Delta adds one, and
		// Delta must appear in the table exactly once.
		idleUntil(() -> DatabaseUtils.queryNumEntries(dbInstance.getInstance(app).getSqlLiteDatabase(), "apps", "name = ?", new String[] { "com.example.delta" }) == 1
				&& TaskbarView.mApplications.size() == 6 && !TaskbarView.isUpdating);
		assertEquals(3, flags("com.example.alpha"));
	}

	@Test
	public void homeButtonStartsHomeOrBroadcastsInHomeMode() throws Exception {
		TaskbarView bar = open(startService());
		bar.findViewById(R.id.home).performClick();
		Intent home = shadowOf(app).getNextStartedActivity();
		// Without the home plug-in, the button starts an activity in the HOME category and closes
		// the bar.
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		idle();
		assertFalse(bar.isShowing());
		// With hasHome set directly, the same button sends a gohome broadcast and starts nothing.
		TaskbarService.hasHome = true;
		open(bar).findViewById(R.id.home).performClick();
		assertTrue(broadcast("com.smart.taskbar.gohome"));
	}

	@Test
	public void settingsButtonOpensMainScreenOnAmazon() throws Exception {
		TaskbarView bar = open(startService());
		// isAmazon is set after the start, and Button03 then opens the main screen instead of the
		// toggle popup the next test gets from it.
		TaskbarService.isAmazon = true;
		bar.findViewById(R.id.Button03).performClick();
		assertNotNull(started(TaskbarActivity.class));
	}

	@Test
	public void panelOrderSideBackgroundAndTopBarSwitch() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pos_applist", 1).putInt("pos_label", 2)
				.putInt("pos_topbar", 3).putString("topbar_side", "2").putString("background_trans", "1").commit();
		TaskbarView bar = startService();
		ViewGroup panels = (ViewGroup) bar.mButtonsView;
		// Positions 1, 2 and 3 put the app list at child 0, the labels at child 1 and the top bar
		// at child 2.
		assertNotNull(((ViewGroup) panels.getChildAt(0)).findViewById(R.id.all_apps));
		assertEquals(R.id.top2rows, panels.getChildAt(1).getId());
		assertEquals(R.id.toolbar, panels.getChildAt(2).getId());
		// background_trans "1" gives the panels the application_background drawable.
		assertEquals(R.drawable.application_background, shadowOf(panels.getBackground()).getCreatedFromResId());
		open(bar).findViewById(R.id.close2).performClick();
		assertFalse(bar.isShowing());

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("topBarSwitch", false).commit();
		// topBarSwitch is read when the bar is built, so the service is destroyed and started
		// again before checking it.
		service.destroy();
		bar = startService();
		assertNull(bar.mButtonsView.findViewById(R.id.toolbar));
		assertNull(bar.mButtonsView.findViewById(R.id.Button01));
	}

	@Test
	public void togglePopupFlipsWifiBluetoothAirplaneAnd3g() throws Exception {
		ApnProvider apn = Robolectric.setupContentProvider(ApnProvider.class, "telephony");
		ContentValues row = new ContentValues();
		row.put("apn", "internet");
		row.put("type", "default");
		// A single current default APN row, so apnName() can read the first row.
		row.put("current", 1);
		app.getContentResolver().insert(apns, row);
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi starts off so that the first icon is wifioff.
		wifi.setWifiEnabled(false);

		TaskbarView bar = open(startService());
		bar.findViewById(R.id.Button03).performClick();
		idle();
		View root = popup();
		View wifiToggle = root.findViewById(R.id.popupwifi);
		assertEquals(R.drawable.wifioff, topIcon(wifiToggle));
		assertEquals(R.drawable.threegon, topIcon(root.findViewById(R.id.popup3g)));

		wifiToggle.performClick();
		assertTrue(wifi.isWifiEnabled());
		// The click turns Wi-Fi on at once, but the icon only changes after the state-changed
		// broadcast has been handled.
		app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
		idle();
		assertEquals(R.drawable.wifion, topIcon(wifiToggle));

		root.findViewById(R.id.popupbt).performClick();
		assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());

		root.findViewById(R.id.popupft).performClick();
		// Airplane mode is read back from Settings.System, where the toggle writes 1.
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0));
		idle();
		assertEquals(R.drawable.flighton, topIcon(root.findViewById(R.id.popupft)));

		root.findViewById(R.id.popup3g).performClick();
		idle();
		// Turning 3G off renames the APN from "internet" to "internet_off", and the second click
		// restores the name.
		assertEquals("internet_off", apnName());
		assertEquals(R.drawable.threegoff, topIcon(root.findViewById(R.id.popup3g)));
		root.findViewById(R.id.popup3g).performClick();
		idle();
		assertEquals("internet", apnName());

		root.findViewById(R.id.popupsetting).performClick();
		assertNotNull(started(TaskbarActivity.class));
		// Opening settings from the popup also dismisses it.
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	private String apnName() {
		Cursor c = app.getContentResolver().query(apns, new String[] { "apn" }, null, null, null);
		// Reads only the first row, which matches the single row inserted above; an empty table
		// would make getString throw.
		c.moveToFirst();
		String name = c.getString(0);
		c.close();
		return name;
	}

	@Test
	public void appPopupOffersInfoUninstallAndLabels() throws Exception {
		TaskbarView bar = open(startService());
		longPress(bar, 0);
		View root = popup();
		// Without a key the popup has no stop entry.
		assertNull(root.findViewById(R.id.quickstop));
		root.findViewById(R.id.quickinfo).performClick();
		Intent info = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
		// Position 0 is alpha, so the info screen opens for its package.
		assertEquals("package:com.example.alpha", info.getDataString());

		longPress(bar, 0);
		popup().findViewById(R.id.quickdelete).performClick();
		assertEquals(Intent.ACTION_DELETE, shadowOf(app).getNextStartedActivity().getAction());

		longPress(bar, 1);
		popup().findViewById(R.id.quicklabeledit).performClick();
		// Position 1 opens ManageLabel with mid 1, and the bar is hidden by a broadcast.
		assertEquals(1L, started(ManageLabel.class).getLongExtra("mid", -1));
		assertTrue(broadcast("com.smart.taskbar.hide"));
	}

	@Test
	public void stopOnTaskTabAndOneTouchKillNeedKey() throws Exception {
		installKey();
		// taskswitch_type "0" is set before the start so that the tab tagged -1 shows running
		// tasks.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("taskswitch_type", "0").commit();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo proc = runningTask("com.example.gamma");
		TaskbarView bar = open(startService());
		bar.mButtonsView.findViewById(R.id.quickcontact).findViewWithTag(-1).performClick();
		idle();
		longPress(bar, 0);
		popup().findViewById(R.id.quickstop).performClick();
		// Stop kills gamma's background processes and then broadcasts taskKilled.
		assertEquals("com.example.gamma", shadowOf(am).getBackgroundPackage());
		assertTrue(broadcast("com.smart.taskbar.taskKilled"));
		idle();

		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("onekill", true).commit();
		service.destroy();
		bar = open(startService());
		bar.mButtonsView.findViewById(R.id.quickcontact).findViewWithTag(-1).performClick();
		idle();
		PopupWindow before = shadowOf(app).getLatestPopupWindow();
		// Gamma is put back as running, since the first kill may have removed it from the process
		// list.
		shadowOf(am).setProcesses(java.util.Arrays.asList(proc));
		longPress(bar, 0);
		// With onekill on, a long press opens no new popup: the latest popup is still the earlier
		// one.
		assertSame(before, shadowOf(app).getLatestPopupWindow());
	}

	@Test
	public void customActionHasNoAppPopup() throws Exception {
		// The custom action is given an empty icon and sorts to position 0, and a long press on it
		// only shows the denied toast.
		dbInstance.getInstance(app).addCustom(new Intent(Intent.ACTION_DIAL).toURI(), new byte[0], "com.example.alpha", "Aaa dial");
		TaskbarView bar = open(startService());
		longPress(bar, 0);
		assertEquals(app.getString(R.string.custom_action_denied), ShadowToast.getTextOfLatestToast());
	}
}
