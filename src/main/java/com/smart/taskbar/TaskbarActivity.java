/*
 * Runs the taskbar's main panel: each button tap opens a dialog, another screen or a store page,
 * and two worker threads report back through one Handler. On each resume a worker gets the
 * database instance and posts UI_DONE, which starts TaskbarService and, if labels are not yet
 * loaded, shows a second wait dialog that the labelarray.done broadcast cancels. At creation
 * another worker checks for the key package and posts PAYPAL_DONE2 or PAYPAL_DONE, which add text
 * views to the paypal layout. The receiver and the wait dialog live only between onResume and
 * onPause, and progressDialog is shared by all of these paths.
 */
package com.smart.taskbar;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.smart.taskbar.dialog.activateMode;
import com.smart.taskbar.dialog.quickDialog;

public class TaskbarActivity extends Activity {
	private Context mContext;
	private dbInstance db;
	/**
	 * The single wait dialog. It is replaced in onResume and in UI_DONE and cancelled and cleared
	 * in onPause and UI_DONE. The done broadcast cancels it without clearing it. A null value
	 * tells UI_DONE the screen is no longer in front.
	 */
	private ProgressDialog progressDialog;
	// constant for onCreateDialog
	private final int ABOUT_DIALOG = 1;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	private final int ACTIVATE_DIALOG = 2;
	private final int QUICK_DIALOG = 3;
	// constant for handler
	private final int UI_DONE = 1;
	/**
	 * Message codes for mHandler: UI_DONE after database setup, PAYPAL_DONE2 when the key package
	 * is installed, PAYPAL_DONE when it is absent and allApp is empty.
	 */
	private final int PAYPAL_DONE = 2;
	private final int PAYPAL_DONE2 = 3;
	private buttonListener btnHandle;
	/**
	 * One receiver instance, so the unregister in onPause removes exactly what onResume
	 * registered.
	 */
	private intentReciever appDoneHandler = new intentReciever();
	/**
	 * Stays false in this class, so the key check in paypal runs each time onCreate starts it.
	 */
	private boolean isMoto = false;

	private LinearLayout close; // close button
	private LinearLayout cali;
	private LinearLayout manage_label;
	private LinearLayout activate; // activate
	private LinearLayout quickList;
	private LinearLayout set;

	/**
	 * Private "taskbar" preferences: allApp decides whether the buy views appear, and firstboot2
	 * decides whether the first-use screen opens.
	 */
	private SharedPreferences settings;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The activity itself, not the application context, so ProgressDialog.show in mHandler has
		// a window to attach to.
		this.mContext = this;
		setContentView(R.layout.icon);

		settings = mContext.getSharedPreferences("taskbar",
				Context.MODE_PRIVATE);

		/* Binding button */
		close = (LinearLayout) findViewById(R.id.activityClose);
		cali = (LinearLayout) findViewById(R.id.cali);
		set = (LinearLayout) findViewById(R.id.Settings);
		manage_label = (LinearLayout) findViewById(R.id.labels);
		activate = (LinearLayout) findViewById(R.id.activate); // activate
		quickList = (LinearLayout) findViewById(R.id.quick);
		/* Binding button over */

		/* Set Handler */
		btnHandle = new buttonListener();
		// One shared listener dispatches on view id, so every panel button ends up in
		// buttonListener.onClick.
		close.setOnClickListener(btnHandle);
		cali.setOnClickListener(btnHandle);
		manage_label.setOnClickListener(btnHandle);
		activate.setOnClickListener(btnHandle);
		quickList.setOnClickListener(btnHandle);
		set.setOnClickListener(btnHandle);

		/* check pro version is installed or not */
		Thread loadApp = new Thread(paypal);
		// The check runs off the UI thread and returns its result only through mHandler, which was
		// built on the UI thread with this activity.
		loadApp.start();
		/* END Check*/
		/* show what's new */
		new WhatsNewScreen(this).show();

	}

	public void onStart() {
		super.onStart();
	}

	/**
	 * The receiver is registered here and removed in onPause, so broadcasts arrive only while this
	 * screen is in front. Database setup runs on a worker thread, and UI_DONE then starts the
	 * service on the UI thread. The wait dialog shown here is dropped in onPause.
	 */
	public void onResume() {
		super.onResume();

		// new event to trigger labelarray.done to make sure app list loaded
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.smart.taskbar.labelarray.done");
		filter.addAction("com.smart.taskbar.appdone");
		registerReceiver(appDoneHandler, filter);
		
		// A leftover dialog is cancelled before the field is overwritten, so it cannot stay on
		// screen without a reference.
		if (progressDialog != null) {
			progressDialog.cancel();
		}
		progressDialog = ProgressDialog.show(TaskbarActivity.this,
				getResources().getString(R.string.wait),
				getResources().getString(R.string.createdb));
		Thread t = new Thread(new Runnable() {
			public void run() {
				Log.d("taskbar", "Before db init");
				// The wait dialog stays up while getInstance runs here, and UI_DONE is posted only
				// after it returns.
				db = dbInstance.getInstance(mContext);
				mHandler.sendEmptyMessage(UI_DONE);
			}
		});
		t.start();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Must pair with registerReceiver in onResume, because unregistering a receiver that is
		// not registered throws IllegalArgumentException.
		unregisterReceiver(appDoneHandler);
		// The dialog belongs to this screen's window, which may be gone before UI_DONE arrives.
		if (progressDialog != null) {
			progressDialog.cancel();
			// Cleared so that a UI_DONE arriving after the pause sees null and skips the refresh
			// dialog.
			progressDialog = null;
		}
	}
	
	/* Creates the menu items */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/* Handles item selections */
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent mIntent;
		// The same three ids are also handled in buttonListener, so a menu entry and a panel entry
		// open the same target.
		switch (item.getItemId()) {
		case R.id.activityAbout:
			Uri uri2 = Uri.parse("http://www.smarttaskbar.example/taskbar/index.html");
			mIntent = new Intent(Intent.ACTION_VIEW, uri2);
			startActivity(mIntent);
			return true;
		case R.id.activityAboutUs:
			showDialog(ABOUT_DIALOG);
			return true;
		case R.id.news:
			Uri uri = Uri.parse("http://blog.smarttaskbar.example/category/release-note/");
			mIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(mIntent);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}

	/**
	 * showDialog calls this only the first time for each id, and the framework then reuses the
	 * dialog, so per-show setup belongs in onPrepareDialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case ABOUT_DIALOG:
			dialog = new AboutDialog(this, R.string.about);
			return dialog;
		case ACTIVATE_DIALOG:
			dialog = new activateMode(this);
			return dialog;
		case QUICK_DIALOG:
			dialog = new quickDialog(this);
			return dialog;
		}
		return null;
	}
	
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id){
		case QUICK_DIALOG:
			((quickDialog) dialog).setArgs();
			break;
		}
	}
	// buttion action listener
	private class buttonListener implements View.OnClickListener {
		/**
		 * Ids 30600 and 30601 belong to the text views that mHandler creates for PAYPAL_DONE2 and
		 * PAYPAL_DONE, so those cases can fire only after the key check has posted.
		 */
		public void onClick(View v) {
			switch(v.getId()) {
			case 30600: // paypal
				if (!TaskbarService.isAmazon) {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=com.smart.taskbar.key")));
				} else {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://www.amazon.com/gp/mas/dl/android?p=com.smart.taskbar.key")));
				}
				
				break;
			case 30601:
				if (!TaskbarService.isAmazon) {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=com.kiumiu.ca.taskbar2")));
				} else {
					mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("http://www.amazon.com/gp/mas/dl/android?p=com.smart.taskbar.key")));
				}
				break;
			case R.id.activate:
				showDialog(ACTIVATE_DIALOG);
				break;
			case R.id.quick:
				showDialog(QUICK_DIALOG);
				break;
			case R.id.cali: // start calibrate activity
				Intent mIntent = new Intent(mContext, Calibrate.class);
				startActivity(mIntent);
				break;
			case R.id.labels: // start manage label
				Intent mIntent5 = new Intent(mContext, ManageLabel.class);
				// Only this launch adds FLAG_ACTIVITY_NEW_TASK; the other screens start with
				// default flags.
				mIntent5.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent5);
				break;
			case R.id.Settings: // start setting activity
				// settings.class here names a class, not the SharedPreferences field of the same
				// name.
				Intent mIntent3 = new Intent(mContext, settings.class);
				startActivity(mIntent3);
				break;
			case R.id.activityClose: // close button
				finish();
				break;
			// These mirror the menu cases in onOptionsItemSelected and fire only for a clicked
			// view carrying one of those ids.
			case R.id.activityAbout:
				Uri uri2 = Uri.parse("http://www.smarttaskbar.example/taskbar/index.html");
				mIntent = new Intent(Intent.ACTION_VIEW, uri2);
				startActivity(mIntent);
				break;
			case R.id.activityAboutUs:
				showDialog(ABOUT_DIALOG);
				break;
			case R.id.news:
				Uri uri = Uri.parse("http://blog.smarttaskbar.example/category/release-note/");
				mIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(mIntent);
				break;
			}
		}
	}
	// Checks whether the pro key package is installed;
	// runs in an external thread to keep the UI responsive
	private Runnable paypal = new Runnable() {  
		  // Only reads the package manager and preferences and posts a code, leaving every view
		  // change to mHandler on the UI thread.
		  public void run() {  
			if (!isMoto) {
				PackageManager packageManager = getPackageManager();
				try {
					// getApplicationInfo throws NameNotFoundException for an absent package, so
					// reaching the next line means the key is installed.
					packageManager.getApplicationInfo("com.smart.taskbar.key", PackageManager.GET_META_DATA);
					mHandler.sendEmptyMessage(PAYPAL_DONE2);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
					// if allApp is not empty, then it is Pro version
					if (settings.getString("allApp", "").equals(""))
						mHandler.sendEmptyMessage(PAYPAL_DONE);
				}
			}
		  }
	};
	/* APP load complete message handler */
	private class intentReciever extends BroadcastReceiver {

		/**
		 * A receiver registered without a Handler runs on the UI thread, so touching
		 * progressDialog here cannot race mHandler.
		 */
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("Taskbar.QuickList.Added")) {
				Log.d("taskbar", "Safety triggerd");
				mHandler.sendEmptyMessage(UI_DONE);
			} else if (intent.getAction().equals(
					"com.smart.taskbar.labelarray.done")) {
				// Only cancelled, not set to null, so a later UI_DONE still counts the screen as
				// in front.
				if(progressDialog != null)
					progressDialog.cancel();
				
				// firstboot2 defaults to false, so the first-use screen keeps opening until
				// something stores true.
				if (!settings.getBoolean("firstboot2", false)) {
					startActivity(new Intent(mContext, firstuse.class));
				}
			}
		}

	}

	/* Handler object, to process */
	private Handler mHandler = new Handler() {
		// Overriding dispatchMessage skips Handler's routing to Runnable callbacks, so only the
		// what codes sent in this class are acted on.
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			/* Handles UI thread */
			case UI_DONE:
				/* Start services */
				TaskbarService.isRunning = true;
				startService(new Intent(mContext, TaskbarService.class));
				Log.d("taskbar", "taskbar running status: " + TaskbarService.isRunning);
				/* ends */
				// onPause drops the wait dialog, so without one the screen is no longer in front
				// and gets no new dialog.
				boolean inFront = progressDialog != null;
				if (inFront) {
					progressDialog.cancel();
					progressDialog = null;
				}
				// check first boot
				if (TaskbarView.mLabels == null && inFront) {
					if (progressDialog != null) {
						progressDialog.cancel();
					}

					progressDialog = ProgressDialog.show(mContext, getResources()
							.getString(R.string.wait), getResources().getString(
							R.string.refreshingWait));
					if (!settings.getBoolean("firstboot2", false)) {
						mContext.startActivity(new Intent(mContext, firstuse.class));
					}
				} else {
					if (progressDialog != null)
						progressDialog.cancel();
				}

				break;
			case PAYPAL_DONE2: 
				// Key-installed case: a small version line pinned to the bottom of the paypal
				// layout.
				TextView donate = new TextView(mContext);
				donate.setTextSize(11);
				donate.setId(30600);
				RelativeLayout.LayoutParams paramsBtn2 = 
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				paramsBtn2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				donate.setLayoutParams(paramsBtn2);
				donate.setText("Smart Taskbar Pro Version: " + mContext.getResources().getString(R.string.app_ver));
				((RelativeLayout) findViewById(R.id.paypal)).addView(donate);
				break;
			// if not pro version, add PAYPAL BUY NOW
			case PAYPAL_DONE: 
				// density turns dp into pixels, and adding 0.5f rounds before the int cast; at
				// density 1.5, 15 dp gives 22.5 + 0.5 = 23 px.
				final float scale = getResources().getDisplayMetrics().density;
				TextView stb2 = new TextView(mContext);
				stb2.setGravity(Gravity.CENTER_HORIZONTAL);
				stb2.setTextSize(17);
				stb2.setId(30601);
				RelativeLayout.LayoutParams paramsBtn4 = 
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT ,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// Full-width text at the top of the paypal layout; the promo line added below is
				// pinned to the bottom of the same RelativeLayout.
				paramsBtn4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				int leftDP = (int) (5 * scale + 0.5f);
				int topDP = (int) (15 * scale + 0.5f);
				int bottomDP = (int) (25 * scale + 0.5f);
				stb2.setPadding(leftDP, topDP, leftDP, bottomDP);
				stb2.setLayoutParams(paramsBtn4);
				stb2.setText(getResources().getString(R.string.stb2_text));
				// Both added views share btnHandle, whose onClick matches ids 30601 and 30600 to
				// open the store pages.
				stb2.setOnClickListener(btnHandle);
				((RelativeLayout) findViewById(R.id.paypal)).addView(stb2);
				
				TextView donate2 = new TextView(mContext);
				donate2.setTextSize(11);
				donate2.setId(30600);
				RelativeLayout.LayoutParams paramsBtn3 = 
					new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				paramsBtn3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				donate2.setLayoutParams(paramsBtn3);
				donate2.setText(getResources().getString(R.string.promotext));
				donate2.setOnClickListener(btnHandle);
				((RelativeLayout) findViewById(R.id.paypal)).addView(donate2);
				
				break;
			}
		}
	};
	
}
