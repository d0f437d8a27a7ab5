/*
 * Reuses appPopUp's window and its placement next to an anchor, but with its own content. The
 * constructor inflates one of two layouts and sets it as the content view, and onCreate is
 * overridden to do nothing. setClickCallBack then hands a single listener to every direct child of
 * the quickcontact container.
 */
package com.smart.taskbar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Edit/delete/add popup of the label management screen: appPopUp's window and placement next to
 * an anchor view, with its own layout. The one-argument form shows layout popup (edit, delete,
 * add); the two-argument form with a non-zero value shows pop_no_add (edit, delete).
 */
public class BetterPopupWindow extends appPopUp {
	private View root;

	public BetterPopupWindow(View anchor) {
		this(anchor, 0);
	}

	public BetterPopupWindow(View anchor, int noAdd) {
		super(anchor, -1, null, false, 0);
		root = LayoutInflater.from(anchor.getContext()).inflate(noAdd == 0 ? R.layout.popup : R.layout.pop_no_add, null);
		setContentView(root);
	}

	/** The constructor sets the layout; appPopUp's app actions are not used here. */
	@Override
	protected void onCreate() {
	}

	/**
	 * Every entry of the quickcontact group gets the listener, which dispatches on the view id.
	 */
	@Override
	public void setClickCallBack(View.OnClickListener lis) {
		// Only direct children get the listener, so the callback must tell the buttons apart by
		// their ids.
		ViewGroup parent = (ViewGroup) root.findViewById(R.id.quickcontact);
		for (int x = 0; x < parent.getChildCount(); x++)
			parent.getChildAt(x).setOnClickListener(lis);
	}
}
