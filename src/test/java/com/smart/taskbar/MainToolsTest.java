/*
 * Exercises the main screen's Activate, Quick and Calibrate tools against a running
 * TaskbarService. The activate dialog saves a toggle only when it differs from the running
 * service's value and then restarts the service. The quick dialog's slots open the quickList
 * picker, which writes to the quick table, and the bar's button launches the stored app. Calibrate
 * saves a point that a newly started bar uses for its handle. nextService pops one started-service
 * intent per call, so each restart is counted exactly once.
 */
package com.smart.taskbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.smart.taskbar.dialog.activateMode;
import com.smart.taskbar.dialog.quickDialog;

/** The main screen's Activate, Quick and Calibrate tools. */
public class MainToolsTest extends AppTestBase {

	private SharedPreferences taskbarPrefs() {
		return app.getSharedPreferences("taskbar", Context.MODE_PRIVATE);
	}

	private TaskbarActivity launch() throws Exception {
		TaskbarActivity a = Robolectric.buildActivity(TaskbarActivity.class).setup().get();
		idleUntil(() -> TaskbarService.isRunning);
		return a;
	}

	private Intent nextService() {
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void activateModeSavesTogglesAndRestartsService() throws Exception {
		// Presets trigger to true, so the dialog and the service both start with it on.
		taskbarPrefs().edit().putBoolean("trigger", true).commit();
		TaskbarActivity a = launch();
		startService();
		// Clears earlier starts so that nextService afterwards reflects only restarts caused by
		// the toggles.
		shadowOf(app).clearStartedServices();
		a.findViewById(R.id.activate).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof activateMode);
		ToggleButton on = (ToggleButton) d.findViewById(R.id.taskswitch);
		ToggleButton left = (ToggleButton) d.findViewById(R.id.leftswitch);
		ToggleButton trigger = (ToggleButton) d.findViewById(R.id.trigger);
		ToggleButton status = (ToggleButton) d.findViewById(R.id.toggle_statusBar);
		// Initial states: the bar is on, left and trigger are on, and the status-bar mode is off.
		assertTrue(on.isChecked());
		assertTrue(left.isChecked());
		assertTrue(trigger.isChecked());
		assertFalse(status.isChecked());

		trigger.performClick(); // service has triggerSide true, so false differs
		assertFalse(taskbarPrefs().getBoolean("trigger", true));
		// A changed value is saved, the service is stopped, and it is started again.
		assertEquals(TaskbarService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertNotNull(nextService());

		left.performClick();
		assertFalse(taskbarPrefs().getBoolean("left", true));
		assertNotNull(nextService());
		left.performClick(); // back to the running service's own value: not saved, no restart
		assertFalse(taskbarPrefs().getBoolean("left", true));
		// No new start proves that returning to the service's own value caused no restart.
		assertNull(nextService());

		// Turning on the status-bar mode saves status and disables trigger and left.
		status.performClick();
		assertTrue(taskbarPrefs().getBoolean("status", false));
		assertFalse(trigger.isEnabled());
		assertFalse(left.isEnabled());

		// Turning the bar off stops the service and disables the status toggle. Turning it back on
		// re-enables the toggle.
		on.performClick();
		assertFalse(status.isEnabled());
		assertNotNull(shadowOf(app).getNextStoppedService());
		on.performClick();
		assertTrue(status.isEnabled());
	}

	@Test
	public void quickDialogShowsSlotsAndPickerStoresChoice() throws Exception {
		TaskbarActivity a = launch();
		TaskbarView bar = startService();
		a.findViewById(R.id.quick).performClick();
		quickDialog d = (quickDialog) ShadowDialog.getLatestDialog();
		// Empty slots show the quickadd drawable. A filled slot shows anything else.
		for (int id : new int[] { R.id.activityAdd1, R.id.activityAdd2, R.id.activityAdd3, R.id.activityAdd4, R.id.activityAdd5 })
			assertEquals(R.drawable.quickadd, shadowOf(((ImageView) d.findViewById(id)).getDrawable()).getCreatedFromResId());
		ImageView slot1 = (ImageView) d.findViewById(R.id.activityAdd1);
		// Tapping a slot starts quickList with id set to the slot number, here 1.
		slot1.performClick();
		Intent pick = started(quickList.class);
		assertEquals(1, pick.getIntExtra("id", -1));

		ActivityController<quickList> c = Robolectric.buildActivity(quickList.class, pick).setup();
		ListView list = (ListView) c.get().findViewById(R.id.list);
		// Remove is visible in the picker when it is opened for a slot.
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.quickRemove).getVisibility());
		View row = list.getAdapter().getView(1, null, list); // Beta
		// Picking Beta stores one quick row: column 1 holds the package and column 4 the slot, 1.
		// Quick list Added is then broadcast.
		list.performItemClick(row, 1, 1);
		idle();
		assertTrue(c.get().isFinishing());
		Cursor q = dbInstance.getInstance(app).getQuickPKG();
		assertEquals(1, q.getCount());
		q.moveToFirst();
		assertEquals("com.example.beta", q.getString(1));
		assertEquals(1, q.getInt(4));
		q.close();
		assertTrue(broadcast("Taskbar.QuickList.Added"));
		// Once the bar redraws its buttons, add1 launches Beta's main activity.
		bar.updateUI(TaskbarView.SBTN_SHOW);
		idle();
		bar.findViewById(R.id.add1).performClick();
		assertEquals(new ComponentName("com.example.beta", "com.example.beta.Main"),
				shadowOf(app).getNextStartedActivity().getComponent());

		d.dismiss();
		a.findViewById(R.id.quick).performClick();
		// The dialog shown again is the same object d, so its views reflect the reload: slot 2 is
		// still empty and slot 1 now shows Beta.
		assertEquals(R.drawable.quickadd, shadowOf(((ImageView) d.findViewById(R.id.activityAdd2)).getDrawable()).getCreatedFromResId());
		assertNotEquals(R.drawable.quickadd, shadowOf(slot1.getDrawable()).getCreatedFromResId());

		// Close leaves the slot in place. Remove deletes the row, and after idle both the bar's
		// add1 and the dialog's slot 1 show quickadd again.
		quickList close = Robolectric.buildActivity(quickList.class, pick).setup().get();
		close.findViewById(R.id.quickClose).performClick();
		assertEquals(1, dbInstance.getInstance(app).getQuickPKG().getCount());
		quickList remove = Robolectric.buildActivity(quickList.class, pick).setup().get();
		remove.findViewById(R.id.quickRemove).performClick();
		assertEquals(0, dbInstance.getInstance(app).getQuickPKG().getCount());
		idle();
		assertEquals(R.drawable.quickadd, shadowOf(((ImageView) bar.mButtonsView.findViewById(R.id.add1)).getDrawable()).getCreatedFromResId());
		d.dismiss();
		a.findViewById(R.id.quick).performClick();
		assertEquals(R.drawable.quickadd, shadowOf(slot1.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void proQuickDialogHasTenSlots() throws Exception {
		// With the key package there are ten slots. Slot 8 is filled with Gamma beforehand and
		// must show its icon, and slot 10 opens the picker with id 10.
		installKey();
		dbInstance.getInstance(app).addQuickPKG(8, "com.example.gamma", "Gamma", null, -1);
		TaskbarActivity a = launch();
		startService();
		a.findViewById(R.id.quick).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.activityAdd10).performClick();
		assertEquals(10, started(quickList.class).getIntExtra("id", -1));
		assertNotEquals(R.drawable.quickadd,
				shadowOf(((ImageView) d.findViewById(R.id.activityAdd8)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void calibrateStoresPointAndHandleFollowsIt() throws Exception {
		taskbarPrefs().edit().putBoolean("left", false).commit();
		TaskbarView old = startService();
		// Opening Calibrate stops the running service.
		ActivityController<Calibrate> c = Robolectric.buildActivity(Calibrate.class).setup();
		assertEquals(TaskbarService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// Touches each of the three targets at the same point, with identical down and event
		// times. The third touch finishes the screen and saves point as 4.0.
		for (int id : new int[] { R.id.cal1, R.id.cal2, R.id.cal3 }) {
			long t = SystemClock.uptimeMillis();
			c.get().findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20.5f, 10, 0));
		}
		assertTrue(c.get().isFinishing());
		assertEquals(4.0f, taskbarPrefs().getFloat("point", 0), 0.01f);
		assertNotNull(nextService());
		// Destroys the service and starts a new one, so the handle width comes from the stored
		// point when the bar is built: 5.
		service.destroy();
		TaskbarView bar = startService();
		assertEquals(5, bar.mHandleView.getLayoutParams().width);
	}
}
