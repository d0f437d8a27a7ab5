/*
 * Holds one taskbar entry: icon, title, launch intent, and the flags and ids that other code fills
 * in. setActivity builds a launcher intent for a component. Equality and hashing both use the
 * title and the component's class name, so two entries for the same activity with the same label
 * count as duplicates.
 */
package com.smart.taskbar;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;

public class ApplicationInfo {
	public Drawable icon;
	public Intent intent;
	public CharSequence title;
	public boolean filtered;
	public boolean avaliable = true;
	public boolean running = false;
	public int type;
	public int widgetID;
	public int mask;
	public int _id;

	/**
	 * Replaces any earlier intent, and launchFlags overwrite the intent's flags rather than adding
	 * to them.
	 */
	public final void setActivity(ComponentName className, int launchFlags, int id) {
		intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(className);
		intent.setFlags(launchFlags);
		_id = id;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (!(o instanceof ApplicationInfo))
			return false;

		ApplicationInfo that = (ApplicationInfo) o;

		// Needs a non-null title and an intent with a component on this object, and a component on
		// the other.
		if (!title.equals(that.title))
			return false;
		else if (!(intent.getComponent().getClassName()).equals(
				(that.intent.getComponent().getClassName())))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int result;
		result = (title != null ? title.hashCode() : 0);
		String str = intent.getComponent().getClassName();
		result = 31 * result + (str != null ? str.hashCode() : 0);
		return result;
	}
}
