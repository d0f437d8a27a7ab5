/*
 * A ViewFlipper that changes its child on horizontal swipes. onInterceptTouchEvent watches each
 * gesture and takes it away from the children once horizontal travel passes the touch slop, so
 * taps still reach the children. onTouchEvent then compares the up position with the down position
 * stored in deltaX and deltaY. A left swipe shows the next child and a right swipe the previous
 * one, each with a 500 ms slide animation.
 */
package com.smart.taskbar;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

public class myFlipView extends ViewFlipper {
	Context mContext;
	/**
	 * Down-event coordinates, written by both handlers so onTouchEvent still has them when the
	 * down event went only through the intercept.
	 */
	float deltaX, deltaY;

	/**
	 * Set once a move passes the slop; it makes onInterceptTouchEvent return true and is cleared
	 * on down, up and cancel.
	 */
	private boolean mIsBeingDragged = false;
	private float mLastMotionX;
	private int mTouchSlop;

	public myFlipView(Context context) {
		super(context);
		mContext = context;
		final ViewConfiguration configuration = ViewConfiguration
				.get(mContext);
		mTouchSlop = configuration.getScaledTouchSlop();
	}

	public myFlipView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		final ViewConfiguration configuration = ViewConfiguration
				.get(mContext);
		mTouchSlop = configuration.getScaledTouchSlop();
	}

	/**
	 * Paired with outToLeftAnimation for showNext: the new child slides in from one parent width
	 * to the right while the old one leaves to the left.
	 */
	protected Animation inFromRightAnimation() {

		Animation inFromRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	protected Animation outToLeftAnimation() {
		Animation outtoLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}

	/**
	 * Paired with outToRightAnimation for showPrevious, the mirror of the next-child slide.
	 */
	protected Animation inFromLeftAnimation() {
		Animation inFromLeft = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, -1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	protected Animation outToRightAnimation() {
		Animation outtoRight = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, +1.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(500);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}

	/**
	 * Always returns true so this view keeps receiving the rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Log.d("taskbar", "in viewflop");
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			Log.d("taskbar", "in viewflop 1");
			deltaX = ev.getX();
			deltaY = ev.getY();

		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			Log.d("taskbar", "in viewflop 2");
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
			}

			// The first two tests together mean dx < -50, and vertical travel must stay under 50
			// px (unscaled pixels). Down at x=300 and up at x=200 gives dx=-100, which shows the
			// next child; dx=+100 takes the second branch.
			if (ev.getX() - deltaX < 50f
					&& Math.abs(ev.getX() - deltaX) > 50f
					&& Math.abs(ev.getY() - deltaY) < 50f) {
				// swipe to the left
				this.setInAnimation(inFromRightAnimation());
				this.setOutAnimation(outToLeftAnimation());
				this.showNext();
			} else if (ev.getX() - deltaX > 50
					&& Math.abs(ev.getX() - deltaX) > 50f
					&& Math.abs(ev.getY() - deltaY) < 50f) {
				// swipe to the right
				this.setInAnimation(inFromLeftAnimation());
				this.setOutAnimation(outToRightAnimation());
				this.showPrevious();
			}
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			Log.d("taskbar", "in viewflop 3");
		} else if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
			Log.d("taskbar", "in viewflop 4");
			if (mIsBeingDragged) {
				mIsBeingDragged = false;
			}
		}

		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.d("taskbar", "in intercept");

		final int action = ev.getAction();

		// Once a drag has started, later moves are claimed at once without measuring again.
		if ((action == MotionEvent.ACTION_MOVE) && (mIsBeingDragged)) {
			Log.d("taskbar", "in intercept 1");
			return true;
		}

		// Masking drops the pointer-index bits so multi-touch variants of these actions match the
		// cases.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_MOVE:
			Log.d("taskbar", "in intercept 2");

			// Only horizontal movement past the touch slop starts a drag.
			final float x = ev.getX();
			// Only x distance counts, so a mostly vertical move never starts a drag here.
			final int xDiff = (int) Math.abs(x - mLastMotionX);
			Log.d("taskbar", "mTouchSlop: " + mTouchSlop);
			if (xDiff > mTouchSlop) {
				mIsBeingDragged = true;
				mLastMotionX = x;
			}
			break;

		case MotionEvent.ACTION_DOWN:
			Log.d("taskbar", "in intercept 3");
			deltaX = ev.getX();
			deltaY = ev.getY();

			// A new gesture resets the drag state and records the starting point for both the slop
			// test and the swipe test in onTouchEvent.
			mLastMotionX = ev.getX();

			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Log.d("taskbar", "in intercept 4");
			mIsBeingDragged = false;
			break;
		}

		// Returning true hands the remaining events of this gesture to onTouchEvent instead of the
		// children.
		return mIsBeingDragged;
	}
}
