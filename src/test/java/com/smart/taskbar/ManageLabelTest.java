/*
 * Tests the ManageLabel screen's tabs: creating, renaming, deleting and filling labels; the apps
 * tab and its edit dialog; reordering; widgets and widgetViewer; and the back buttons. open()
 * starts the service first and keeps its TaskbarView in bar, so every change can be checked both
 * in the database and on the bar's tabs. The screen and the bar share the static lists
 * TaskbarView.mLabels, mApplications and mWidgets, which the assertions read directly. Each dialog
 * button is followed by idle(), so the database writes and bar updates it posts are done before
 * checking.
 */
package com.smart.taskbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.smart.taskbar.dialog.createLabelDialog;
import com.smart.taskbar.dialog.editAppDialog;

public class ManageLabelTest extends AppTestBase {
	/**
	 * Set only by open(). open(Intent) leaves it as it is, so it must come after an open() call.
	 */
	private TaskbarView bar;

	private ManageLabel open() throws Exception {
		bar = startService();
		return Robolectric.buildActivity(ManageLabel.class).setup().get();
	}

	private ManageLabel open(Intent i) throws Exception {
		return Robolectric.buildActivity(ManageLabel.class, i).setup().get();
	}

	private void button(AlertDialog d, int which) {
		d.getButton(which).performClick();
		idle();
	}

	/**
	 * Label gears and widget rows open a popup. This asserts that the latest popup is showing and
	 * returns its view.
	 */
	private View popup() {
		PopupWindow w = shadowOf(app).getLatestPopupWindow();
		assertTrue(w.isShowing());
		return w.getContentView();
	}

	/**
	 * An iconPosition below zero keeps the default icon. Otherwise the icon grid item at that
	 * position is clicked before saving.
	 */
	private createLabelDialog createLabel(ManageLabel m, String name, int iconPosition) {
		m.findViewById(R.id.creatLabel).performClick();
		createLabelDialog d = (createLabelDialog) ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.labelDialogEdit)).setText(name);
		if (iconPosition >= 0) {
			GridView icons = (GridView) d.findViewById(R.id.GridView01);
			icons.performItemClick(null, iconPosition, iconPosition);
		}
		button(d, AlertDialog.BUTTON_POSITIVE);
		return d;
	}

	/** Popup's edit entry: the dialog opens with the current name, which is replaced and saved. */
	private void editName(String current, String replacement) {
		popup().findViewById(R.id.quicklabeledit).performClick();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText name = (EditText) d.findViewById(R.id.labelDialogEdit);
		assertEquals(current, name.getText().toString());
		name.setText(replacement);
		button(d, AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * The number of label tabs on the bar.
	 */
	private int tabCount() {
		return ((ViewGroup) bar.mButtonsView.findViewById(R.id.quickcontact)).getChildCount();
	}

	/**
	 * Builds the row view for a group of the labels list and returns its gear. After one label is
	 * created the list has a single group, so group 0 is that label.
	 */
	private View gear(ManageLabel m, int group) {
		ExpandableListView list = (ExpandableListView) m.findViewById(R.id.labelstab);
		View row = list.getExpandableListAdapter().getGroupView(group, false, null, list);
		return row.findViewById(R.id.edit);
	}

	@Test
	public void createLabelAddsGroupWithNextBitAndTab() throws Exception {
		ManageLabel m = open();
		// An empty name shows the nothing toast and adds no group, so the count stays 3.
		createLabel(m, "", -1);
		assertEquals(app.getString(R.string.nothing), ShadowToast.getTextOfLatestToast());
		assertEquals(3, dbInstance.getInstance(app).getGroups().getCount());
		// Games becomes group 4 with mask 2, the bit after All Apps' 1. The icon at position 5 is
		// stored as code 6, and the bar gains a fifth tab.
		createLabel(m, "Games", 5);
		Cursor g = dbInstance.getInstance(app).getGroup(4);
		g.moveToFirst();
		assertEquals("Games", g.getString(1));
		assertEquals(2, g.getInt(2)); // mask
		assertEquals(6, g.getInt(3)); // icon code of the sixth icon
		g.close();
		assertEquals(5, tabCount());
		ExpandableListView list = (ExpandableListView) m.findViewById(R.id.labelstab);
		assertEquals(1, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void gearEditsDeletesAndAddsApps() throws Exception {
		ManageLabel m = open();
		createLabel(m, "Games", 5);
		gear(m, 0).performClick();
		editName("Games", "Play");
		// The new label's tab sits second from the end of mLabels, so the rename must reach it
		// there.
		assertEquals("Play", TaskbarView.mLabels.get(TaskbarView.mLabels.size() - 2).Label);

		gear(m, 0).performClick();
		popup().findViewById(R.id.quickadd).performClick();
		Intent add = started(quickList.class);
		// The add-apps picker receives the label's mask, 2.
		assertEquals(2, add.getIntExtra("mask", 0));
		ActivityController<quickList> q = Robolectric.buildActivity(quickList.class, add).setup();
		installApp("com.example.delta", "Delta"); // the bar reloads its list while the picker is open
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.delta")));
		idle();
		ListView apps = (ListView) q.get().findViewById(R.id.list);
		// Installing Delta while the picker is open makes the bar reload, and the picker must show
		// the new list of 5 rows.
		assertEquals(5, apps.getAdapter().getCount());
		((CheckBox) apps.getAdapter().getView(1, null, apps).findViewById(R.id.CheckBox01)).setChecked(true);
		((CheckBox) apps.getAdapter().getView(2, null, apps).findViewById(R.id.CheckBox01)).setChecked(true);
		// Rows 1 and 2 are Beta and Delta. Saving ORs bit 2 into their flags, giving 1 | 2 = 3,
		// while unticked Alpha stays at 1.
		q.get().findViewById(R.id.save).performClick();
		idleUntil(() -> q.get().isFinishing());
		assertEquals(3, flags("com.example.beta"));
		assertEquals(3, flags("com.example.delta"));
		assertEquals(1, flags("com.example.alpha"));

		gear(m, 0).performClick();
		popup().findViewById(R.id.quicklabeldelete).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.deleteconfirm), shadowOf(confirm).getMessage().toString());
		// Deleting the label removes the group (back to 3), clears bit 2 from Beta (3 to 1), and
		// removes its tab (5 to 4).
		button(confirm, AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, dbInstance.getInstance(app).getGroups().getCount());
		assertEquals(1, flags("com.example.beta"));
		assertEquals(4, tabCount());
	}

	@Test
	public void appsTabShowsLabelsAndEditDialogSavesFlags() throws Exception {
		ManageLabel m = open();
		createLabel(m, "Games", 5);
		ListView apps = (ListView) m.findViewById(R.id.appstab);
		View row = apps.getAdapter().getView(0, null, apps);
		assertEquals("Alpha", ((TextView) row.findViewById(R.id.col_label)).getText().toString());
		// The second column lists, each in quotes, the labels the app belongs to.
		assertEquals("\"All Apps\" ", ((TextView) row.findViewById(R.id.col_pkgname)).getText().toString());

		apps.performItemClick(row, 0, 0);
		editAppDialog d = (editAppDialog) ShadowDialog.getLatestDialog();
		ListView labels = (ListView) d.findViewById(R.id.edit_app_tab_list);
		// Only labels the user can pick are listed: All Apps and Games, not Task or Widget.
		assertEquals(2, labels.getAdapter().getCount()); // All Apps and Games
		View games = labels.getAdapter().getView(1, null, labels);
		assertEquals("Games", ((TextView) games.findViewById(R.id.edit_app_dialog_app_name)).getText().toString());
		View all = labels.getAdapter().getView(0, null, labels);
		assertTrue(((CheckBox) all.findViewById(R.id.edit_app_dialog_check)).isChecked());
		((CheckBox) games.findViewById(R.id.edit_app_dialog_check)).setChecked(true);
		// Ticking Games makes Alpha's flags 3, both in the database and in the bar's
		// mApplications.
		button(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, flags("com.example.alpha"));
		assertEquals(3, TaskbarView.mApplications.get(0).mask);

		// An app added later gets its row once the reload is done.
		installApp("com.example.delta", "Delta");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.delta")));
		idle();
		// The apps tab follows mApplications after the reload, with Delta at row 2.
		assertEquals(TaskbarView.mApplications.size(), apps.getAdapter().getCount());
		View delta = apps.getAdapter().getView(2, null, apps);
		assertEquals("Delta", ((TextView) delta.findViewById(R.id.col_label)).getText().toString());

		// Alpha is in both labels. Games unticked, then drawn again as the list scrolls, stays
		// unticked, and a row not drawn keeps its label.
		apps.performItemClick(row, 0, 0);
		d = (editAppDialog) ShadowDialog.getLatestDialog();
		labels = (ListView) d.findViewById(R.id.edit_app_tab_list);
		((CheckBox) labels.getAdapter().getView(1, null, labels).findViewById(R.id.edit_app_dialog_check)).setChecked(false);
		// Redrawing row 1 must keep the unticked state, so saving clears bit 2 and Alpha's flags
		// return to 1.
		assertFalse(((CheckBox) labels.getAdapter().getView(1, null, labels).findViewById(R.id.edit_app_dialog_check)).isChecked());
		button(d, AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, flags("com.example.alpha"));
	}

	@Test
	public void appPopupMidOpensEditDialogForThatApp() throws Exception {
		open();
		// The first open() starts the bar. A second screen given mid 2 must open on the apps tab,
		// index 1, with the edit dialog already shown.
		ManageLabel m = open(new Intent(app, ManageLabel.class).putExtra("mid", 2L));
		assertEquals(1, m.getTabHost().getCurrentTab());
		assertTrue(ShadowDialog.getLatestDialog() instanceof editAppDialog);
	}

	@Test
	public void ordersSwapLabelsWithinLimits() throws Exception {
		ManageLabel m = open();
		createLabel(m, "Games", 5);
		ListView orders = (ListView) m.findViewById(R.id.orderstab);
		// Five rows. The first row's up is disabled, and the last row allows neither move.
		assertEquals(5, orders.getAdapter().getCount());
		View first = orders.getAdapter().getView(0, null, orders);
		assertFalse(first.findViewById(R.id.up).isEnabled());
		View last = orders.getAdapter().getView(4, null, orders);
		assertFalse(last.findViewById(R.id.up).isEnabled());
		assertFalse(last.findViewById(R.id.down).isEnabled());
		View games = orders.getAdapter().getView(3, null, orders);
		// Moving Games up swaps it with Widget in mLabels. The bar reorders its tabs to match, so
		// the tab at index 3 then carries tag -2.
		games.findViewById(R.id.up).performClick();
		idle();
		assertEquals("Games", TaskbarView.mLabels.get(2).Label);
		assertEquals("Widget", TaskbarView.mLabels.get(3).Label);
		assertEquals(-2, (int) (Integer) ((ViewGroup) bar.mButtonsView.findViewById(R.id.quickcontact)).getChildAt(3).getTag());
	}

	@Test
	public void widgetPickedIsStoredRenamedHostedAndDeleted() throws Exception {
		AppWidgetManager awm = AppWidgetManager.getInstance(app);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName("com.example.alpha", "com.example.alpha.Clock");
		info.label = "Clock";
		info.minWidth = 40;
		info.minHeight = 40;
		info.initialLayout = R.layout.editwidget;
		// Registers a provider on the shadow manager so that the allocated id can be bound to it.
		shadowOf(awm).addInstalledProvider(info);
		ManageLabel m = open();
		m.findViewById(R.id.creatWidget).performClick();
		// Create widget starts the pick for result with a newly allocated id. The test binds that
		// id and returns RESULT_OK with it, standing in for the system picker.
		Intent pick = shadowOf((Activity) m).getNextStartedActivityForResult().intent;
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
		int id = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		shadowOf(awm).bindAppWidgetId(id, info.provider);
		shadowOf((Activity) m).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		idle();
		// Without a configure activity, the widget is stored at once and titled with the
		// provider's label.
		assertEquals(1, TaskbarView.mWidgets.size());
		assertEquals("Clock", TaskbarView.mWidgets.get(0).title);

		ListView widgets = (ListView) m.findViewById(R.id.widgettab);
		View row = widgets.getAdapter().getView(0, null, widgets);
		widgets.performItemClick(row, 0, 0);
		// Widget popups have no add-apps entry.
		assertNull(popup().findViewById(R.id.quickadd));
		editName("Clock", "Big clock");
		assertEquals("Big clock", TaskbarView.mWidgets.get(0).title);

		// With reopen set, tapping the viewer's frame must finish it and leave the bar showing.
		TaskbarService.reopen = true;
		ActivityController<widgetViewer> v = Robolectric.buildActivity(widgetViewer.class,
				new Intent(app, widgetViewer.class).putExtra("widgetID", id)).setup();
		ViewGroup frame = (ViewGroup) v.get().findViewById(R.id.mylockscreen);
		// The viewer hosts the widget as the single child of its frame.
		assertEquals(1, frame.getChildCount());
		frame.performClick();
		assertTrue(v.get().isFinishing());
		idle();
		assertTrue(bar.isShowing());

		widgets.performItemClick(widgets.getAdapter().getView(0, null, widgets), 0, 0);
		popup().findViewById(R.id.quicklabeldelete).performClick();
		button((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, TaskbarView.mWidgets.size());
	}

	@Test
	public void widgetWithConfigureStepIsStoredAfterIt() throws Exception {
		AppWidgetManager awm = AppWidgetManager.getInstance(app);
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName("com.example.alpha", "com.example.alpha.Notes");
		info.configure = new ComponentName("com.example.alpha", "com.example.alpha.NotesSetup");
		info.label = "Notes";
		shadowOf(awm).addInstalledProvider(info);
		ManageLabel m = open();
		m.findViewById(R.id.creatWidget).performClick();
		Intent pick = shadowOf((Activity) m).getNextStartedActivityForResult().intent;
		int id = pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		shadowOf(awm).bindAppWidgetId(id, info.provider);
		shadowOf((Activity) m).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		Intent configure = shadowOf((Activity) m).getNextStartedActivityForResult().intent;
		assertEquals(info.configure, configure.getComponent());
		// A provider with a configure activity is not stored until that activity returns
		// RESULT_OK, so the widget table is still empty here.
		assertEquals(0, dbInstance.getInstance(app).getWidgets().getCount());
		shadowOf((Activity) m).receiveResult(configure, Activity.RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		idle();
		assertEquals("Notes", TaskbarView.mWidgets.get(0).title);
	}

	@Test
	public void deletedWidgetGivesToastAndDropsRow() throws Exception {
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = new ComponentName("com.example.alpha", "com.example.alpha.Clock");
		info.label = "Gone";
		// Stores a widget row for id 77, which was never allocated or bound. The viewer must
		// finish, show a toast and delete the row.
		dbInstance.getInstance(app).addWidget(info, 77);
		startService();
		widgetViewer v = Robolectric.buildActivity(widgetViewer.class,
				new Intent(app, widgetViewer.class).putExtra("widgetID", 77)).setup().get();
		assertTrue(v.isFinishing());
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, dbInstance.getInstance(app).getWidgets().getCount());
	}

	@Test
	public void backButtonsCloseScreen() throws Exception {
		for (int id : new int[] { R.id.quitLabel, R.id.appsquitLabel, R.id.orderquitLabel, R.id.quitWidget, R.id.quitCustom }) {
			// Clears the shared label list before each open, and the service is destroyed at the
			// end of each pass, so every back button is tested on a fresh screen and bar.
			TaskbarView.mLabels = null;
			ManageLabel m = open();
			m.findViewById(id).performClick();
			assertTrue(m.isFinishing());
			service.destroy();
		}
	}
}
