package com.smart.taskbar;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host setting: Robolectric's ShadowActivity replaces Activity.showDialog with its own version,
 * which calls onPrepareDialog before the dialog's onCreate and only on the first showing. Android
 * creates the dialog first and prepares it on every showing, as the app's dialogs expect; this
 * shadow lets the framework's own showDialog run.
 */
@Implements(Activity.class)
public class RealShowDialog extends ShadowActivity {
	@RealObject
	private Activity realActivity;

	@Implementation
	protected void showDialog(int id) {
		showDialog(id, null);
	}

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return reflector(ActivityReflector.class, realActivity).showDialog(id, args);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		boolean showDialog(int id, Bundle args);
	}
}
