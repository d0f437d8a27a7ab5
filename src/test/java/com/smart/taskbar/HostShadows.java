/*
 * Robolectric shadows that send chosen Activity, TabActivity, TabHost and TabSpec behaviour back
 * to the framework's own code. Each @Implementation method calls a @Direct reflector method on the
 * real object, which runs the framework method instead of re-entering the shadow. The empty
 * shadows for TabHost and TabSpec declare no implementation methods, so the framework code in
 * those classes runs unchanged. RealTabActivity extends RealActivityGroup, which extends
 * RealShowDialog, so tab screens also get the real dialog order.
 */
package com.smart.taskbar;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.os.Bundle;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host settings. A few of Robolectric's built-in shadows replace framework behaviour that the app
 * relies on; these shadows let the framework's own code run instead.
 */
public class HostShadows {

	/**
	 * Robolectric's showDialog calls onPrepareDialog before the dialog's onCreate and only on the
	 * first showing. Android creates the dialog first and prepares it on every showing.
	 */
	@Implements(Activity.class)
	public static class RealShowDialog extends ShadowActivity {
		/**
		 * Robolectric fills this in with the activity being shadowed. The reflector needs it as
		 * the target of the direct call.
		 */
		@RealObject
		private Activity realActivity;

		@Implementation
		protected void showDialog(int id) {
			// Sends the one-argument form through the two-argument form, so both run Android's
			// create-then-prepare order.
			showDialog(id, null);
		}

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			// The @Direct call runs Activity's own showDialog on realActivity. Calling the method
			// on this shadow would recurse into this override.
			return reflector(ActivityReflector.class, realActivity).showDialog(id, args);
		}
	}

	/**
	 * Declares the Activity method that the reflector reaches directly, past any shadow.
	 */
	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		boolean showDialog(int id, Bundle args);
	}

	/**
	 * Robolectric's TabActivity hands out a detached TabHost without tab content; Android's puts
	 * the TabHost layout in the activity.
	 */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends RealShowDialog {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends RealActivityGroup {
		@RealObject
		private TabActivity realTabActivity;

		@Implementation
		protected TabHost getTabHost() {
			// Returns the TabHost from Android's own code, which is the one in the activity's
			// layout, so tests can reach its tabs and content.
			return reflector(TabActivityReflector.class, realTabActivity).getTabHost();
		}
	}

	@ForType(TabActivity.class)
	interface TabActivityReflector {
		@Direct
		TabHost getTabHost();
	}

	/** Lets TabHost's own tab handling run in place of Robolectric's list of tab specs. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	/** Lets TabSpec build its own indicator and content. */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
