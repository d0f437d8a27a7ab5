/*
 * Holds one taskbar label's text, icon, mask, z-order and row id in public fields that setItem
 * fills in one call. Two labels count as equal when their text and icon are equal, whatever their
 * mask, zorder and _id.
 */
package com.smart.taskbar;

import android.graphics.drawable.Drawable;

public class LabelInfo {
	public String Label;
	public Drawable icon;
	public int mask;
	public int zorder;
	public int _id;

	public void setItem(String label, Drawable i, int mask, int zorder, int _id){
		this.Label = label;
		this.icon  = i;
		this.mask   = mask;
		this.zorder = zorder;
		this._id = _id;
	}

	@Override
	public boolean equals(Object other) {
		boolean result = false;
		if (other == this) {
			result = true;
		} else if (!(other instanceof LabelInfo)) {
			result = false;
		} else {
			LabelInfo that = (LabelInfo) other;
			// Mask, zorder and _id take no part here, so labels that differ only in these compare
			// equal.
			result = (this.Label.equals(that.Label) && this.icon.equals(that.icon));
		}
		return result;
	}

	/** Built from the same fields as equals, so equal labels share a hash. */
	@Override
	public int hashCode() {
		int result = (Label != null ? Label.hashCode() : 0);
		return 31 * result + (icon != null ? icon.hashCode() : 0);
	}
}
