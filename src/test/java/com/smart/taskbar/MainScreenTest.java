package com.smart.taskbar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainScreenTest extends AppTestBase {

	@Test
	public void startBuildsDatabaseAndStartsService() throws Exception {
		ActivityController<TaskbarActivity> c = Robolectric.buildActivity(TaskbarActivity.class).setup();
		TaskbarActivity a = c.get();
		idleUntil(() -> TaskbarService.isRunning);
		Intent started = shadowOf(a).getNextStartedService();
		assertEquals(TaskbarService.class.getName(), started.getComponent().getClassName());
		Cursor groups = dbInstance.getInstance(a).getGroups();
		assertEquals(3, groups.getCount());
		groups.close();
		Cursor apps = dbInstance.getInstance(a).getAppsPKG();
		assertEquals(4, apps.getCount());
		apps.close();
		TaskbarView bar = startService();
		assertEquals(4, TaskbarView.mApplications.size());
		assertEquals(4, TaskbarView.mLabels.size());
	}
}
