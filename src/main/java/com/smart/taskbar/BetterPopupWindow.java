package com.smart.taskbar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Edit/delete/add popup of the label management screen, shown next to an anchor view. The
 * one-argument form shows layout popup (edit, delete, add); the two-argument form with a non-zero
 * value shows pop_no_add (edit, delete).
 */
public class BetterPopupWindow {
	private View root;
	private final WindowManager windowManager;
	private final PopupWindow window;
	protected final View anchor;

	public BetterPopupWindow(View anchor) {
		this(anchor, 0);
	}

	public BetterPopupWindow(View anchor, int noAdd) {
		this.anchor = anchor;
		this.window = new PopupWindow(anchor.getContext());
		// when a touch even happens outside of the window
		// make the window go away
		this.window.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					BetterPopupWindow.this.dismiss();
					return true;
				}
				return false;
			}
		});
		windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(noAdd == 0 ? R.layout.popup : R.layout.pop_no_add, null);
		window.setContentView(root);
	}

	private void preShow() {
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(root);
	}

	/**
	 * Centred horizontally above the anchor, or below it when there is no room above.
	 */
	public void showLikeQuickAction() {
		preShow();
		window.setAnimationStyle(R.style.Animations_GrowFromBottom);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		root.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		int rootWidth = root.getMeasuredWidth();
		int rootHeight = root.getMeasuredHeight();
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int xPos = (screenWidth - rootWidth) / 2;
		int yPos = anchorRect.top - rootHeight;
		if (rootHeight > anchorRect.top) {
			yPos = anchorRect.bottom;
			window.setAnimationStyle(R.style.Animations_GrowFromTop);
		}
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	public void dismiss() {
		window.dismiss();
	}

	/**
	 * Every entry of the quickcontact group gets the listener, which dispatches on the view id.
	 */
	public void setClickCallBack(View.OnClickListener lis) {
		ViewGroup parent = (ViewGroup) root.findViewById(R.id.quickcontact);
		for (int x = 0; x < parent.getChildCount(); x++)
			parent.getChildAt(x).setOnClickListener(lis);
	}

	public View getAnchorView() {
		return anchor;
	}
}
