/*
 * Shows the xml/preferences screen, and on every pause it stops TaskbarService, clears the shared
 * app list and starts the service again.
 */
package com.smart.taskbar;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Preference screen (xml/preferences) for the keys that TaskbarService reads. Leaving the screen
 * restarts the service so that it picks up the new values.
 */
public class settings extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Smart Taskbar - Settings");
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stopping first forces a new service instance; startService on a running service would
		// not create it anew.
		stopService(new Intent(getApplicationContext(), TaskbarService.class));
		// The new bar loads its app list afresh, with the chosen icon and text sizes.
		TaskbarView.mApplications = null;
		startService(new Intent(getApplicationContext(), TaskbarService.class));
	}
}
