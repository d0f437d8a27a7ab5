/*
 * A GridView that, while TaskbarService.slideClose is set, broadcasts "com.smart.taskbar.hide"
 * after a mostly horizontal swipe, and still passes every event to GridView's own handling.
 */
package com.smart.taskbar;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class myGridView extends GridView {
	float deltaX, deltaY;
	Context mContext;

	public myGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	public myGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

	}

	public myGridView(Context context) {
		super(context);
		mContext = context;

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(TaskbarService.slideClose){
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
	
				deltaX = ev.getX();
				deltaY = ev.getY();
	
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
	
				// Thresholds are dp scaled by TaskbarService.scale and rounded: at scale 1.5, the
				// horizontal move must exceed 150.5 px and the vertical move stay under 75.5 px.
				if (Math.abs(ev.getX() - deltaX) > 100 * TaskbarService.scale
								+ 0.5f
						&& Math.abs(ev.getY() - deltaY) < 50 * TaskbarService.scale
								+ 0.5f) {
					// a horizontal swipe hides the taskbar
					mContext.sendBroadcast(new Intent("com.smart.taskbar.hide"));
	
				}
			}
		}

		// Called on every path, so scrolling and item clicks keep working whether or not the hide
		// broadcast was sent.
		return super.onTouchEvent(ev);
	}
}
