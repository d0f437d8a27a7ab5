/*
 * Runs a floating launcher panel that sits collapsed as a thin trigger strip and expands into a
 * grid of apps, label tabs, quick-launch slots and an optional top bar. The constructor builds the
 * layout from TaskbarService settings, detaches the panel so the view starts collapsed, and starts
 * a background thread that reads app rows from db into the static mApplications list. The thread
 * reports back through mHandler messages, and APP_LOAD_DONE then builds the labels, selects the
 * first tab and fills the quick slots, in that order. Opening and closing go through sbtnHandler,
 * which re-attaches or detaches mButtonsView and resizes this view's window with
 * WindowManager.updateViewLayout. The static lists and flags are shared by every instance of the
 * class.
 */
package com.smart.taskbar;

import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Providing Application Launcher Layout
 */
public class TaskbarView extends FrameLayout {
	private static final String TAG = "Taskbar";
	/**
	 * True only between slideToShow and slideToHide, while mButtonsView is attached and the window
	 * fills the screen; onTouchEvent also reads it to choose which swipe it acts on.
	 */
	private boolean mIsShowing = false;
	/**
	 * X position recorded on the last ACTION_DOWN; the following ACTION_UP measures its swipe
	 * distance against this value.
	 */
	private float deltaX = 0.0f;
	/**
	 * Message codes handled by mHandler; the tab codes pick which list the grid shows next.
	 */
	private final int APP_LOAD_DONE = 0;
	private final int APP_LOAD_STARTING = 1;
	private final int APP_ITEM_ADDED = 2;
	private final int APP_TAB_CHANGED = 3;
	private final int APP_TAB_CHANGED_ACTIVE = 4;
	private final int APP_TAB_CHANGED_WIDGET = 5;
	/**
	 * Message codes handled by sbtnHandler and queued through updateUI.
	 */
	protected static final int SBTN_SHOW = 257;
	protected static final int SBTN_HIDE = 258;
	/**
	 * Static, so all instances share it. Each load runnable sets it before loading and
	 * APP_LOAD_DONE clears it; a runnable that starts while it is true returns without loading.
	 */
	public static boolean isUpdating = false;
	/**
	 * Set only while loadApplications walks the cursor; a second call during that walk logs and
	 * returns.
	 */
	public static boolean isLoading = false;

	/**
	 * Mask of the selected label tab. In tabListener, -1 selects the running or recent list,
	 * values below -1 select the widget list and values above -1 filter mApplications by bit mask.
	 */
	private int currentTab = 0;

	private ApplicationsAdapter appAdapter;
	private ImageButton mButton;
	private ImageButton mRefresh;
	private ImageButton mSetting;
	private ImageButton mHome;
	private ImageView left;
	/**
	 * Holds 10 slot views when allApp is set and 5 otherwise; refilled by setupQuickArray whenever
	 * the quick row is inflated again.
	 */
	private ImageView[] quickViews;

	/**
	 * Root layout, always a child of this view; mButtonsView is added to it when the panel opens
	 * and removed when it closes.
	 */
	public View mSWButtonLayout;
	public View mButtonsView;
	/**
	 * Assigned only when the label row is built in allApp mode; the quick-slot row is kept at its
	 * child index 0, which updateQuickView relies on.
	 */
	public View top2rows;
	public ImageView mHandleView;
	/**
	 * Holds one view per label, each tagged with its label mask as an Integer so
	 * findViewWithTag(currentTab) can find the selected tab.
	 */
	private ViewGroup mTrack;
	private GridView mGrid;

	private TextView refreshText;

	/**
	 * Filled by loadApplications on a background thread and read on the handler thread; it lives
	 * beyond any one view, so a later instance can reuse it.
	 */
	public static ArrayList<ApplicationInfo> mApplications;
	/**
	 * Rebuilt for each tab change from mApplications or mWidgets, with a blank ApplicationInfo
	 * always appended at the end.
	 */
	public static ArrayList<ApplicationInfo> mAppInLabel;
	/**
	 * Label tabs in cursor order, followed by the added "Add New" entry.
	 */
	public static ArrayList<LabelInfo> mLabels;
	public static ArrayList<ApplicationInfo> mWidgets;

	/**
	 * Indexed by slot number minus one; a null entry means the slot is empty and its view opens
	 * the quickList picker.
	 */
	private ApplicationInfo[] quickList;

	/**
	 * One listener shared by the top-bar buttons, home buttons and empty quick slots; it tells
	 * them apart by view id.
	 */
	private View.OnClickListener close = new closeListener();

	private Context mContext;
	private Vibrator feedback;
	private dbInstance db;

	/**
	 * Display density; width / scale gives the screen width in dp for the 550 dp layout checks.
	 */
	private float scale;
	toggle_popup popup;
	/**
	 * Display width in pixels when the view was built, updated by updateQuickView so later checks
	 * compare the old width with the new one.
	 */
	private int width;
	SharedPreferences settings;

	/**
	 * Builds the whole panel once, starts the app load, then leaves only the trigger strip
	 * visible.
	 */
	public TaskbarView(Context context) {
		super(context);

		isUpdating = false;
		setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mContext = context;
		settings = mContext.getSharedPreferences("taskbar",
				Context.MODE_PRIVATE);
		feedback = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

		db = dbInstance.getInstance(mContext);

		// hasHome together with useHome always selects test3; in every other case isLeftEnabled
		// chooses between test and test2.
		if (TaskbarService.hasHome == false) {
			if (TaskbarService.isLeftEnabled == false) {
				mSWButtonLayout = View.inflate(context, R.layout.test, null);
			} else {
				mSWButtonLayout = View.inflate(context, R.layout.test2, null);
			}
		} else {
			if (TaskbarService.useHome) {
				mSWButtonLayout = View.inflate(context, R.layout.test3, null);
			} else {
				if (TaskbarService.isLeftEnabled == false) {
					mSWButtonLayout = View.inflate(context, R.layout.test, null);
				} else {
					mSWButtonLayout = View.inflate(context, R.layout.test2, null);
				}
			}
		}
		mButtonsView = mSWButtonLayout.findViewById(R.id.buttons_view);
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		width = display.getWidth();
		Log.d("taskbar", "width: " + width);

		// Display metrics supply the density used to convert the pixel width to dp below.
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		scale = dm.density;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Fills child indexes 0 to 2 of mButtonsView from the 1-based pos_* settings, testing
		// pos_applist first so a slot matching it adds nothing. For example, pos_topbar = 1 and
		// pos_label = 2 put the top bar at index 0 and the label row at index 1.
		for (int x = 0; x < 3; x++) {
			if (TaskbarService.pos_applist == (x + 1)) {
			} else if (TaskbarService.pos_label == (x + 1)) {
				if (TaskbarService.allApp) {
					Log.d("taskbar", "Density: " + scale);
					// Compares the width in dp, e.g. 1280 px at density 2.0 is 640 dp and takes
					// the plus2 layouts, while 800 px at 1.5 is about 533 dp and takes the plus
					// layouts.
					if ((width / scale) >= 550) {
						((ViewGroup) mButtonsView).addView(
								inflater.inflate(R.layout.top2rowsplus2, null), x);
						top2rows = ((ViewGroup) mButtonsView)
								.findViewById(R.id.top2rows);

						((ViewGroup) top2rows).addView(
								View.inflate(mContext, R.layout.quickplus2, null),
								0);
					} else {
						((ViewGroup) mButtonsView).addView(
								inflater.inflate(R.layout.top2rowsplus, null), x);
						top2rows = ((ViewGroup) mButtonsView)
								.findViewById(R.id.top2rows);
						((ViewGroup) top2rows).addView(
								View.inflate(mContext, R.layout.quickplus, null), 0);
					}
				} else {
					((ViewGroup) mButtonsView).addView(
							inflater.inflate(R.layout.top2rows, null), x);
				}
			} else if (TaskbarService.pos_topbar == (x + 1)) {
				// topbarSide 0 and 1 pick a one-sided bar; any other value picks the bar with both
				// sides, and only that one has home2 and close2, which get the close listener
				// here.
				if (TaskbarService.topbarSide == 0) {
					((ViewGroup) mButtonsView).addView(
							View.inflate(mContext, R.layout.topbarleft, null), x);
				} else if (TaskbarService.topbarSide == 1) {
					((ViewGroup) mButtonsView).addView(
							View.inflate(mContext, R.layout.topbarright, null), x);
				} else {
					((ViewGroup) mButtonsView).addView(
							View.inflate(mContext, R.layout.topbarboth, null), x);
					mSWButtonLayout.findViewById(R.id.home2)
							.setOnClickListener(close);
					mSWButtonLayout.findViewById(R.id.close2)
							.setOnClickListener(close);
				}

			}
		}

		// Only values 0, 1 and 2 replace the background; any other value keeps the one from the
		// layout.
		if (TaskbarService.background_trans == 0) {
			mButtonsView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.application_background2));
		} else if (TaskbarService.background_trans == 2) {
			mButtonsView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.application_background3));
		} else if (TaskbarService.background_trans == 1) {
			mButtonsView.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.application_background));
		}
		// With the top bar off, the toolbar is removed and the four buttons are never looked up,
		// so they stay null; every later use of them checks the same flag.
		if (!TaskbarService.topBarSwitch) {
			((ViewGroup) mButtonsView).removeView(mSWButtonLayout
					.findViewById(R.id.toolbar));
		}

		mHandleView = (ImageView) mSWButtonLayout.findViewById(R.id.handle_view);
		if (TaskbarService.topBarSwitch) {
			mButton = (ImageButton) mSWButtonLayout.findViewById(R.id.Button01);
			mRefresh = (ImageButton) mSWButtonLayout.findViewById(R.id.Button02);
			mSetting = (ImageButton) mSWButtonLayout.findViewById(R.id.Button03);
			mHome = (ImageButton) mSWButtonLayout.findViewById(R.id.home);
		}
		// Must run after the section layouts were added, because it searches mButtonsView for the
		// add1 to add10 slots.
		setupQuickArray();

		if (TaskbarService.isLeftEnabled == true) {
			// left is the same view as mHandleView and is only assigned when isLeftEnabled is set;
			// every later use of left checks that flag first.
			left = (ImageView) mSWButtonLayout.findViewById(R.id.handle_view);
		}

		refreshText = (TextView) mSWButtonLayout.findViewById(R.id.refreshText);

		if (TaskbarService.topBarSwitch) {
			mButton.setOnClickListener(close);
			mRefresh.setOnClickListener(close);
			mSetting.setOnClickListener(close);
			mHome.setOnClickListener(close);
		}
		// click_type 1 opens on a tap and 0 on a long press; any other value leaves the trigger
		// with no listener.
		if (TaskbarService.isLeftEnabled == true
				&& TaskbarService.click_type == 1) {
			left.setOnClickListener(new expand());
		} else if (TaskbarService.isLeftEnabled == true
				&& TaskbarService.click_type == 0) {
			left.setOnLongClickListener(new expand2());
		}

		// triggerSide true shows a right-pointing image, false a left-pointing one; iconStyle
		// picks one of five sets, and other values keep the layout's image.
		if (TaskbarService.triggerSide == true
				&& TaskbarService.isLeftEnabled == true) {
			// right
			if (TaskbarService.iconStyle == 0)
				left.setImageDrawable(getResources().getDrawable(
						R.drawable.right_new));
			else if (TaskbarService.iconStyle == 1)
				left.setImageDrawable(getResources().getDrawable(
						R.drawable.right));
			else if (TaskbarService.iconStyle == 2)
				left.setImageDrawable(getResources().getDrawable(
						R.drawable.right_new2));
			else if (TaskbarService.iconStyle == 3)
				left.setImageDrawable(getResources().getDrawable(
						R.drawable.right2));
			else if (TaskbarService.iconStyle == 4)
				left.setImageDrawable(getResources().getDrawable(
						R.drawable.right_square));

		} else if (TaskbarService.triggerSide == false
				&& TaskbarService.isLeftEnabled == true) {
			// left
			if (TaskbarService.iconStyle == 0)
				left.setImageDrawable(getResources().getDrawable(
						R.drawable.left_new));
			else if (TaskbarService.iconStyle == 1)
				left.setImageDrawable(getResources()
						.getDrawable(R.drawable.left));
			else if (TaskbarService.iconStyle == 2)
				left.setImageDrawable(getResources().getDrawable(
						R.drawable.left_new2));
			else if (TaskbarService.iconStyle == 3)
				left.setImageDrawable(getResources()
						.getDrawable(R.drawable.left2));
			else if (TaskbarService.iconStyle == 4)
				left.setImageDrawable(getResources().getDrawable(
						R.drawable.left_square));
		}

		// ImageView.setAlpha(int) takes 0 to 255, so trigger_alpha is used on that scale.
		if (TaskbarService.isLeftEnabled == true)
			left.setAlpha(TaskbarService.trigger_alpha);

		if (mGrid == null) {
			mGrid = (GridView) mSWButtonLayout.findViewById(R.id.all_apps);
		}
		mTrack = (ViewGroup) mSWButtonLayout.findViewById(R.id.quickcontact);

		// Home and Back on the focused grid close the panel through hwKeyListener.
		mGrid.setOnKeyListener(new hwKeyListener());
		// The load runs off the UI thread, and its results come back as mHandler messages, which
		// run on the looper of the thread that built this view.
		Thread loadApp = new Thread(loadAppRunnable);
		loadApp.start();
		mGrid.setOnItemClickListener(new ApplicationLauncher());
		mGrid.setOnItemLongClickListener(new LongClickLauncher());

		// No adapter is set yet at this point, so this count is 0; the grid gets its adapter from
		// the handler messages later on.
		Log.d("Count", "mGrid Count " + mGrid.getCount());
		// Attaching the layout and then pulling mButtonsView out of it leaves only the handle
		// visible; slideToShow puts the panel back.
		addView(mSWButtonLayout);
		((ViewGroup) mSWButtonLayout).removeView(mButtonsView);
		mIsShowing = false;

		// Handle calibration applies only in edge-swipe mode, with no left trigger and no
		// status-bar trigger.
		if (TaskbarService.isLeftEnabled == false
				&& TaskbarService.statusBar == false) {
			setupCalPoint();
		}
		// Runs last, since it restyles views that the steps above inflated or removed.
		parseTheme();
	}

	/**
	 * findViewById gives null for any slot id the current quick layout lacks; in allApp mode all
	 * ten ids are looked up.
	 */
	private void setupQuickArray() {
		if (TaskbarService.allApp) {
			quickViews = new ImageView[10];
		} else {
			quickViews = new ImageView[5];
		}
		quickViews[0] = (ImageView) mButtonsView.findViewById(R.id.add1);
		quickViews[1] = (ImageView) mButtonsView.findViewById(R.id.add2);
		quickViews[2] = (ImageView) mButtonsView.findViewById(R.id.add3);
		quickViews[3] = (ImageView) mButtonsView.findViewById(R.id.add4);
		quickViews[4] = (ImageView) mButtonsView.findViewById(R.id.add5);
		if (TaskbarService.allApp) {
			quickViews[5] = (ImageView) mButtonsView.findViewById(R.id.add6);
			quickViews[6] = (ImageView) mButtonsView.findViewById(R.id.add7);
			quickViews[7] = (ImageView) mButtonsView.findViewById(R.id.add8);
			quickViews[8] = (ImageView) mButtonsView.findViewById(R.id.add9);
			quickViews[9] = (ImageView) mButtonsView.findViewById(R.id.add10);
		}
	}

	/**
	 * With no stored "point", starts Calibrate as a new task, which a non-activity context needs,
	 * and leaves the handle size unchanged. Otherwise it turns the stored value into a handle
	 * width in pixels. With scale 1.5, point 3 gives 3*1.5+1 = 5.5, so 5 px, and point 8 gives
	 * 8*1.5+0.5+4 = 16.5, so 16 px. A stored 0 is first replaced by the rounded scale, 2 for scale
	 * 1.5, which then gives 4 px.
	 */
	private void setupCalPoint() {
		if (!settings.contains("point")) {
			// No calibration done, launch calibration activity
			Intent mIntent = new Intent(mContext, Calibrate.class);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(mIntent);
		} else {
			int ptn = (int) settings.getFloat("point", 5);
			if (ptn == 0)
				ptn = (int) (TaskbarService.scale * 1 + 0.5f);
			// The height is always TaskbarService.triggerArea as stored; only the width depends on
			// the calibration band.
			if (ptn <= 1) {
				mHandleView.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (ptn * TaskbarService.scale + 2),
						TaskbarService.triggerArea));
			} else if ((ptn > 1 && ptn < 5)) {
				mHandleView.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (ptn * TaskbarService.scale + 1),
						TaskbarService.triggerArea));
			} else if ((ptn >= 5 && ptn <= 10)) {
				mHandleView.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (ptn * TaskbarService.scale + 0.5f + 4),
						TaskbarService.triggerArea));
			} else {
				mHandleView.setLayoutParams(new LinearLayout.LayoutParams(
						(int) (ptn * TaskbarService.scale + 0.5f + 2),
						TaskbarService.triggerArea));
			}
			// Only logs; the ×4 does not change the width that was applied.
			Log.d("taskbar", "Cal Ptn Set: "
					+ ((int) settings.getFloat("point", 5) * 4));
		}

	}

	/**
	 * Same bands as setupCalPoint without the calibration check, called by slideToHide to bring
	 * back the strip. The one difference is the lowest band, which uses ptn * 4 px with no
	 * density, so point 1 gives 4 px.
	 */
	private void setupCalPointMini() {
		int ptn = (int) settings.getFloat("point", 5);
		if (ptn == 0)
			ptn = (int) (TaskbarService.scale * 1 + 0.5f);
		if (ptn <= 1) {
			mHandleView.setLayoutParams(new LinearLayout.LayoutParams(ptn * 4,
					TaskbarService.triggerArea));
		} else if ((ptn > 1 && ptn < 5)) {
			mHandleView.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (ptn * TaskbarService.scale + 1),
					TaskbarService.triggerArea));
		} else if ((ptn >= 5 && ptn <= 10)) {
			mHandleView.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (ptn * TaskbarService.scale + 0.5f + 4),
					TaskbarService.triggerArea));
		} else {
			mHandleView.setLayoutParams(new LinearLayout.LayoutParams(
					(int) (ptn * TaskbarService.scale + 0.5f + 2),
					TaskbarService.triggerArea));
		}
		Log.d("taskbar",
				"Cal Ptn Set: " + ((int) settings.getFloat("point", 5) * 4));
	}

	/**
	 * A width of 0 keeps the strip from taking space while the panel is open; the height is
	 * scaled, e.g. triggerArea 40 at scale 1.5 gives 60 px.
	 */
	public void unSetupCalPointMini() {
		mHandleView.setLayoutParams(new LinearLayout.LayoutParams(0,
				(int) (TaskbarService.triggerArea * TaskbarService.scale + 0.5f)));

	}

	/**
	 * Show and hide always run as queued messages on the looper this handler was created on,
	 * whichever callback asked for them.
	 */
	Handler sbtnHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SBTN_SHOW:
				slideToShow();
				break;
			case SBTN_HIDE:
				slideToHide();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Queues the request, so a listener that calls this finishes its own work, such as starting an
	 * activity, before the panel changes.
	 */
	public void updateUI(int msg) {
		Message message = new Message();
		message.what = msg;
		sbtnHandler.sendMessage(message);
	}

	private class expand implements OnClickListener {
		@Override
		public void onClick(View v) {
			updateUI(SBTN_SHOW);
		}
	}

	/**
	 * Returns true so the long press is consumed and no click follows it; vibrates only when
	 * TaskbarService.feedback is set.
	 */
	private class expand2 implements OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			if (TaskbarService.feedback)
				feedback.vibrate(50);
			updateUI(SBTN_SHOW);
			return true;
		}
	}

	/**
	 * Button01 and close2 hide at once, without going through the handler. Button02 clears the
	 * grid adapter and sets appAdapter to null so the next APP_ITEM_ADDED builds a fresh one, then
	 * reloads on a new thread. Button03 opens TaskbarActivity and hides when isAmazon is set, and
	 * otherwise shows a toggle_popup anchored to the button.
	 */
	private class closeListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.Button01 || v.getId() == R.id.close2) {
				slideToHide();
			} else if (v.getId() == R.id.Button02) {
				mGrid.setAdapter(null);
				appAdapter = null;
				Thread RefreshApp = new Thread(RefreshAppRunnable);
				RefreshApp.start();
			} else if (v.getId() == R.id.Button03) {
				if (TaskbarService.isAmazon) {
					Intent mIntent2 = new Intent(mContext, TaskbarActivity.class);
					mIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(mIntent2);
					updateUI(SBTN_HIDE);
				} else {
					popup = new toggle_popup(v);
					popup.showLikeQuickAction();
					popup = null;
				}
			} else if (v.getId() == R.id.add1) {
				Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 1);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				updateUI(SBTN_HIDE);
			} else if (v.getId() == R.id.add2) {
				Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 2);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				updateUI(SBTN_HIDE);
			} else if (v.getId() == R.id.add3) {
				Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 3);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				updateUI(SBTN_HIDE);
			} else if (v.getId() == R.id.add4) {
				Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 4);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				updateUI(SBTN_HIDE);
			} else if (v.getId() == R.id.add5) {
				Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 5);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				updateUI(SBTN_HIDE);
			} else if (v.getId() == R.id.add6) {
				Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 6);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				updateUI(SBTN_HIDE);
			} else if (v.getId() == R.id.add7) {
				Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 7);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				updateUI(SBTN_HIDE);
			} else if (v.getId() == R.id.add8) {
				Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 8);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				updateUI(SBTN_HIDE);
			} else if (v.getId() == R.id.add9) {
				Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 9);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				updateUI(SBTN_HIDE);
			} else if (v.getId() == R.id.add10) {
				Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 10);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				updateUI(SBTN_HIDE);
			} else if (v.getId() == R.id.home || v.getId() == R.id.home2) {

				// With hasHome and useHome both set it sends the gohome broadcast; otherwise it
				// starts the home screen with ACTION_MAIN and CATEGORY_HOME.
				if (TaskbarService.hasHome && TaskbarService.useHome)
					mContext.sendBroadcast(new Intent("com.smart.taskbar.gohome"));
				else {
					Intent i = new Intent();
					i.setAction(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_HOME);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					mContext.startActivity(i);
				}
				updateUI(SBTN_HIDE);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Edge-swipe mode applies when there is no left trigger, no status-bar trigger and the
		// home option is not in use; in every other case the else branch runs.
		boolean b = false;
		if (!TaskbarService.isLeftEnabled && !TaskbarService.statusBar
				&& (!TaskbarService.useHome || !TaskbarService.hasHome)) {
			Log.d("taskbar", "Entering touch event x=" + ev.getX());
			if (mIsShowing == false) {
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					deltaX = ev.getX();
					if (TaskbarService.feedback)
						feedback.vibrate(50);
				} else if (ev.getAction() == MotionEvent.ACTION_UP) {
					// Opens on a horizontal swipe longer than 60 dp; at scale 1.5 the limit is
					// 90.5 px, so a press at x=300 released at x=200 (100 px) opens the panel.
					if (Math.abs(ev.getX() - deltaX) > 60 * TaskbarService.scale
							+ 0.5f) {
						Log.d("taskbar", "deltaX: " + deltaX);
						Log.d("taskbar", "Diff: " + Math.abs(ev.getX() - deltaX));
						updateUI(SBTN_SHOW);
					}
				}
			}
		} else {
			// While open with slideClose set, a swipe longer than 100 dp closes it, e.g. more than
			// 200.5 px at scale 2.0.
			if (mIsShowing && TaskbarService.slideClose) {
				Log.d("taskbar", "Entering touch event x=" + ev.getX());
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					deltaX = ev.getX();
				} else if (ev.getAction() == MotionEvent.ACTION_UP) {
					if (Math.abs(ev.getX() - deltaX) > 100 * TaskbarService.scale
							+ 0.5f) {
						updateUI(SBTN_HIDE);
					}
				}
			}

			else
				b = true;
		}
		// Returns true only in the non-swipe mode when neither the open-and-slideClose case
		// applies; both swipe branches return false.
		return b;
	}

	/**
	 * Only in allApp mode, rebuilds the quick-slot row for the current display width. The row is
	 * kept only when both the old and the new width are over 550 dp, so going from 640 dp to 400
	 * dp, or staying at 400 dp, rebuilds it. Slot views must be found again before setupQuickList,
	 * since that method draws icons into quickViews, and the listeners are bound last.
	 */
	protected void updateQuickView() {
		if (TaskbarService.allApp) {

			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			boolean isNeedChange = true;
			if ((width / scale) > 550 && (display.getWidth() / scale) > 550)
				isNeedChange = false;
			width = display.getWidth();
			Log.d("taskbar", "new width: " + width);
			if (isNeedChange) {
				for (int x = 0; x < quickViews.length; x++) {
					quickViews[x] = null;
				}
				((ViewGroup) top2rows).removeViewAt(0);

				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				if ((width / scale) < 550) {

					((ViewGroup) top2rows).addView(
							inflater.inflate(R.layout.quickplus, null), 0);
				} else {
					((ViewGroup) top2rows).addView(
							inflater.inflate(R.layout.quickplus2, null), 0);
				}
				setupQuickArray();
				setupQuickList(true);
				bindQuickList();
			}

		}
	}

	/**
	 * Does nothing if the panel is already open.
	 */
	private void slideToShow() {
		Log.d("taskbar", "mTrack count: " + mTrack.getChildCount());

		if (mIsShowing == false) {
			// draw application window
			if (!TaskbarService.isLeftEnabled) {
				unSetupCalPointMini();
			} else {
				left.setVisibility(View.GONE);
			}
			((ViewGroup) mSWButtonLayout).addView(mButtonsView);
			invalidate();

			// update layout
			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			// The window fills the screen and, unlike the collapsed window, omits
			// FLAG_NOT_FOCUSABLE, so the grid can take focus and get key events for hwKeyListener.
			WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
			mParams.height = ViewGroup.LayoutParams.FILL_PARENT;
			mParams.width = ViewGroup.LayoutParams.FILL_PARENT;
			mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
			mParams.format = PixelFormat.TRANSLUCENT;
			mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			mParams.gravity = Gravity.RIGHT;

			wm.updateViewLayout(this, mParams);
			mGrid.requestFocus();
			mIsShowing = true;

			// The running or recent tab is rebuilt on each opening so it shows current tasks.
			if (currentTab == -1) {
				mHandler.sendEmptyMessage(APP_TAB_CHANGED_ACTIVE);
			}
			Log.d("Taskbar", "+++++++++++slide to show----");
		}

	}

	/**
	 * In home mode it sends the delaunch broadcast first. It then restores the strip and detaches
	 * the panel, shrinking the window to wrap its content with FLAG_NOT_FOCUSABLE. The second
	 * assignment to flags replaces the first.
	 */
	private void slideToHide() {
		if (mIsShowing == true) {
			mIsShowing = false;
			if (TaskbarService.hasHome && TaskbarService.useHome)
				mContext.sendBroadcast(new Intent("com.smart.taskbar.delaunch"));

			if (!TaskbarService.isLeftEnabled) {
				setupCalPointMini();
			}

			((ViewGroup) mSWButtonLayout).removeView(mButtonsView);
			mSWButtonLayout.requestLayout();
			invalidate();

			WindowManager wm = (WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams params = new WindowManager.LayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			params.format = PixelFormat.TRANSLUCENT;
			params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
			params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			// triggerSide true anchors the collapsed window to the left edge and false to the
			// right edge.
			if (TaskbarService.triggerSide == true) {
				params.gravity = Gravity.LEFT;
			} else {
				params.gravity = Gravity.RIGHT;
			}
			mIsShowing = false;

			// The left trigger comes back into view at the stored vertical position.
			if (TaskbarService.isLeftEnabled) {
				left.setVisibility(View.VISIBLE);
				params.y = TaskbarService.position;
			}
			wm.updateViewLayout(this, params);
			Log.d("Taskbar", "+++++++++++slide to hide----");
		}

	}

	public boolean isShowing() {
		return mIsShowing;
	}

	/**
	 * Synchronized on this view, so it cannot overlap refreshItem or another call to itself on a
	 * different thread.
	 */
	private synchronized void loadApplications(boolean isLaunching) {

		Log.d("taskbar", "loading app");

		// scaling for dp

		Rect r = new Rect();

		int iconSize = (int) mContext.getResources().getDimension(
				android.R.dimen.app_icon_size);
		// Sizes 0 and 1 also set the grid column to 58 dp, e.g. 87 px at scale 1.5 (58*1.5+0.5 =
		// 87.5).
		if (TaskbarService.iconSize == 0) {
			iconSize = (int) mContext.getResources().getDimension(
					android.R.dimen.app_icon_size)
					- (int) (15 * TaskbarService.scale + 0.5f);

			mGrid.setColumnWidth((int) (58 * TaskbarService.scale + 0.5f));
		} else if (TaskbarService.iconSize == 1) {
			iconSize = (int) mContext.getResources().getDimension(
					android.R.dimen.app_icon_size)
					- (int) (10 * TaskbarService.scale + 0.5f);

			mGrid.setColumnWidth((int) (58 * TaskbarService.scale + 0.5f));
		} else if (TaskbarService.iconSize == 2) {

			iconSize = (int) mContext.getResources().getDimension(
					android.R.dimen.app_icon_size);
		} else if (TaskbarService.iconSize == 3) {
			iconSize = (int) mContext.getResources().getDimension(
					android.R.dimen.app_icon_size)
					+ (int) (10 * TaskbarService.scale + 0.5f);
		} else if (TaskbarService.iconSize == 4) {
		}

		// A refresh (isLaunching false) always reloads; a launch-time call with a list already
		// loaded, possibly by an earlier instance, returns without work.
		if (((isLaunching == false) || (mApplications == null))) {
			if (isLoading == false) {
				isLoading = true;

				Intent added = new Intent("com.smart.taskbar.APP_ITEM_ADDED");

				Log.d("taskbar", "populating items");

				// Cursor columns as used here: 0 row id, 1 package, 2 class name or intent URI, 3
				// title, 4 label mask, 5 type, 6 icon bytes for custom items.
				final PackageManager manager = mContext.getPackageManager();
				Cursor cur = db.getAppsPKG();

				int count = cur.getCount();

				if (mApplications == null) {
					mApplications = new ArrayList<ApplicationInfo>(count);
				}

				// The list is cleared and refilled in place, and the APP_ITEM_ADDED broadcast goes
				// out once after the clear and once for each item added.
				mApplications.clear();
				mContext.sendBroadcast(added);
				cur.moveToFirst();
				for (int i = 0; i < count; i++) {
					boolean skip = false;
					int type = cur.getInt(5);
					final ApplicationInfo application = new ApplicationInfo();
					try {
						application.title = cur.getString(3);
						if (type != 1) {
							boolean indicate = false;
							// Throws NameNotFoundException when the package is gone; the outer
							// catch then removes its rows by package name and the item is never
							// added.
							final android.content.pm.ApplicationInfo info = manager.getApplicationInfo(
									cur.getString(1), PackageManager.GET_UNINSTALLED_PACKAGES);

							application.setActivity(new ComponentName(cur
									.getString(1), cur.getString(2)),
									Intent.FLAG_ACTIVITY_NEW_TASK
											| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED,
									cur.getInt(0));
							// A missing activity icon is only fatal for apps not on external
							// storage. Apps on external storage get the sd placeholder and
							// avaliable false, so clicking them shows a toast; other apps have
							// their row removed by id and are skipped.
							try {
								application.icon = manager.getActivityIcon(new ComponentName(
										cur.getString(1), cur.getString(2)));
							} catch (NameNotFoundException e) {
								indicate = true;
								Log.d("taskbar", "loading icon from package");
							}

							if (indicate) {
								if ((info.flags & android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE)
										== android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE) {
									application.icon = mContext.getResources()
											.getDrawable(R.drawable.sym_app_on_sd);
									application.avaliable = false;
								} else {
									db.removePKGByID(cur.getLong(0));
									skip = true;
								}
							}

						} else {
							// Type 1 rows are custom items whose intent is parsed from a URI in
							// column 2; a bad URI throws URISyntaxException, which removes the row
							// by id.
							application._id = (int) cur.getLong(0);
							application.intent = Intent.getIntent(cur.getString(2));
							application.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							application.icon = null;
							byte[] data = cur.getBlob(6);
							// A null blob throws on data.length and is caught here, so such items
							// get the default launcher icon.
							try {
								Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
										data.length);
								application.icon = new BitmapDrawable(bitmap);
							} catch (Exception e) {
								application.icon = getResources().getDrawable(
										R.drawable.ic_launcher_application);
							}
							application.type = 1;
						}

						if (skip == false) {
							application.mask = cur.getInt(4);
							mApplications.add(application);
							mContext.sendBroadcast(added);
						}

					} catch (NameNotFoundException e) {
						e.printStackTrace();
						db.removePKG(cur.getString(1));
					} catch (URISyntaxException e) {
						db.removePKGByID(cur.getLong(0));
						e.printStackTrace();
					}

					// The catch blocks are inside the loop, so a row that fails still moves the
					// cursor on and the rest of the rows load.
					cur.moveToNext();
				}
				cur.close();
				// Cleared before the widget load, so the widget step is not covered by the
				// isLoading guard.
				isLoading = false;

				loadWidget();

				return;
			} else {
				Log.d("taskbar", "update running... ignoring (load app)");
				return;
			}

		}

	}

	/**
	 * Puts a new list object into mWidgets on each call. Cursor columns: 0 row id, 1 title, 2 icon
	 * resource id, 3 package, 4 widget id. Each entry opens widgetViewer in this package with its
	 * widget id as the "widgetID" extra. A null icon from PackageManager.getDrawable makes getView
	 * hide that entry.
	 */
	private void loadWidget() {
		Log.d("taskbar", "Load widget");

		mWidgets = new ArrayList<ApplicationInfo>();

		final PackageManager manager = mContext.getPackageManager();
		Cursor cur = db.getWidgets();

		int count = cur.getCount();
		cur.moveToFirst();

		if (mWidgets == null) {
			mWidgets = new ArrayList<ApplicationInfo>(count);
		}

		mWidgets.clear();

		for (int x = 0; x < count; x++) {
			ApplicationInfo temp = new ApplicationInfo();
			temp.icon = manager.getDrawable(cur.getString(3), cur.getInt(2), null);
			temp.title = cur.getString(1);
			temp.widgetID = cur.getInt(4);

			temp.setActivity(new ComponentName("com.smart.taskbar",
					"com.smart.taskbar.widgetViewer"), Intent.FLAG_ACTIVITY_NEW_TASK,
					(int) cur.getLong(0));
			temp.intent.putExtra("widgetID", temp.widgetID);

			mWidgets.add(temp);
			cur.moveToNext();
		}

		cur.close();

	}

	/**
	 * Overrides dispatchMessage, so only the message codes below are acted on.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// Clears isUpdating so another load may start, and removes the old label views before
			// rebuilding so tabs are not doubled. initTab selects the first label and queues
			// APP_TAB_CHANGED. The quick list comes after the load because custom slots take their
			// icons from mApplications.
			case APP_LOAD_DONE:
				refreshText.setVisibility(View.GONE);
				Log.d("taskbar",
						"service status 2: " + TaskbarService.isRunning);
				isUpdating = false;

				cleanUpTrack();
				Intent mInt = new Intent("com.smart.taskbar.appdone");
				mContext.sendBroadcast(mInt);
				// UI Thread
				setupLabel(true);
				bindLabels();
				initTab();
				setupQuickList(true);
				bindQuickList();

				break;

			case APP_LOAD_STARTING:
				refreshText.setVisibility(View.VISIBLE);
				break;
			// Builds the adapter on first use and otherwise just notifies it; refreshAppMask
			// relies on this after it changes masks.
			case APP_ITEM_ADDED:

				if (appAdapter == null) {
					Log.d("taskbar", "app Adapter is null, creating new one");
					appAdapter = new ApplicationsAdapter(mContext, mApplications);
					mGrid.setAdapter(appAdapter);
				} else {
					Log.d("taskbar", "item added, notified change");
					appAdapter.notifyDataSetChanged();
				}
				mGrid.setSelection(0);

				break;
			// Keeps apps whose mask holds every bit of currentTab, e.g. an app with mask 6 shows
			// under tab 2 (6 & 2 = 2) but not tab 1 (6 & 1 = 0). Tab 0 adds no apps, only the
			// blank entry.
			case APP_TAB_CHANGED:
				if (mAppInLabel == null)
					mAppInLabel = new ArrayList<ApplicationInfo>();

				mAppInLabel.clear();
				int size = mApplications.size();
				for (int x = 0; x < size; x++) {
					if ((mApplications.get(x).mask & currentTab) == currentTab) {
						if (currentTab != 0) {
							mAppInLabel.add(mApplications.get(x));
						}
					}
				}
				mAppInLabel.add(new ApplicationInfo());

				appAdapter = new ApplicationsAdapter(mContext, mAppInLabel);

				mGrid.setAdapter(appAdapter);
				mGrid.setSelection(0);

				break;
			case APP_TAB_CHANGED_ACTIVE:
				if (mAppInLabel == null)
					mAppInLabel = new ArrayList<ApplicationInfo>();
				mAppInLabel.clear();
				// sort out those running app
				ActivityManager activity = (ActivityManager) mContext
						.getSystemService(Context.ACTIVITY_SERVICE);
				// switchType 0 lists running tasks whose base package has a running process of the
				// same name, and checks only at most one process per task.
				if (TaskbarService.switchType == 0) {

					List<RunningTaskInfo> lst = activity.getRunningTasks(1000);
					List<RunningAppProcessInfo> lst2 = activity.getRunningAppProcesses();

					for (int x = 0; x < lst.size(); x++) {
						String pkgName = lst.get(x).baseActivity.getPackageName();
						String className = lst.get(x).baseActivity.getClassName();
						for (int z = 0; z < lst2.size(); z++) {
							if (pkgName.equals(lst2.get(z).processName)) {
								boolean found = false;
								int foundIndex = -1;
								// Only type 0 entries are matched. A package and class match wins
								// and ends the search; otherwise the last package-only match is
								// used. Entries checked before an exact match have running
								// cleared.
								for (int y = 0; y < mApplications.size(); y++) {
									if (mApplications.get(y).type == 0) {
										if (mApplications.get(y).intent.getComponent()
												.getPackageName().equals(pkgName))
											foundIndex = y;

										if (mApplications.get(y).intent.getComponent()
												.getPackageName().equals(pkgName)
												&& mApplications.get(y).intent
														.getComponent().getClassName()
														.equals(className)) {
											mAppInLabel.add(mApplications.get(y));
											found = true;
											break;
										} else {
											mApplications.get(y).running = false;
										}

									}
								}
								if (found == false) {
									if (foundIndex != -1) {
										mAppInLabel.add(mApplications.get(foundIndex));

									}
								}
								break;
							}
						}

					}
					mAppInLabel.add(new ApplicationInfo());
					appAdapter = new ApplicationsAdapter(mContext, mAppInLabel);

					mGrid.setAdapter(appAdapter);
					mGrid.setSelection(0);

				} else {
					// Any other switchType lists up to 20 recent tasks and matches them to apps
					// the same way.
					List<RecentTaskInfo> lst = activity.getRecentTasks(20, 0);
					for (int x = 0; x < lst.size(); x++) {
						String pkgName = lst.get(x).baseIntent.getComponent()
								.getPackageName();
						String className = lst.get(x).baseIntent.getComponent()
								.getClassName();
						boolean found = false;
						int foundIndex = -1;
						for (int y = 0; y < mApplications.size(); y++) {
							if (mApplications.get(y).type == 0) {
								if (mApplications.get(y).intent.getComponent()
										.getPackageName().equals(pkgName))
									foundIndex = y;

								if (mApplications.get(y).intent.getComponent()
										.getPackageName().equals(pkgName)
										&& mApplications.get(y).intent.getComponent()
												.getClassName().equals(className)) {

									mAppInLabel.add(mApplications.get(y));
									found = true;
									break;
								}

							}
						}
						if (found == false) {
							if (foundIndex != -1) {
								mAppInLabel.add(mApplications.get(foundIndex));
							}
						}

					}
					List<RunningAppProcessInfo> lst2 = activity.getRunningAppProcesses();

					// Because of the break, running ends true exactly when some process name
					// equals the package; an empty process list leaves it unchanged.
					for (int z = 0; z < mAppInLabel.size(); z++) {
						String pkgName = mAppInLabel.get(z).intent.getComponent()
								.getPackageName();
						for (int y = 0; y < lst2.size(); y++) {

							if (lst2.get(y).processName.equals(pkgName)) {
								ApplicationInfo tempInfo = mAppInLabel.get(z);
								tempInfo.running = true;
								mAppInLabel.set(z, tempInfo);
								break;
							} else {
								if (mAppInLabel.get(z).running) {
									ApplicationInfo tempInfo = mAppInLabel.get(z);
									tempInfo.running = false;
									mAppInLabel.set(z, tempInfo);
								}
							}
						}

					}
				}

				mAppInLabel.add(new ApplicationInfo());
				appAdapter = new ApplicationsAdapter(mContext, mAppInLabel);

				mGrid.setAdapter(appAdapter);
				mGrid.setSelection(0);
				break;

			// Shows a copy of mWidgets plus the blank entry.
			case APP_TAB_CHANGED_WIDGET:
				if (mAppInLabel == null)
					mAppInLabel = new ArrayList<ApplicationInfo>();

				mAppInLabel.clear();
				for (int x = 0; x < mWidgets.size(); x++) {
					mAppInLabel.add(mWidgets.get(x));

				}
				mAppInLabel.add(new ApplicationInfo());

				appAdapter = new ApplicationsAdapter(mContext, mAppInLabel);

				mGrid.setAdapter(appAdapter);
				mGrid.setSelection(0);

				break;
			}
		}
	};

	/**
	 * Passes resource 0 to ArrayAdapter because getView inflates R.layout.application itself. The
	 * constructor also sets the grid column width for sizes 0 and 1. For example, a 72 px
	 * app_icon_size at scale 1.5 gives 72-23 = 49 px for size 0 and 72-15 = 57 px for size 1,
	 * while size 4 is a fixed 92.
	 */
	private class ApplicationsAdapter extends ArrayAdapter<ApplicationInfo> {

		private Rect mOldBounds = new Rect();
		private int iconSize = (int) mContext.getResources().getDimension(
				android.R.dimen.app_icon_size);
		private float fontSize = 12.0f;

		public ApplicationsAdapter(Context context, ArrayList<ApplicationInfo> apps) {
			super(context, 0, apps);

			if (TaskbarService.iconSize == 0) {
				iconSize = (int) mContext.getResources().getDimension(
						android.R.dimen.app_icon_size)
						- (int) (15 * TaskbarService.scale + 0.5f);

				mGrid.setColumnWidth((int) (58 * TaskbarService.scale + 0.5f));
			} else if (TaskbarService.iconSize == 1) {
				iconSize = (int) mContext.getResources().getDimension(
						android.R.dimen.app_icon_size)
						- (int) (10 * TaskbarService.scale + 0.5f);

				mGrid.setColumnWidth((int) (58 * TaskbarService.scale + 0.5f));
			} else if (TaskbarService.iconSize == 2) {

				iconSize = (int) mContext.getResources().getDimension(
						android.R.dimen.app_icon_size);
			} else if (TaskbarService.iconSize == 3) {
				iconSize = (int) mContext.getResources().getDimension(
						android.R.dimen.app_icon_size)
						+ (int) (10 * TaskbarService.scale + 0.5f);
			} else if (TaskbarService.iconSize == 4) {
				iconSize = 92;
			}
			// fontSize 0 gives 12 dip text and any other value gives 15 dip.
			if (TaskbarService.fontSize == 0) {
				fontSize = 12.0f;
			} else {
				fontSize = 15.0f;
			}

		}

		/**
		 * Rescales each icon once and stores the result in info.icon with filtered set, so later
		 * calls reuse it. The icon is fitted to iconSize with its aspect ratio kept and drawn into
		 * a bitmap scaled by density. A 96×48 icon with iconSize 48 gets height 24, then a 72×36
		 * bitmap at scale 1.5.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ApplicationInfo info = getItem(position);

			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater
						.inflate(R.layout.application, parent, false);
			}

			Drawable icon = info.icon;

			// Start icon configuration
			if (icon != null) {
				if (!info.filtered) {

					int width = iconSize;
					int height = iconSize;

					final int iconWidth = icon.getIntrinsicWidth();
					final int iconHeight = icon.getIntrinsicHeight();

					if (icon instanceof PaintDrawable) {
						PaintDrawable painter = (PaintDrawable) icon;
						painter.setIntrinsicWidth(width);
						painter.setIntrinsicHeight(height);
					}

					if (width > 0 && height > 0 && (width != iconWidth || height != iconHeight)) {

						final float ratio = (float) iconWidth / iconHeight;

						if (iconWidth > iconHeight) {
							height = (int) (width / ratio);
						} else if (iconHeight > iconWidth) {
							width = (int) (height * ratio);
						}

						// Icons that are not opaque keep an alpha channel with ARGB_8888; opaque
						// ones use the smaller RGB_565.
						final Bitmap.Config c = icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
								: Bitmap.Config.RGB_565;

						// Covers very narrow icons, e.g. 1×100 with size 48 gives width 0, which
						// would make createBitmap fail, so the square size is used.
						if (width <= 0 || height <= 0) {
							width = iconSize;
							height = iconSize;
						}
						final Bitmap thumb = Bitmap.createBitmap(
								(int) (width * TaskbarService.scale + 0.5f),
								(int) (height * TaskbarService.scale + 0.5f), c);
						final Canvas canvas = new Canvas(thumb);
						canvas.setDrawFilter(new PaintFlagsDrawFilter(
								Paint.DITHER_FLAG, 0));
						// Saves and restores the drawable's bounds so drawing into the bitmap
						// leaves the original icon as it was.
						mOldBounds.set(icon.getBounds());

						icon.setBounds(0, 0, (int) (width * TaskbarService.scale + 0.5f),
								(int) (height * TaskbarService.scale + 0.5f));
						icon.draw(canvas);
						icon.setBounds(mOldBounds);
						icon = new BitmapDrawable(thumb);
						info.icon = icon;
						info.filtered = true;

					}

				}

				final TextView textView = (TextView) convertView
						.findViewById(R.id.label);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);
				// The running marker is drawn to the left of the icon only in the running or
				// recent tab (-1).
				if (info.running && currentTab == -1) {
					textView.setCompoundDrawablesWithIntrinsicBounds(getResources()
							.getDrawable(R.drawable.running), icon, null, null);
				} else {
					textView.setCompoundDrawablesWithIntrinsicBounds(null, icon,
							null, null);
				}
				textView.setText(info.title);
				textView.setVisibility(View.VISIBLE);
			} else {
				convertView.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	public void allRefresh() {
		Thread RefreshApp = new Thread(RefreshAppRunnable);
		RefreshApp.start();
	}

	public void refreshActive() {
		mHandler.sendEmptyMessage(APP_TAB_CHANGED_ACTIVE);
	}

	/**
	 * Reloads mWidgets only; the grid shows the new list once the widget tab is selected again.
	 */
	public void refreshWidget() {
		loadWidget();
	}

	/**
	 * Same order as APP_LOAD_DONE: clear the old tabs, reload labels, add their views, then select
	 * the first tab.
	 */
	public void refreshLabel() {
		cleanUpTrack();
		setupLabel(true);
		bindLabels();
		initTab();

	}

	public void refreshQuickList() {
		setupQuickList(true);
		bindQuickList();
	}

	/**
	 * If the cursor count differs from the list size, everything is reloaded first. After that,
	 * cursor row x is assumed to match mApplications[x] by id; a row that does not match is logged
	 * and keeps its old mask.
	 */
	public void refreshAppMask() {
		Cursor cur = db.getAppMask();
		if (cur.getCount() != mApplications.size()) {
			refreshItem();
		}
		if (cur.moveToFirst()) {
			for (int x = 0; x < cur.getCount(); x++) {
				if (cur.getInt(0) == mApplications.get(x)._id) {
					mApplications.get(x).mask = cur.getInt(1);
				}

				else {
					Log.d("taskbar", "Err: this should not happen !");
				}
				cur.moveToNext();
			}
		}
		cur.close();
		mHandler.sendEmptyMessage(APP_ITEM_ADDED);
	}

	/**
	 * Loads on the calling thread and changes views directly, so it must be called on the thread
	 * that owns them; it ends by queuing APP_TAB_CHANGED to refilter the grid.
	 */
	public synchronized void refreshItem() {
		Log.d("taskbar", "Item changed");
		refreshText.setVisibility(View.VISIBLE);
		loadApplications(false);
		setupQuickList(true);
		bindQuickList();

		refreshText.setVisibility(View.GONE);

		Intent mInt = new Intent("com.smart.taskbar.appdone");
		mContext.sendBroadcast(mInt);

		mHandler.sendEmptyMessage(APP_TAB_CHANGED);
	}

	/**
	 * In home mode, items other than widgets (widgetID 0) are handed off with the launch
	 * broadcast. Otherwise available items start directly, with CALL_PRIVILEGED changed to
	 * ACTION_CALL first. Any exception, such as a null action, shows a toast and removes the item
	 * by id. The panel always hides afterward.
	 */
	private class ApplicationLauncher implements
			android.widget.AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Log.d("test", "grid item clicked");
			final ApplicationInfo app = (ApplicationInfo) parent
					.getItemAtPosition(position);
			try {
				if (TaskbarService.hasHome && TaskbarService.useHome
						&& app.widgetID == 0) {

					Intent br = new Intent("com.smart.taskbar.launch");
					br.putExtra("intent", app.intent);
					mContext.sendBroadcast(br);
				} else {
					if (app.avaliable) {
						if (app.intent.getAction().equals("android.intent.action.CALL_PRIVILEGED")) {
							app.intent.setAction(Intent.ACTION_CALL);
						}
						mContext.startActivity(app.intent);
					} else {
						Toast toast = Toast.makeText(mContext,
								"Item on sdcard not ready", Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast toast = Toast.makeText(mContext,
						mContext.getResources().getString(R.string.taskview_refresh_text), Toast.LENGTH_SHORT);
				toast.show();
				db.removePKGByID(app._id);
			}
			slideToHide();
		}
	}

	/**
	 * Slot n launches quickList[n-1]: by broadcast in home mode, otherwise directly. A null icon
	 * or any exception goes to showQuickListError for that slot, and the panel hides in every
	 * case.
	 */
	private class QuickListLauncher implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.add1: {
				try {
					if (quickList[0].icon == null) {
						showQuickListError(1);
					} else {
						if (TaskbarService.hasHome && TaskbarService.useHome) {

							Intent br = new Intent("com.smart.taskbar.launch");
							br.putExtra("intent", quickList[0].intent);
							mContext.sendBroadcast(br);
						} else {
							mContext.startActivity(quickList[0].intent);
						}
					}
				} catch (Exception e) {
					showQuickListError(1);
				}
				updateUI(SBTN_HIDE);
				break;
			}
			case R.id.add2: {
				try {
					if (quickList[1].icon == null) {
						showQuickListError(2);
					} else {
						if (TaskbarService.hasHome && TaskbarService.useHome) {
							Intent br = new Intent("com.smart.taskbar.launch");
							br.putExtra("intent", quickList[1].intent);
							mContext.sendBroadcast(br);
						} else {
							mContext.startActivity(quickList[1].intent);
						}
					}
				} catch (Exception e) {
					showQuickListError(2);
				}
				updateUI(SBTN_HIDE);
				break;
			}
			case R.id.add3: {
				try {
					if (quickList[2].icon == null) {
						showQuickListError(3);
					} else {
						if (TaskbarService.hasHome && TaskbarService.useHome) {

							Intent br = new Intent("com.smart.taskbar.launch");
							br.putExtra("intent", quickList[2].intent);
							mContext.sendBroadcast(br);
						} else {
							mContext.startActivity(quickList[2].intent);
						}
					}
				} catch (Exception e) {
					showQuickListError(3);
				}
				updateUI(SBTN_HIDE);
				break;
			}
			case R.id.add4: {
				try {
					if (quickList[3].icon == null) {
						showQuickListError(4);
					} else {
						if (TaskbarService.hasHome && TaskbarService.useHome) {

							Intent br = new Intent("com.smart.taskbar.launch");
							br.putExtra("intent", quickList[3].intent);
							mContext.sendBroadcast(br);
						} else {
							mContext.startActivity(quickList[3].intent);
						}
					}
				} catch (Exception e) {
					showQuickListError(4);
				}
				updateUI(SBTN_HIDE);
				break;
			}
			case R.id.add5: {
				try {
					if (quickList[4].icon == null) {
						showQuickListError(5);
					} else {
						if (TaskbarService.hasHome && TaskbarService.useHome) {

							Intent br = new Intent("com.smart.taskbar.launch");
							br.putExtra("intent", quickList[4].intent);
							mContext.sendBroadcast(br);
						} else {
							mContext.startActivity(quickList[4].intent);
						}
					}
				} catch (Exception e) {
					showQuickListError(5);
				}
				updateUI(SBTN_HIDE);
				break;
			}
			case R.id.add6: {
				try {
					if (quickList[5].icon == null) {
						showQuickListError(6);
					} else {
						if (TaskbarService.hasHome && TaskbarService.useHome) {

							Intent br = new Intent("com.smart.taskbar.launch");
							br.putExtra("intent", quickList[5].intent);
							mContext.sendBroadcast(br);
						} else {
							mContext.startActivity(quickList[5].intent);
						}
					}
				} catch (Exception e) {
					showQuickListError(6);
				}
				updateUI(SBTN_HIDE);
				break;
			}
			case R.id.add7: {
				try {
					if (quickList[6].icon == null) {
						showQuickListError(7);
					} else {
						if (TaskbarService.hasHome && TaskbarService.useHome) {

							Intent br = new Intent("com.smart.taskbar.launch");
							br.putExtra("intent", quickList[6].intent);
							mContext.sendBroadcast(br);
						} else {
							mContext.startActivity(quickList[6].intent);
						}
					}
				} catch (Exception e) {
					showQuickListError(7);
				}
				updateUI(SBTN_HIDE);
				break;
			}
			case R.id.add8: {
				try {
					if (quickList[7].icon == null) {
						showQuickListError(8);
					} else {
						if (TaskbarService.hasHome && TaskbarService.useHome) {

							Intent br = new Intent("com.smart.taskbar.launch");
							br.putExtra("intent", quickList[7].intent);
							mContext.sendBroadcast(br);
						} else {
							mContext.startActivity(quickList[7].intent);
						}
					}
				} catch (Exception e) {
					showQuickListError(8);
				}
				updateUI(SBTN_HIDE);
				break;
			}
			case R.id.add9: {
				try {
					if (quickList[8].icon == null) {
						showQuickListError(9);
					} else {
						if (TaskbarService.hasHome && TaskbarService.useHome) {

							Intent br = new Intent("com.smart.taskbar.launch");
							br.putExtra("intent", quickList[8].intent);
							mContext.sendBroadcast(br);
						} else {
							mContext.startActivity(quickList[8].intent);
						}
					}
				} catch (Exception e) {
					showQuickListError(9);
				}
				updateUI(SBTN_HIDE);
				break;
			}

			case R.id.add10: {
				try {
					if (quickList[9].icon == null) {
						showQuickListError(10);
					} else {
						if (TaskbarService.hasHome && TaskbarService.useHome) {

							Intent br = new Intent("com.smart.taskbar.launch");
							br.putExtra("intent", quickList[9].intent);
							mContext.sendBroadcast(br);
						} else {
							mContext.startActivity(quickList[9].intent);
						}
					}
				} catch (Exception e) {
					showQuickListError(10);
				}
				updateUI(SBTN_HIDE);
				break;
			}

			default: {
				break;
			}
			}
		}
	}

	/**
	 * Empty slots get closeListener, which opens the quickList picker for that 1-based slot.
	 * Filled slots launch their item through QuickListLauncher. quickViews and quickList are both
	 * sized from allApp, so indexes 5–9 exist only then.
	 */
	private void bindQuickList() {

		// The first five slots always exist; quickList and quickViews must both already be built
		// for the current allApp setting.
		for (int x = 0; x < 5; x++) {
			if (quickList[x] == null) {
				quickViews[x].setOnClickListener(close);
			} else {
				quickViews[x].setOnClickListener(new QuickListLauncher());
			}
		}
		if (TaskbarService.allApp) {
			for (int x = 5; x < 10; x++) {
				if (quickList[x] == null) {
					quickViews[x].setOnClickListener(close);
				} else {
					quickViews[x].setOnClickListener(new QuickListLauncher());
				}
			}

		}
	}

	/**
	 * Builds the tab view for mLabels[index] with a 30 dp icon. Unlike the grid, it only shrinks
	 * icons that are larger, e.g. 72×72 at scale 1.5 gives a 45 px target and a 68×68 bitmap. The
	 * view is tagged with the label's mask so findViewWithTag, which compares with equals, finds
	 * it.
	 */
	public View getLabelView(int index) {
		Rect mOldBounds = new Rect();
		int position = index + 1;

		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = inflater.inflate(R.layout.labelitem, mTrack, false);

		int iconSize = (int) (30 * TaskbarService.scale + .5f);

		Drawable icon = mLabels.get(position - 1).icon;

		int width = iconSize;
		int height = iconSize;

		final int iconWidth = icon.getIntrinsicWidth();
		final int iconHeight = icon.getIntrinsicHeight();

		if (icon instanceof PaintDrawable) {
			PaintDrawable painter = (PaintDrawable) icon;
			painter.setIntrinsicWidth(width);
			painter.setIntrinsicHeight(height);
		}

		if (width > 0 && height > 0
				&& (width < iconWidth || height < iconHeight)) {
			final float ratio = (float) iconWidth / iconHeight;

			if (iconWidth > iconHeight) {
				height = (int) (width / ratio);
			}

			else if (iconHeight > iconWidth) {
				width = (int) (height * ratio);
			}

			final Bitmap.Config c = icon.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
					: Bitmap.Config.RGB_565;
			final Bitmap thumb = Bitmap.createBitmap(
					(int) (width * TaskbarService.scale + 0.5f),
					(int) (height * TaskbarService.scale + 0.5f), c);
			final Canvas canvas = new Canvas(thumb);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG,
					0));

			mOldBounds.set(icon.getBounds());
			icon.setBounds(0, 0, (int) (width * TaskbarService.scale + 0.5f),
					(int) (height * TaskbarService.scale + 0.5f));
			icon.draw(canvas);
			icon.setBounds(mOldBounds);
			icon = new BitmapDrawable(thumb);
		}

		final TextView textView = (TextView) convertView.findViewById(R.id.label);
		textView.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
		textView.setText(mLabels.get(position - 1).Label);
		textView.setTextColor(Color.BLACK);

		// set TAG
		convertView.setTag(mLabels.get(position - 1).mask);
		convertView.setOnClickListener(new tabListener());

		return convertView;
	}

	/**
	 * A tab tagged 0 hides the panel and opens ManageLabel. Any other tab unchecks the old tab,
	 * checks the new one and queues the list for its mask: above -1 for label filtering, -1 for
	 * running or recent, and below -1 for widgets.
	 */
	private class tabListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (((Integer) v.getTag()) == 0) {
				Intent mIntent = new Intent(mContext, ManageLabel.class);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				updateUI(SBTN_HIDE);
				mContext.startActivity(mIntent);
			} else {
				((CheckableImageView) mTrack.findViewWithTag(currentTab))
						.setChecked(false);
				currentTab = (Integer) v.getTag();
				((CheckableImageView) mTrack.findViewWithTag(currentTab))
						.setChecked(true);
				if (((Integer) v.getTag()) > -1) {
					mHandler.sendEmptyMessage(APP_TAB_CHANGED);
				} else if (((Integer) v.getTag()) == -1) {
					mHandler.sendEmptyMessage(APP_TAB_CHANGED_ACTIVE);
				} else {
					mHandler.sendEmptyMessage(APP_TAB_CHANGED_WIDGET);
				}
				Log.d("taskbar", "CurrentTab is: " + currentTab);

			}
		}
	}

	private void cleanUpTrack() {
		if (mTrack.getChildCount() > 0) {
			mTrack.removeAllViews();
		}
	}

	/**
	 * Needs mLabels to be non-empty and its views already in mTrack, as bindLabels leaves them.
	 */
	private void initTab() {
		currentTab = mLabels.get(0).mask;
		((CheckableImageView) mTrack.findViewWithTag(currentTab)).setChecked(true);

		mHandler.sendEmptyMessage(APP_TAB_CHANGED);
	}

	private void bindLabels() {
		for (int x = 0; x < mLabels.size(); x++) {

			mTrack.addView(getLabelView(x));
		}

	}

	/**
	 * A new array is built on each call, so any slot the cursor does not fill stays null. Column 4
	 * is the 1-based slot; slots outside 1 to 10, or 1 to 5 without allApp, are ignored.
	 */
	private void setupQuickList(boolean update) {

		if (TaskbarService.allApp) {
			quickList = new ApplicationInfo[10];
		} else {
			quickList = new ApplicationInfo[5];
		}

		final Cursor cur = db.getQuickPKG();
		PackageManager manager = mContext.getPackageManager();
		if (cur.moveToFirst()) {
			Log.d("taskbar", "quickList count: " + cur.getCount());
			for (int x = 0; x < cur.getCount(); x++) {
				Log.d("taskbar",
						"updating quicklist position at:" + cur.getInt(4));
				if ((cur.getInt(4) >= 1 && cur.getInt(4) <= 10 && TaskbarService.allApp)
						|| (cur.getInt(4) >= 1 && cur.getInt(4) <= 5 && TaskbarService.allApp == false)) {
					quickList[cur.getInt(4) - 1] = new ApplicationInfo();
					// Regular entries resolve the activity. On failure they get the sd placeholder
					// with avaliable false when isPackageUnavaliable is true, and otherwise the
					// add icon with no intent set by this method.
					if (!cur.getString(1).contains("taskbar_custom")) {
						try {
							ActivityInfo info = manager
									.getActivityInfo(new ComponentName(cur
											.getString(1), cur.getString(2)),
											PackageManager.GET_META_DATA);

							quickList[cur.getInt(4) - 1].title = cur.getString(3);
							quickList[cur.getInt(4) - 1]
									.setActivity(
											new ComponentName(cur.getString(1), cur
													.getString(2)),
											Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED,
											cur.getInt(0));
							quickList[cur.getInt(4) - 1].icon = info.loadIcon(manager);
						} catch (NameNotFoundException e) {
							if (isPackageUnavaliable(cur.getString(1),
									manager)) {
								quickList[cur.getInt(4) - 1].icon = mContext
										.getResources().getDrawable(
												R.drawable.sym_app_on_sd);
								quickList[cur.getInt(4) - 1].avaliable = false;
							} else {
								quickList[cur.getInt(4) - 1].icon = mContext
										.getResources().getDrawable(
												R.drawable.quickadd);
							}
							e.printStackTrace();
						}
					} else {
						// Custom entries parse their intent from column 2 and take their icon from
						// the mApplications item whose _id equals column 5; with no match, the
						// icon stays null and a click reports an error.
						quickList[cur.getInt(4) - 1].title = cur.getString(3);
						quickList[cur.getInt(4) - 1]._id = cur.getInt(5);
						try {
							quickList[cur.getInt(4) - 1].intent = Intent.getIntent(cur
									.getString(2));
							for (int y = 0; y < mApplications.size(); y++) {
								if (mApplications.get(y)._id == quickList[cur
										.getInt(4) - 1]._id) {
									quickList[cur.getInt(4) - 1].icon = mApplications
											.get(y).icon;
								}
							}
							if (quickList[cur.getInt(4) - 1].icon == null) {
								quickList[cur.getInt(4) - 1].icon = null;
							}
						} catch (URISyntaxException e) {
							quickList[cur.getInt(4) - 1].icon = null;
							e.printStackTrace();
						}
					}

				}
				cur.moveToNext();
			}
		}
			// The quick-slot images are then set from the new array.
			cur.close();

			// Empty slots show the add icon.
			for (int x = 1; x < 6; x++) {
				if (quickList[x - 1] != null) {
					quickViews[x - 1].setImageDrawable(quickList[x - 1].icon);
				} else {
					Log.d("taskbar", "quickList " + x + " is null");
					quickViews[x - 1].setImageDrawable(getResources().getDrawable(
							R.drawable.quickadd));
				}
			}
			if (TaskbarService.allApp) {
				for (int x = 6; x < 11; x++) {
					if (quickList[x - 1] != null) {
						quickViews[x - 1].setImageDrawable(quickList[x - 1].icon);
					} else {
						Log.d("taskbar", "quickList " + x + " is null");
						quickViews[x - 1].setImageDrawable(getResources().getDrawable(
								R.drawable.quickadd));
					}
				}
			}
	}

	/**
	 * Returns true only when the package's record is still found with FLAG_EXTERNAL_STORAGE but
	 * getPackageInfo fails or returns null. An unknown package returns false.
	 */
	private boolean isPackageUnavaliable(String pkg, PackageManager pm) {
		boolean isExt = false;
		boolean isUnavaliable = false;
		try {
			if ((pm.getApplicationInfo(pkg, PackageManager.GET_UNINSTALLED_PACKAGES).flags & android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
				isExt = true;
			} else {
				isExt = false;
			}
			try {
				if (pm.getPackageInfo(pkg, 0) == null) {
					isUnavaliable = true;
				} else {
					isUnavaliable = false;
				}
			} catch (NameNotFoundException e) {
				isUnavaliable = true;
			}
		} catch (NameNotFoundException e) {
			return false;
		}
		if (isUnavaliable && isExt) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Only type 0 items react. In the running or recent tab with onekill and allApp set, and with
	 * switchType 0 or a running app, it calls restartPackage on the package and refreshes the tab.
	 * Otherwise it opens appPopUp for the item. Returns true so no click follows.
	 */
	private class LongClickLauncher implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			ApplicationInfo app = (ApplicationInfo) parent.getItemAtPosition(position);
			if (app.type == 0) {
				if (currentTab == -1 && TaskbarService.onekill
						&& TaskbarService.allApp
						&& (TaskbarService.switchType == 0 || app.running)) {
					Log.d("taskbar", "process name: "
							+ app.intent.getComponent().getPackageName());
					ActivityManager activity = (ActivityManager) mContext
							.getSystemService(Context.ACTIVITY_SERVICE);
					activity.restartPackage(app.intent.getComponent().getPackageName());
					mHandler.sendEmptyMessage(APP_TAB_CHANGED_ACTIVE);
				} else {
					appPopUp popup = new appPopUp(view, app._id,
							app.intent.getComponent().getPackageName(), app.running,
							currentTab);
					popup.showLikeQuickAction();
				}
			} else {
				Toast toast = Toast.makeText(mContext,
						mContext.getResources().getString(R.string.custom_action_denied), Toast.LENGTH_SHORT);
				toast.show();
			}
			return true;
		}

	}

	/**
	 * Column 3 picks the tab icon, with unknown codes using the add icon; columns 1, 2, 4 and 0 go
	 * to setItem. Tabs with mask -1, -2 or 1 are kept only when taskswitch, widget or showAllApp
	 * is set. An empty cursor leaves mLabels empty, with no "Add New" tab and no broadcast.
	 */
	private void setupLabel(boolean update) {

		final Cursor cur = db.getGroups();

		if (mLabels == null) {
			mLabels = new ArrayList<LabelInfo>(8);
		}

		mLabels.clear();
		if (cur.moveToFirst()) {

			for (int x = 0; x < cur.getCount(); x++) {

				Drawable icon;
				final LabelInfo l = new LabelInfo();
				switch (cur.getInt(3)) {
				case 1:
					icon = getResources().getDrawable(R.drawable.app);
					break;
				case 2:
					icon = getResources().getDrawable(R.drawable.internet);
					break;
				case 3:
					icon = getResources().getDrawable(R.drawable.media);
					break;
				case 4:
					icon = getResources().getDrawable(R.drawable.setting);
					break;
				case 5:
					icon = getResources().getDrawable(R.drawable.comm);
					break;
				case 6:
					icon = getResources().getDrawable(R.drawable.game);
					break;
				case 7:
					icon = getResources().getDrawable(R.drawable.office);
					break;
				case 8:
					icon = getResources().getDrawable(R.drawable.recent);
					break;
				case 9:
					icon = getResources().getDrawable(R.drawable.widget);
					break;
				case 10:
					icon = getResources().getDrawable(R.drawable.icon10);
					break;
				case 11:
					icon = getResources().getDrawable(R.drawable.icon11);
					break;
				case 12:
					icon = getResources().getDrawable(R.drawable.icon12);
					break;
				case 13:
					icon = getResources().getDrawable(R.drawable.icon13);
					break;
				case 14:
					icon = getResources().getDrawable(R.drawable.icon14);
					break;
				case 15:
					icon = getResources().getDrawable(R.drawable.icon15);
					break;
				case 16:
					icon = getResources().getDrawable(R.drawable.icon16);
					break;
				case 17:
					icon = getResources().getDrawable(R.drawable.icon17);
					break;
				case 18:
					icon = getResources().getDrawable(R.drawable.icon18);
					break;
				case 19:
					icon = getResources().getDrawable(R.drawable.icon19);
					break;
				case 20:
					icon = getResources().getDrawable(R.drawable.icon20);
					break;
				case 21:
					icon = getResources().getDrawable(R.drawable.icon21);
					break;
				case 22:
					icon = getResources().getDrawable(R.drawable.icon22);
					break;
				case 23:
					icon = getResources().getDrawable(R.drawable.icon23);
					break;
				case 100:
					icon = getResources().getDrawable(
							android.R.drawable.sym_def_app_icon);
					break;
				default:

					icon = getResources().getDrawable(R.drawable.labeladd);
					break;
				}
				l.setItem(cur.getString(1), icon, cur.getInt(2), cur.getInt(4),
						cur.getInt(0));
				if ((TaskbarService.taskswitch || l.mask != -1)
						&& (TaskbarService.widget || l.mask != -2)
						&& (TaskbarService.showAllApp || l.mask != 1)) {
					mLabels.add(l);
				}
				cur.moveToNext();
			}

			// Add label to the end as a tab - [symbol +]
			LabelInfo l = new LabelInfo();
			Drawable icon;
			icon = getResources().getDrawable(R.drawable.labeladd);
			l.setItem("Add New", icon, 0, 1000, -1);
			mLabels.add(l);
			cur.close();

			mContext.sendBroadcast(new Intent("com.smart.taskbar.labelarray.done"));
		} else {
			cur.close();
		}
	}

	/**
	 * The launch load: reuses an existing mApplications and reports through mHandler, which always
	 * gets STARTING before DONE.
	 */
	private Runnable loadAppRunnable = new Runnable() {

		public void run() {
			if (isUpdating == true) {
				Log.d("taskbar", "update running... ignoring(loadAppRunnable)");
				return;
			} else {
				isUpdating = true;
			}
			mHandler.sendEmptyMessage(APP_LOAD_STARTING);
			loadApplications(true);
			mHandler.sendEmptyMessage(APP_LOAD_DONE);
		}

	};
	/**
	 * The full refresh calls db.findDuplicate, loads, calls db.localeChanged2, then loads again,
	 * so the list shown is the one read after both db steps.
	 */
	private Runnable RefreshAppRunnable = new Runnable() {
		public void run() {
			if (isUpdating == true) {
				Log.d("taskbar",
						"update running... ignoring(RefreshAppRunnable)");
				return;
			} else {
				isUpdating = true;
			}
			mHandler.sendEmptyMessage(APP_LOAD_STARTING);

			Log.d("taskbar", "finding duplicate start");
			db.findDuplicate();
			Log.d("taskbar", "finding duplicate finish");
			loadApplications(false);
			db.localeChanged2();

			loadApplications(false);

			mHandler.sendEmptyMessage(APP_LOAD_DONE);
		}

	};

	/**
	 * pos is 1-based. An available slot gets the removed-item toast and opens the quickList picker
	 * for that slot; an unavailable one gets the sdcard toast.
	 */
	private void showQuickListError(int pos) {
		if (quickList[pos - 1].avaliable) {

			Toast toast = Toast.makeText(mContext,
					mContext.getResources().getString(R.string.taskview_item_removed),
					Toast.LENGTH_SHORT);
			toast.show();
			final Intent mIntent = new Intent(mContext, quickList.class);
			mIntent.putExtra("id", pos);
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(mIntent);
		} else {
			Toast toast = Toast.makeText(mContext, "Item on sdcard not ready",
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public void onAllApp() {
	}

	// Catching home key and back key
	private class hwKeyListener implements View.OnKeyListener {

		/**
		 * Home and Back close the panel and are consumed; all other keys go on unhandled.
		 */
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_BACK:
				updateUI(SBTN_HIDE);
				return true;
			default:
				return false;
			}
		}

	}

	/**
	 * Load custom Theme
	 */
	private void parseTheme() {
		Drawable a5;
		Drawable a2;
		Drawable a3;
		Drawable a6;
		Drawable a7;
		Drawable a8;
		Drawable a71;
		Drawable s1;
		Drawable h1;
		Drawable h2;
		Drawable h3;
		Drawable i_close;
		Drawable i_refresh;

		// Theme 1 restyles the panel from images in the "hc" assets folder; theme 0 and any other
		// value keep the layout's look.
		switch (TaskbarService.theme) {
		case 1:
			String dir = "hc";
			ImageView v_borderl = (ImageView) mButtonsView
					.findViewById(R.id.borderl);
			ImageView v_borderr = (ImageView) mButtonsView
					.findViewById(R.id.borderr);
			ImageView v_borderBottom = (ImageView) mButtonsView
					.findViewById(R.id.borderBottom);
			LinearLayout v_top2rows = (LinearLayout) mButtonsView
					.findViewById(R.id.top2rows);
			ImageView v_sliderLeft = (ImageView) mButtonsView
					.findViewById(R.id.sliderLeft);
			ImageView v_sliderRight = (ImageView) mButtonsView
					.findViewById(R.id.sliderRight);
			HorizontalScrollView v_scroll = (HorizontalScrollView) mButtonsView
					.findViewById(R.id.scroll);
			ImageButton v_home1 = (ImageButton) mButtonsView
					.findViewById(R.id.home);
			ImageButton v_home2 = null;
			ImageButton v_back1 = (ImageButton) mButtonsView
					.findViewById(R.id.Button01);
			ImageButton v_refresh = (ImageButton) mButtonsView
					.findViewById(R.id.Button02);
			ImageButton v_setting = (ImageButton) mButtonsView
					.findViewById(R.id.Button03);
			ImageButton v_back2 = null;
			ImageView v_divider1 = (ImageView) mButtonsView
					.findViewById(R.id.divider1);
			ImageView v_divider2 = (ImageView) mButtonsView
					.findViewById(R.id.divider2);
			// Only the layout with both top-bar sides has close2 and home2; they are styled only
			// when the top bar is also on.
			if (TaskbarService.topbarSide == 2) {
				v_back2 = (ImageButton) mButtonsView.findViewById(R.id.close2);
				v_home2 = (ImageButton) mButtonsView.findViewById(R.id.home2);
			}
			LinearLayout v_toolbar = (LinearLayout) mButtonsView
					.findViewById(R.id.toolbar);

			// Every asset is opened before any view changes, so an IOException on any file leaves
			// all themed views unchanged. The asset files are not used one to one: a5 and a2 both
			// come from a5.png, a3 from a2.png and s1 from a3.png.
			try {
				a5 = Drawable
						.createFromStream(
								mContext.getAssets().open(dir + "/a5.png"), "");
				a2 = Drawable
						.createFromStream(
								mContext.getAssets().open(dir + "/a5.png"), "");

				a6 = Drawable
						.createFromStream(
								mContext.getAssets().open(dir + "/a6.png"), "");
				a3 = Drawable
						.createFromStream(
								mContext.getAssets().open(dir + "/a2.png"), "");

				a7 = Drawable
						.createFromStream(
								mContext.getAssets().open(dir + "/a7.png"), "");
				a71 = Drawable.createFromStream(
						mContext.getAssets().open(dir + "/a71.png"), "");
				a8 = Drawable
						.createFromStream(
								mContext.getAssets().open(dir + "/a8.png"), "");
				s1 = Drawable
						.createFromStream(
								mContext.getAssets().open(dir + "/a3.png"), "");

				h1 = getResources().getDrawable(R.drawable.hc_home_xml);
				h3 = getResources().getDrawable(R.drawable.hc_preferences_xml);
				i_close = getResources().getDrawable(R.drawable.hc_close_xml);
				i_refresh = getResources().getDrawable(R.drawable.hc_refresh_xml);
				if (TaskbarService.topbarSide == 2 && TaskbarService.topBarSwitch) {
					h2 = getResources().getDrawable(R.drawable.hc_home_xml);
					Drawable back2 = getResources().getDrawable(R.drawable.hc_close_xml);
					v_back2.setBackgroundDrawable(back2);
					v_home2.setBackgroundDrawable(h2);
				}
				v_borderl.setBackgroundDrawable(a5);
				v_borderr.setBackgroundDrawable(a2);
				v_borderBottom.setBackgroundDrawable(a6);
				v_top2rows.setBackgroundDrawable(a3);
				// These views may be missing from the current layout, so each is checked for null
				// before use.
				if (v_sliderLeft != null)
					v_sliderLeft.setImageDrawable(a7);
				if (v_sliderRight != null)
					v_sliderRight.setImageDrawable(a71);
				v_scroll.setBackgroundDrawable(a8);
				if (v_toolbar != null)
					v_toolbar.setBackgroundDrawable(s1);
				if (v_home1 != null) {
					v_home1.setBackgroundDrawable(h1);
					v_back1.setBackgroundDrawable(i_close);
					v_refresh.setBackgroundDrawable(i_refresh);
					v_setting.setBackgroundDrawable(h3);
				}
				if (v_divider1 != null)
					v_divider1.setBackgroundDrawable(null);

				if (v_divider2 != null)
					v_divider2.setBackgroundDrawable(null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			break;
		case 0:

			break;

		}
	}
}
