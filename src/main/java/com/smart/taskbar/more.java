/*
 * Only inflates the xml/more preference list; what each entry opens is set in that resource, not
 * in code here.
 */
package com.smart.taskbar;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * "More" screen opened from the About dialog: each entry of xml/more opens the store page of a
 * related package.
 */
public class more extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.more);
	}
}
