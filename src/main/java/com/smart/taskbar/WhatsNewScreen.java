/*
 * Reads the last recorded version from the private preferences and returns if it equals app_ver.
 * Otherwise it stores app_ver first and only then builds the dialog, so even a dialog that is
 * never dismissed is not shown again for that version.
 */
package com.smart.taskbar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * What's-new dialog (layout whatsnew). It is shown once for each app_ver: the version is saved in
 * the "taskbar" preferences under "whatsnew" when the dialog opens.
 */
public class WhatsNewScreen {
	private Activity mActivity;

	public WhatsNewScreen(Activity context) {
		mActivity = context;
	}

	public void show() {
		SharedPreferences settings = mActivity.getSharedPreferences("taskbar", Context.MODE_PRIVATE);
		String version = mActivity.getResources().getString(R.string.app_ver);
		if (version.equals(settings.getString("whatsnew", ""))) {
			return;
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("whatsnew", version);
		// commit writes synchronously, before the dialog is built.
		editor.commit();

		new AlertDialog.Builder(mActivity)
				.setTitle(mActivity.getResources().getString(R.string.app_name) + " " + version)
				.setView(mActivity.getLayoutInflater().inflate(R.layout.whatsnew, null))
				.setPositiveButton(mActivity.getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// OK only dismisses the dialog; nothing else happens.
								dialog.dismiss();
							}
						}).show();
	}
}
