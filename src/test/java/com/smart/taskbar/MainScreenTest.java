/*
 * Drives TaskbarActivity through Robolectric: the buttons, the what's-new dialog, the database and
 * service built at startup; a screen destroyed while the database is still loading; the two-step
 * first-run intro; the purchase links with and without the key package; the options menu; and
 * Close. launch() creates and resumes the activity, then idles until TaskbarService reports
 * running. Every test that starts with it therefore sees the service started and the database
 * built.
 */
package com.smart.taskbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class MainScreenTest extends AppTestBase {

	/**
	 * Waits on TaskbarService.isRunning, so the assertions that follow see a finished startup.
	 */
	private TaskbarActivity launch() throws Exception {
		TaskbarActivity a = Robolectric.buildActivity(TaskbarActivity.class).setup().get();
		idleUntil(() -> TaskbarService.isRunning);
		return a;
	}

	/**
	 * Each main button is a LinearLayout whose second child is its caption TextView. The casts
	 * fail if that layout changes.
	 */
	private String word(TaskbarActivity a, int id) {
		return ((TextView) ((LinearLayout) a.findViewById(id)).getChildAt(1)).getText().toString();
	}

	@Test
	public void startShowsButtonsWhatsNewBuildsDatabaseAndStartsService() throws Exception {
		TaskbarActivity a = launch();
		assertEquals("Activate", word(a, R.id.activate));
		assertEquals("Quick launch", word(a, R.id.quick));
		assertEquals("Calibrate", word(a, R.id.cali));
		assertEquals("Labels", word(a, R.id.labels));
		assertEquals("Settings", word(a, R.id.Settings));
		assertEquals("Close", word(a, R.id.activityClose));
		// The whatsnew preference holds the version last announced. After startup it must equal
		// app_ver.
		assertEquals(a.getString(R.string.app_ver),
				a.getSharedPreferences("taskbar", Context.MODE_PRIVATE).getString("whatsnew", ""));
		boolean whatsNew = false;
		// The what's-new dialog is recognised by a title ending in the version string, because
		// other dialogs may have been shown too.
		for (Dialog d : ShadowDialog.getShownDialogs())
			whatsNew |= d instanceof AlertDialog
					&& shadowOf((AlertDialog) d).getTitle().toString().endsWith(a.getString(R.string.app_ver));
		assertTrue(whatsNew);

		Intent started = shadowOf(a).getNextStartedService();
		assertEquals(TaskbarService.class.getName(), started.getComponent().getClassName());
		Cursor groups = dbInstance.getInstance(a).getGroups();
		// A fresh database has three groups, in this order: All Apps, Task, Widget.
		assertEquals(3, groups.getCount());
		groups.moveToFirst();
		assertEquals("All Apps", groups.getString(1));
		groups.moveToNext();
		assertEquals("Task", groups.getString(1));
		groups.moveToNext();
		assertEquals("Widget", groups.getString(1));
		groups.close();
		Cursor apps = dbInstance.getInstance(a).getAppsPKG();
		assertEquals(4, apps.getCount()); // three installed apps and this app's own launcher
		apps.close();
	}

	@Test
	public void screenGoneWhileDatabaseLoadsLeavesNoDialog() throws Exception {
		ActivityController<TaskbarActivity> c;
		Dialog wait;
		// While the lock is held, the activity is built, its wait dialog is captured, and the
		// activity is torn down. Setup can only go on after the block ends.
		synchronized (dbInstance.class) { // the setup thread waits for the database until the screen is gone
			c = Robolectric.buildActivity(TaskbarActivity.class).setup();
			wait = ShadowDialog.getLatestDialog();
			c.pause().stop().destroy();
		}
		// Destroying the screen must dismiss the wait dialog. When setup later finishes, no newer
		// dialog may appear and no intro may start.
		assertFalse(wait.isShowing());
		idleUntil(() -> TaskbarService.isRunning);
		assertSame(wait, ShadowDialog.getLatestDialog());
		assertNull(started(firstuse.class));
	}

	@Test
	public void whatsNewShowsOncePerVersion() throws Exception {
		launch();
		int shown = ShadowDialog.getShownDialogs().size();
		// Clears the shown-dialog record so the second launch counts only its own dialogs. Fewer
		// means what's-new was skipped because whatsnew already matches.
		ShadowDialog.reset();
		launch();
		assertTrue(ShadowDialog.getShownDialogs().size() < shown);
	}

	@Test
	public void firstRunOpensTwoStepIntroUntilSaved() throws Exception {
		TaskbarActivity a = launch();
		startService();
		Intent intro = started(firstuse.class);
		assertNotNull(intro);
		firstuse f = Robolectric.buildActivity(firstuse.class, intro).setup().get();
		f.findViewById(R.id.orderquitLabel).performClick();
		assertEquals(View.VISIBLE, f.findViewById(R.id.step2).getVisibility());
		// After step one, firstboot2 is still unset. Only the second step's button saves it and
		// finishes the intro.
		assertFalse(f.getSharedPreferences("taskbar", Context.MODE_PRIVATE).getBoolean("firstboot2", false));
		f.findViewById(R.id.orderquitLabel2).performClick();
		assertTrue(f.isFinishing());
		assertTrue(f.getSharedPreferences("taskbar", Context.MODE_PRIVATE).getBoolean("firstboot2", false));

		// Clears earlier starts so the null check sees only what the second launch and the
		// labelarray.done broadcast start. With firstboot2 now saved, neither may open the intro.
		shadowOf(app).clearNextStartedActivities();
		launch();
		app.sendBroadcast(new Intent("com.smart.taskbar.labelarray.done"));
		idle();
		assertNull(started(firstuse.class));
	}

	@Test
	public void unlicensedShowsPurchaseLinksThatOpenStorePages() throws Exception {
		TaskbarActivity a = launch();
		RelativeLayout paypal = (RelativeLayout) a.findViewById(R.id.paypal);
		// Without the key package the purchase area holds two links.
		assertEquals(2, paypal.getChildCount());
		// These views are looked up by the numeric ids the activity gives the links when it adds
		// them. Clicking each must start a store details page for its package.
		TextView stb2 = (TextView) a.findViewById(30601);
		assertEquals(a.getString(R.string.stb2_text), stb2.getText().toString());
		stb2.performClick();
		assertEquals("market://details?id=com.kiumiu.ca.taskbar2", shadowOf(a).getNextStartedActivity().getDataString());
		TextView promo = (TextView) a.findViewById(30600);
		assertEquals(a.getString(R.string.promotext), promo.getText().toString());
		promo.performClick();
		assertEquals("market://details?id=com.smart.taskbar.key", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void keyPackageShowsProLine() throws Exception {
		installKey();
		TaskbarActivity a = launch();
		RelativeLayout paypal = (RelativeLayout) a.findViewById(R.id.paypal);
		// With the key package installed, the same area holds a single line: the pro text followed
		// by the version.
		assertEquals(1, paypal.getChildCount());
		assertEquals("Smart Taskbar Pro Version: " + a.getString(R.string.app_ver),
				((TextView) paypal.getChildAt(0)).getText().toString());
	}

	@Test
	public void optionsMenuOpensWebsiteAboutAndNews() throws Exception {
		TaskbarActivity a = launch();
		Menu menu = new org.robolectric.fakes.RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// Three menu entries. Two open pages with ACTION_VIEW, and the third shows AboutDialog.
		assertEquals(3, menu.size());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.activityAbout));
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.news));
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.activityAboutUs));
		AboutDialog about = (AboutDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		// The about dialog's negative button starts the more screen. Its third preference carries
		// a store intent for the home package.
		about.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Intent more = started(more.class);
		assertNotNull(more);
		more m = Robolectric.buildActivity(more.class, more).setup().get();
		assertEquals(3, m.getPreferenceScreen().getPreferenceCount());
		assertEquals("market://details?id=com.smart.taskbar.home",
				m.getPreferenceScreen().getPreference(2).getIntent().getDataString());
	}

	@Test
	public void closeFinishes() throws Exception {
		TaskbarActivity a = launch();
		a.findViewById(R.id.activityClose).performClick();
		assertTrue(a.isFinishing());
	}
}
