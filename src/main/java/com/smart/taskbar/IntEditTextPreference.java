/*
 * Keeps an int in storage while the dialog edits text: reads turn the stored int into a string,
 * and writes parse the text back to an int.
 */
package com.smart.taskbar;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

/**
 * Text preference for a number that is stored as an int, such as the handle position ("position")
 * that TaskbarService reads with getInt. An empty entry keeps the stored value.
 */
public class IntEditTextPreference extends EditTextPreference {
	public IntEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		// An absent value reads as "0"; the passed default is not used.
		return String.valueOf(getPersistedInt(0));
	}

	@Override
	protected boolean persistString(String value) {
		return value.length() > 0 && persistInt(Integer.parseInt(value));
	}
}
