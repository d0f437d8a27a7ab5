/*
 * Follows custom actions from creation through use to removal. One test walks the whole path:
 * ManageLabel opens buildAction, a shortcut is picked and saved, and the row lands in the
 * database. The bar's list then picks it up, quickList puts it in slot 4, and that slot launches
 * the dial intent. Other tests cover rejected shortcuts and empty labels, the five-action free
 * limit, CALL_PRIVILEGED being launched as ACTION_CALL, and editing and deleting from the
 * ManageLabel popup.
 */
package com.smart.taskbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CustomActionTest extends AppTestBase {

	/**
	 * Stored through toURI, and compared again after the launch.
	 */
	private Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:123"));

	/** Picks a shortcut through the launcher-style picker, as the host's apps would answer. */
	private void pickShortcut(buildAction b, Intent shortcut, String name) {
		b.findViewById(R.id.buildRowButton).performClick();
		// Each step takes the last request for a result and answers it with receiveResult, which
		// calls buildAction's onActivityResult.
		Intent pick = shadowOf(b).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.getAction());
		Intent picked = new Intent(Intent.ACTION_CREATE_SHORTCUT)
				.setComponent(new ComponentName("com.example.alpha", "com.example.alpha.Shortcuts"));
		shadowOf(b).receiveResult(pick, Activity.RESULT_OK, picked);
		Intent create = shadowOf(b).getNextStartedActivityForResult().intent;
		// The create request reuses the picked intent, so it targets the shortcut maker.
		assertEquals(picked.getComponent(), create.getComponent());
		Intent result = new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
				.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		// With shortcut null, EXTRA_SHORTCUT_INTENT is left out and buildAction rejects the
		// result.
		if (shortcut != null)
			result.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
		shadowOf(b).receiveResult(create, Activity.RESULT_OK, result);
	}

	private int customCount() {
		// apptype 1 marks custom rows.
		Cursor c = dbInstance.getInstance(app).getSqlLiteDatabase().rawQuery("select * from apps where apptype = 1", null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void createdActionShowsOnBarAndInQuickSlot() throws Exception {
		TaskbarView bar = startService();
		ManageLabel m = Robolectric.buildActivity(ManageLabel.class).setup().get();
		m.findViewById(R.id.creatCustom).performClick();
		Intent open = started(buildAction.class);
		buildAction b = Robolectric.buildActivity(buildAction.class, open).setup().get();
		b.findViewById(R.id.creatCustom).performClick();
		// Saving before any pick fails with the error toast.
		assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		pickShortcut(b, dial, "Dial");
		assertEquals("Dial", ((EditText) b.findViewById(R.id.labelRowText)).getText().toString());
		b.findViewById(R.id.creatCustom).performClick();
		assertTrue(b.isFinishing());
		idle();
		Cursor c = dbInstance.getInstance(app).getSqlLiteDatabase().rawQuery("select name, class, label, drawable from apps where apptype = 1", null);
		assertTrue(c.moveToFirst());
		// The package comes from the picked component, since the pick had one.
		assertEquals("com.example.alpha", c.getString(0));
		assertEquals(dial.toURI(), c.getString(1));
		// The 8 × 8 icon was stored as PNG bytes.
		assertNotNull(c.getBlob(3));
		c.close();

		ApplicationInfo custom = null;
		// After the save broadcast and an idle, the shared list holds the new type 1 entry.
		for (ApplicationInfo a : TaskbarView.mApplications)
			if (a.type == 1)
				custom = a;
		assertEquals("Dial", custom.title);
		assertNotNull(custom.icon);

		Intent slot = new Intent(app, quickList.class).putExtra("id", 4);
		quickList q = Robolectric.buildActivity(quickList.class, slot).setup().get();
		ListView list = (ListView) q.findViewById(R.id.list);
		int pos = TaskbarView.mApplications.indexOf(custom);
		// Tapping the row at the entry's index in slot 4's picker assigns the action to that slot.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		idle();
		bar.updateUI(TaskbarView.SBTN_SHOW);
		idle();
		// Older started intents are cleared so that the next one is the slot's launch.
		shadowOf(app).clearNextStartedActivities();
		bar.findViewById(R.id.add4).performClick();
		Intent launched = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, launched.getAction());
		assertEquals("tel:123", launched.getDataString());
	}

	@Test
	public void shortcutWithoutIntentOrLabelIsNotSaved() throws Exception {
		startService();
		buildAction b = Robolectric.buildActivity(buildAction.class).setup().get();
		pickShortcut(b, null, "Nothing");
		assertEquals(app.getString(R.string.applicationnotsupported), ShadowToast.getTextOfLatestToast());
		// This pick succeeds, but the label it fills in is then cleared, so save fails on the
		// label check and neither attempt writes a row.
		pickShortcut(b, dial, "Dial");
		((EditText) b.findViewById(R.id.labelRowText)).setText("");
		b.findViewById(R.id.creatCustom).performClick();
		assertEquals(app.getString(R.string.labeltext), ShadowToast.getTextOfLatestToast());
		assertEquals(0, customCount());
	}

	@Test
	public void privilegedCallIsLaunchedAsCall() throws Exception {
		Intent call = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.parse("tel:555"));
		// "Aaa call" sorts before Alpha, so this action sits at grid position 0.
		dbInstance.getInstance(app).addCustom(call.toURI(), null, "com.example.alpha", "Aaa call");
		TaskbarView bar = startService();
		bar.updateUI(TaskbarView.SBTN_SHOW);
		idle();
		grid(bar).performItemClick(null, 0, 0);
		assertEquals(Intent.ACTION_CALL, shadowOf(app).getNextStartedActivity().getAction());
	}

	@Test
	public void unlicensedLimitIsFiveActions() throws Exception {
		// Five custom rows already reach the limit, so the next create is refused with
		// shortcut_over.
		for (int i = 0; i < 5; i++)
			dbInstance.getInstance(app).addCustom(dial.toURI(), null, "com.example.alpha", "Dial " + i);
		startService();
		ManageLabel m = Robolectric.buildActivity(ManageLabel.class).setup().get();
		m.findViewById(R.id.creatCustom).performClick();
		assertEquals(app.getString(R.string.shortcut_over), ShadowToast.getTextOfLatestToast());
		assertNull(started(buildAction.class));
	}

	@Test
	public void popupEditsAndDeletesAction() throws Exception {
		dbInstance.getInstance(app).addCustom(dial.toURI(), null, "com.example.alpha", "Dial");
		startService();
		ManageLabel m = Robolectric.buildActivity(ManageLabel.class).setup().get();
		ListView customs = (ListView) m.findViewById(R.id.customstab);
		assertEquals(1, customs.getAdapter().getCount());
		// Tapping a custom row shows a popup whose edit entry starts buildAction in edit mode.
		customs.performItemClick(customs.getAdapter().getView(0, null, customs), 0, 0);
		PopupWindow w = shadowOf(app).getLatestPopupWindow();
		w.getContentView().findViewById(R.id.quicklabeledit).performClick();
		Intent edit = started(buildAction.class);
		assertTrue(edit.getBooleanExtra("isEdit", false));
		buildAction b = Robolectric.buildActivity(buildAction.class, edit).setup().get();
		EditText label = (EditText) b.findViewById(R.id.labelRowText);
		assertEquals("Dial", label.getText().toString());
		label.setText("Call home");
		b.findViewById(R.id.creatCustom).performClick();
		idle();
		// Editing updates the row in place, so there is still only one.
		assertEquals(1, customCount());
		boolean renamed = false;
		for (ApplicationInfo a : TaskbarView.mApplications)
			renamed |= "Call home".equals(a.title);
		assertTrue(renamed);

		customs.performItemClick(customs.getAdapter().getView(0, null, customs), 0, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.quicklabeldelete).performClick();
		// Deleting asks for confirmation; the positive button removes the row, the list entry and
		// the bar's type 1 item.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, customCount());
		assertEquals(0, customs.getAdapter().getCount());
		for (ApplicationInfo a : TaskbarView.mApplications)
			assertEquals(0, a.type);
	}
}
