/*
 * Tests of the settings screen, the panel reorder screen and database backup and restore, each
 * checked through what the service builds next. Settings and reorder values go to the default
 * preferences, and they take effect only when the service is stopped or restarted and builds a new
 * bar. Backup writes the database as an XML file named after the text in its name field, in a
 * SmartTaskbar folder on external storage. FileBrowser lists that folder and restores the file the
 * user confirms. Both screens depend on installKey() and a mounted card.
 */
package com.smart.taskbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

	/**
	 * The settings screens store their values in the default preferences, not in the "taskbar"
	 * file used for status-bar mode.
	 */
	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/**
	 * Backup writes here and FileBrowser lists this folder, so both tests below look in the same
	 * place.
	 */
	private File backupDir() {
		return new File(Environment.getExternalStorageDirectory(), "SmartTaskbar");
	}

	@Test
	public void settingsHoldEveryServiceKeyAndRestartAppliesChange() throws Exception {
		// The main activity comes first because its Settings button is what opens the settings
		// screen.
		TaskbarActivity main = Robolectric.buildActivity(TaskbarActivity.class).setup().get();
		startService().updateUI(TaskbarView.SBTN_SHOW);
		idle();
		main.findViewById(R.id.Settings).performClick();
		// The intent the button fired is reused to build the settings activity, so the activity
		// gets the same extras as on a device.
		Intent open = started(settings.class);
		assertNotNull(open);
		ActivityController<settings> c = Robolectric.buildActivity(settings.class, open).setup();
		// The key is passed as the assertion message, so a failure names the preference that is
		// missing.
		for (String key : new String[] { "trigger_icon", "icon_size", "text_size", "trigger_alpha", "statusIcon",
				"allAppSwitch", "trigger_area", "topbar_side", "widgetswitch", "taskswitch", "topBarSwitch", "kill",
				"onekill", "taskswitch_type", "click_type", "background_trans", "slideToClose", "useHome", "theme",
				"feedback", "reopen" })
			assertNotNull(key, c.get().findPreference(key));
		ListPreference side = (ListPreference) c.get().findPreference("topbar_side");
		// setValue persists at once, which is why the preference file already holds "1" on the
		// next line.
		side.setValue("1");
		assertEquals("1", prefs().getString("topbar_side", "0"));
		((ListPreference) c.get().findPreference("icon_size")).setValue("4");
		((EditTextPreference) c.get().findPreference("position")).setText("300");
		// The text "300" is stored as an int; had it been stored as a String, getInt would throw
		// ClassCastException.
		assertEquals(300, prefs().getInt("position", 0));
		// Empties Robolectric's record of started services before c.pause(), so anything recorded
		// afterwards comes from leaving the screen.
		shadowOf(app).clearStartedServices();
		c.pause();
		TaskbarView bar = restartService();
		ViewGroup toolbar = (ViewGroup) bar.mButtonsView.findViewById(R.id.toolbar);
		// topbar_side "1" moves Button01 to the end of the toolbar.
		assertEquals(R.id.Button01, toolbar.getChildAt(toolbar.getChildCount() - 1).getId());
		View cell = grid(bar).getAdapter().getView(0, null, grid(bar));
		// Index 1 of getCompoundDrawables() is the top drawable; with icon_size "4" the cell icon
		// is 92 wide.
		assertEquals(92, ((TextView) cell.findViewById(R.id.label)).getCompoundDrawables()[1].getIntrinsicWidth());
		int height = ((android.view.WindowManager) app.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		// The bar's y is the stored position minus half the display height: on a display 800 high
		// that gives 300 − 400 = −100.
		assertEquals(300 - height / 2, ((android.view.WindowManager.LayoutParams) bar.getLayoutParams()).y);
	}

	@Test
	public void reorderPanelSavesOrderAndBarFollows() throws Exception {
		ActivityController<reorderPanel> c = Robolectric.buildActivity(reorderPanel.class).setup();
		ListView list = (ListView) c.get().findViewById(R.id.orderstab);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("Topbar", ((TextView) first.findViewById(R.id.orderTextRow)).getText().toString());
		// The first row can't move up and the last can't move down, so those buttons start
		// disabled.
		assertFalse(first.findViewById(R.id.up).isEnabled());
		View third = list.getAdapter().getView(2, null, list);
		assertFalse(third.findViewById(R.id.down).isEnabled());
		// The order starts as Topbar, Label, App List; this click makes it Topbar, App List,
		// Label, and the next makes it App List, Topbar, Label.
		third.findViewById(R.id.up).performClick(); // App List above Label
		first.findViewById(R.id.down).performClick(); // Topbar below App List
		c.get().findViewById(R.id.saveorder).performClick();
		// Positions are 1-based, so the order App List, Topbar, Label is saved as applist 1,
		// topbar 2, label 3.
		assertEquals(3, prefs().getInt("pos_label", 0));
		assertEquals(2, prefs().getInt("pos_topbar", 0));
		assertEquals(1, prefs().getInt("pos_applist", 0));
		assertTrue(c.get().isFinishing());
		// Saving finishes the screen and also stops the service, so the new order only shows on
		// the next start.
		assertNotNull(shadowOf(app).getNextStoppedService());
		TaskbarView bar = startService();
		ViewGroup panels = (ViewGroup) bar.mButtonsView;
		// A panel's child index is its position minus one: topbar 2 goes to index 1 and label 3 to
		// index 2.
		assertEquals(R.id.toolbar, panels.getChildAt(1).getId());
		assertEquals(R.id.top2rows, panels.getChildAt(2).getId());

		reorderPanel back = Robolectric.buildActivity(reorderPanel.class).setup().get();
		ListView l2 = (ListView) back.findViewById(R.id.orderstab);
		// Row 0 is now App List, and moving it down would make its position 2; quitlabel leaves
		// without saving, so 1 remains.
		l2.getAdapter().getView(0, null, l2).findViewById(R.id.down).performClick();
		back.findViewById(R.id.quitlabel).performClick();
		assertTrue(back.isFinishing());
		assertEquals(1, prefs().getInt("pos_applist", 0));
	}

	@Test
	public void backupAndRestoreAreProOnly() throws Exception {
		startService();
		backup b = Robolectric.buildActivity(backup.class).setup().get();
		// Without installKey() both screens finish as soon as they open, and backup shows the
		// pro-only toast.
		assertTrue(b.isFinishing());
		assertEquals(app.getString(R.string.protext), ShadowToast.getTextOfLatestToast());
		FileBrowser f = Robolectric.buildActivity(FileBrowser.class).setup().get();
		assertTrue(f.isFinishing());
	}

	@Test
	public void backupWritesDatabaseAndRestoreBringsItBack() throws Exception {
		// The key and a mounted card must both be in place before the backup screen opens, or it
		// finishes or reports no card.
		installKey();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dbInstance.getInstance(app).addQuickPKG(2, "com.example.beta", "Beta", null, -1);
		android.content.ContentValues label = new android.content.ContentValues();
		// The angle brackets in the label must come back intact after the XML round trip.
		label.put("label", "Games <1>");
		label.put("icon", 6);
		// Three groups already exist, so this one is read back later as group 4.
		dbInstance.getInstance(app).insertGroup(label);
		android.content.ContentValues games = new android.content.ContentValues();
		games.put("flags", 3);
		// Flags are written straight into the apps table, so only the restore can bring them back
		// once they change.
		dbInstance.getInstance(app).getSqlLiteDatabase().update("apps", games, "name = ?", new String[] { "com.example.beta" });
		startService();
		dbInstance.getInstance(app).addCustom(new Intent(Intent.ACTION_DIAL).toURI(), null, "com.example.alpha", "Dial");
		for (String pkg : new String[] { "delta", "epsilon" }) {
			installApp("com.example." + pkg, pkg);
			app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example." + pkg)));
		}
		idle();
		// Delta's row is only updated after idle() has run the add broadcast that creates it.
		dbInstance.getInstance(app).getSqlLiteDatabase().update("apps", games, "name = ?", new String[] { "com.example.delta" });
		// Epsilon's flags are recorded now so the restore can be checked to leave them unchanged.
		int epsilon = flags("com.example.epsilon");
		// Waits for the bar reload to finish, so the backup reads the settled database.
		idleUntil(() -> !TaskbarView.isUpdating);
		backup b = Robolectric.buildActivity(backup.class).setup().get();
		assertEquals("Present", ((TextView) b.findViewById(R.id.sdcardStatus)).getText().toString());
		String name = ((EditText) b.findViewById(R.id.backupfilename)).getText().toString();
		// The name field is filled in by default with fourteen digits, and the file is saved as
		// that name plus ".xml".
		assertTrue(name.matches("\\d{14}"));
		b.findViewById(R.id.backupBtn).performClick();
		assertEquals(app.getString(R.string.backup_ok), ShadowToast.getTextOfLatestToast());
		File saved = new File(backupDir(), name + ".xml");
		assertTrue(saved.isFile());

		// After the backup, group 4 and quick slot 2 are removed; the reload then shows Beta's
		// mask and delta's flags back at 1, which the restore has to undo.
		dbInstance.getInstance(app).deleteGroup(4);
		dbInstance.getInstance(app).removeQuickByPosition(2);
		app.sendBroadcast(new Intent("com.smart.taskbar.Mask.Added"));
		idle();
		assertEquals(1, betaMask());
		assertEquals(1, flags("com.example.delta"));
		// A file that is not a backup is still listed by FileBrowser, and restoring it has to
		// fail.
		new FileWriter(new File(backupDir(), "notes.txt")).append("not a backup").close();

		FileBrowser f = Robolectric.buildActivity(FileBrowser.class).setup().get();
		ListView files = f.getListView();
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (int i = 0; i < files.getAdapter().getCount(); i++)
			names.add((String) files.getAdapter().getItem(i));
		assertTrue(names.contains(name + ".xml"));
		int bad = names.indexOf("notes.txt");
		// Tapping a file opens a confirmation dialog; only the positive button starts the restore,
		// which ends by finishing the activity.
		shadowOf(files).performItemClick(bad);
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.filebroswer_text1), shadowOf(ask).getTitle().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> f.isFinishing());
		assertEquals(app.getString(R.string.restore_bad), ShadowToast.getTextOfLatestToast());
		// The failed restore left the database as it was, still without group 4.
		assertEquals(3, dbInstance.getInstance(app).getGroups().getCount());

		FileBrowser f2 = Robolectric.buildActivity(FileBrowser.class).setup().get();
		shadowOf(f2.getListView()).performItemClick(names.indexOf(name + ".xml"));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> f2.isFinishing());
		assertEquals(app.getString(R.string.restore_ok), ShadowToast.getTextOfLatestToast());
		// The service is restarted so it reloads the restored database before the checks below.
		TaskbarView bar = restartService();
		assertEquals(4, dbInstance.getInstance(app).getGroups().getCount());
		Cursor g = dbInstance.getInstance(app).getGroup(4);
		assertTrue(g.moveToFirst());
		assertEquals("Games <1>", g.getString(g.getColumnIndex("label")));
		g.close();
		assertEquals(3, flags("com.example.delta"));
		assertEquals(epsilon, flags("com.example.epsilon"));
		Cursor q = dbInstance.getInstance(app).getQuickPKG();
		assertEquals(1, q.getCount());
		q.close();
		bar.updateUI(TaskbarView.SBTN_SHOW);
		idle();
		// The quick-contact child tagged 2 filters the grid, which lets the restored flags be seen
		// in the bar.
		bar.mButtonsView.findViewById(R.id.quickcontact).findViewWithTag(2).performClick();
		idle();
		assertEquals(3, grid(bar).getCount()); // Beta, delta and the hidden trailing cell
		assertEquals(java.util.Arrays.asList("Beta", "delta"), java.util.Arrays.asList(
				((ApplicationInfo) grid(bar).getItemAtPosition(0)).title, ((ApplicationInfo) grid(bar).getItemAtPosition(1)).title));
		// The name the backup was written under finds the file too.
		assertTrue(new DatabaseAssistant(app, dbInstance.getInstance(app).getSqlLiteDatabase(), name + ".xml").importData());
	}

	/** Beta's mask in the bar's app list; -1 while a reload is refilling the list. */
	private int betaMask() {
		// A RuntimeException thrown while the static list is being refilled is caught and treated
		// as Beta not being found.
		try {
			for (ApplicationInfo a : TaskbarView.mApplications)
				if ("Beta".equals(a.title))
					return a.mask;
		} catch (RuntimeException reloading) {
		}
		return -1;
	}

	@Test
	public void backupWithoutCardSaysSo() throws Exception {
		installKey();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		startService();
		backup b = Robolectric.buildActivity(backup.class).setup().get();
		assertEquals("Not Present", ((TextView) b.findViewById(R.id.sdcardStatus)).getText().toString());
		b.findViewById(R.id.backupBtn).performClick();
		assertEquals(app.getString(R.string.backup_nosdcard), ShadowToast.getTextOfLatestToast());
		// With no card the backup screen only shows a toast and stays open.
		assertFalse(b.isFinishing());
	}
}
