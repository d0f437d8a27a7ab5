/*
 * Shows the quick-launch slots as a dialog and lets the user pick one to edit. The constructor
 * inflates the layout and adds an OK button. onCreate looks up five slot image views, or ten when
 * TaskbarService.allApp is set, and opens the database. setArgs must run after onCreate, because
 * it uses those views and the database: it fills each slot from the database cursor and attaches
 * click listeners. Tapping a slot starts the quickList activity with that slot's 1-based number
 * and closes the dialog.
 */
package com.smart.taskbar.dialog;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.smart.taskbar.ApplicationInfo;
import com.smart.taskbar.R;
import com.smart.taskbar.TaskbarService;
import com.smart.taskbar.dbInstance;
import com.smart.taskbar.quickList;

import java.net.URISyntaxException;

public class quickDialog extends AlertDialog implements DialogInterface.OnClickListener {
	private Context mContext;
	private dbInstance db;
	
    /**
     * Indexed by slot number minus one; a null entry means the slot is empty, and the array is
     * replaced on every setupQuickList call.
     */
    private ApplicationInfo[] quickList;
    /**
     * Always ten long, but entries 5 to 9 stay null unless allApp was true when onCreate ran.
     */
    private ImageView[] quickViews = new ImageView[10];
	
	public quickDialog(Context context) {
		super(context);
		this.mContext = context;
		setTitle("Edit Quick Launch");
		LayoutInflater inflater = this.getLayoutInflater();
		View v = inflater.inflate(R.layout.quickdialog, null);
		setButton(BUTTON_POSITIVE, mContext.getResources().getString(R.string.ok), this);
		
		setView(v);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		quickViews[0] = (ImageView) findViewById(R.id.activityAdd1);
		quickViews[1] = (ImageView) findViewById(R.id.activityAdd2);
		quickViews[2] = (ImageView) findViewById(R.id.activityAdd3);
		quickViews[3] = (ImageView) findViewById(R.id.activityAdd4);
		quickViews[4] = (ImageView) findViewById(R.id.activityAdd5);
		
		if (TaskbarService.allApp) {
			quickViews[5] = (ImageView) findViewById(R.id.activityAdd6);
			quickViews[6] = (ImageView) findViewById(R.id.activityAdd7);
			quickViews[7] = (ImageView) findViewById(R.id.activityAdd8);
			quickViews[8] = (ImageView) findViewById(R.id.activityAdd9);
			quickViews[9] = (ImageView) findViewById(R.id.activityAdd10);
		}
    	
		// setupQuickList reads from db, so calling setArgs before onCreate would fail on a null
		// reference.
		db = dbInstance.getInstance(mContext);
		
	}

	public void onClick(DialogInterface dialog, int which) {
		
		
	}
	
    /**
     * Slots are rebuilt before listeners are bound, since both depend on the views found in
     * onCreate.
     */
    public void setArgs() {
    	setupQuickList(true);
    	bindQuickList();
    }
    
    private void setupQuickList(boolean update) {
    	
    	// A fresh array each time means a slot that no longer has a row falls back to the add icon
    	// instead of keeping an old entry.
    	quickList = new ApplicationInfo[10]; // list up to 10 apps
    	
    	Cursor cur = db.getQuickPKG();
    	PackageManager pm = mContext.getPackageManager();
    	
    	// An empty cursor skips the loop, leaving every slot null, so all of them show the add
    	// icon.
    	if (cur.moveToFirst()) {
    		
    		Log.d("taskbar", "quickList count: " + cur.getCount());
    		
    		// Column 1 holds the package, column 2 the class name or an intent URI, column 3 the
    		// title and column 4 the 1-based slot. Column 0 goes to setActivity, and column 5 is
    		// the icon row id for custom entries.
    		for (int i = 0; i < cur.getCount(); i++) {
    			Log.d("taskbar", "updating quicklist position at:" + cur.getInt(4));
    			// && binds tighter than ||, so a row counts only for slots 1 to 10 with allApp, or
    			// slots 1 to 5 without it. For example, slot 7 is skipped when allApp is false,
    			// and slots 0 and 11 are always skipped. A later row for the same slot overwrites
    			// an earlier one.
    			if ((cur.getInt(4) >= 1 && cur.getInt(4) <= 10) && TaskbarService.allApp || (cur.getInt(4) >= 1 && cur.getInt(4) <= 5) && !TaskbarService.allApp) {
        	    	
        	    	quickList[cur.getInt(4)-1] = new ApplicationInfo(); // set ApplicationInfo object
        	    	// Custom entries keep an intent URI in column 2 and an icon in the database,
        	    	// instead of an installed activity.
        	    	if (!(cur.getString(1).contains("taskbar_custom"))) {
        	    		try {
            	    		// Throws NameNotFoundException when the component is missing, which
            	    		// sends the slot to the fallback icons below.
            	    		ActivityInfo info = pm.getActivityInfo(new ComponentName(cur.getString(1), cur.getString(2)), PackageManager.GET_META_DATA);
            	    		quickList[cur.getInt(4)-1].title = cur.getString(3);
            	    		quickList[cur.getInt(4)-1].setActivity(new ComponentName(cur.getString(1), cur.getString(2)),
            	    			Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, cur.getInt(0));
            	    		quickList[cur.getInt(4)-1].icon = info.loadIcon(pm);
            	    	} catch (PackageManager.NameNotFoundException e) {
        	    			
        	    			// On this path the title and activity stay unset. Only a package that
        	    			// is recorded on external storage but has no package info gets the SD
        	    			// icon and is marked unavailable; any other missing package gets the
        	    			// add icon.
        	    			if (isPackageUnavaliable(cur.getString(1), pm)) {
        	    				quickList[cur.getInt(4)-1].icon = mContext.getResources().getDrawable(R.drawable.sym_app_on_sd);
        	    				quickList[cur.getInt(4)-1].avaliable = false;
        	    			}
        	    			else
        	    				quickList[cur.getInt(4)-1].icon = mContext.getResources().getDrawable(R.drawable.quickadd);
        	    		
        	    			e.printStackTrace();
        	    		}
        	    	}
        	    	else {
        	    		quickList[cur.getInt(4)-1].title = cur.getString(3);
        				quickList[cur.getInt(4)-1]._id = cur.getInt(5);

        	    		try {
    						quickList[cur.getInt(4)-1].intent = Intent.getIntent(cur.getString(2));
    						
        	    			try {
								// Any exception while reading or decoding the stored bytes, such
								// as a null array, falls back to the add icon while keeping the
								// parsed intent.
								byte[] icon = db.getIconAt(quickList[cur.getInt(4)-1]._id);
								Bitmap bm = BitmapFactory.decodeByteArray(icon, 0, icon.length);
								quickList[cur.getInt(4)-1].icon = new BitmapDrawable(bm);
        	    			} catch (Exception e) {
    							quickList[cur.getInt(4)-1].icon = mContext.getResources().getDrawable(R.drawable.quickadd);
    						}
    						
    					} catch (URISyntaxException e) {
    						// If the stored URI cannot be parsed, the slot keeps its title and id
    						// but has no intent.
    						quickList[cur.getInt(4)-1].icon = mContext.getResources().getDrawable(R.drawable.quickadd);
    						e.printStackTrace();
    					}
        	    	}
        		}
    	    	// The cursor advances on every pass, whether or not the row was used, so the loop
    	    	// visits exactly getCount rows.
    	    	cur.moveToNext();
    			
    		} // end loop
    	}
    		// The cursor is closed whether or not it had rows.
    		cur.close();
        	
    		// Slot i (1-based) maps to quickViews[i-1]: a filled slot shows its icon, an unavailable
    		// app the SD icon, an empty slot the add icon.
    		for (int i=1; i<6; i++) {
        		if (quickList[i-1] != null && quickList[i-1].avaliable == true) {
        			quickViews[i-1].setImageDrawable(quickList[i-1].icon);
        		}
        		else if ((quickList[i-1] != null) && (quickList[i-1].avaliable == false)) {
        			quickViews[i-1].setImageDrawable(mContext.getResources().getDrawable(R.drawable.sym_app_on_sd));
        		}
        		else {
        			Log.d("taskbar", "quickList " + i + " is null");
        			quickViews[i-1].setImageDrawable(mContext.getResources().getDrawable(R.drawable.quickadd));
        		}	
    		}
    		
    		// quickViews[5..9] are only looked up in onCreate when allApp is set, so this must match
    		// the value seen there.
    		if (TaskbarService.allApp) {
    			for (int i=6; i<11; i++) {
            		if (quickList[i-1] != null && quickList[i-1].avaliable == true) {
            			quickViews[i-1].setImageDrawable(quickList[i-1].icon);
            		}
            		else if ((quickList[i-1] != null) && (quickList[i-1].avaliable == false)) {
            			quickViews[i-1].setImageDrawable(mContext.getResources().getDrawable(R.drawable.sym_app_on_sd));
            		}
            		else {
            			Log.d("taskbar", "quickList " + i + " is null");
            			quickViews[i-1].setImageDrawable(mContext.getResources().getDrawable(R.drawable.quickadd));
            		}	
        		}
    		}
    	
	}
    
    /**
     * Listeners are only attached to views that onCreate looked up, using the same allApp check,
     * so no null view is touched.
     */
    private void bindQuickList() {
    	for (int i=0; i<5; i++)
    		quickViews[i].setOnClickListener(new QuickListListener()); 
    	
    	if (TaskbarService.allApp) {
    		for (int i=5; i<10; i++)
        		quickViews[i].setOnClickListener(new QuickListListener()); 
    	}
    }
    
    
	/**
	 * Maps the tapped view's id to its slot number, from 1 to 10, and hands editing over to the
	 * quickList activity.
	 */
	private class QuickListListener implements View.OnClickListener {

		public void onClick(View v) {
			if (v.getId() == R.id.activityAdd1) {
				final Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 1);
				// FLAG_ACTIVITY_NEW_TASK is required when the context is not an Activity, for
				// example a service context.
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				
				// Closing the dialog leaves the list activity in front; reopening the dialog calls
				// setArgs again to show the new contents.
				dismiss();
			}
			else if (v.getId() == R.id.activityAdd2) {
				final Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 2);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				dismiss();
			}
			else if (v.getId() == R.id.activityAdd3) {
				final Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 3);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				dismiss();
			}
			else if (v.getId() == R.id.activityAdd4) {
				final Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 4);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				dismiss();
			}
			else if (v.getId() == R.id.activityAdd5) {
				final Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 5);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				dismiss();
			}
			else if (v.getId() == R.id.activityAdd6) {
				final Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 6);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				dismiss();
			}
			else if (v.getId() == R.id.activityAdd7) {
				final Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 7);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				dismiss();
			}
			else if (v.getId() == R.id.activityAdd8) {
				final Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 8);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				dismiss();
			}
			else if (v.getId() == R.id.activityAdd9) {
				final Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 9);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				dismiss();
			}
			else if (v.getId() == R.id.activityAdd10) {
				final Intent mIntent = new Intent(mContext, quickList.class);
				mIntent.putExtra("id", 10);
				mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(mIntent);
				dismiss();
			}
		}

	}
	
	/**
	 * Returns true only when getApplicationInfo, with uninstalled packages included, finds the
	 * package with the external-storage flag set, and getPackageInfo then fails to find it.
	 */
	private boolean isPackageUnavaliable(String name, PackageManager pm){
        boolean sdcardInstalled = false;
        boolean packageNotExist = false;

        android.content.pm.ApplicationInfo info;
        try {
            info = pm.getApplicationInfo(name, PackageManager.GET_UNINSTALLED_PACKAGES);

            int flag = info.flags;
            if ((flag & android.content.pm.ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
                sdcardInstalled = true;
            } else
                sdcardInstalled = false;
        } catch (PackageManager.NameNotFoundException e) {
            // A package unknown even with GET_UNINSTALLED_PACKAGES counts as available here, so
            // the caller shows the add icon instead of the SD icon.
            return false;
        }

        PackageInfo mPkgInfo = null;
        try {
            // Failure is swallowed, so mPkgInfo stays null and marks the package as not present.
            mPkgInfo = pm.getPackageInfo(name, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }

        if (mPkgInfo == null) {
                packageNotExist= true;
        } else
                packageNotExist= false;

        if (packageNotExist && sdcardInstalled)
            return true;
        else
            return false;
    }
}
