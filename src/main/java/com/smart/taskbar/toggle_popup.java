/*
 * Shows a popup of quick toggles for Wi‑Fi, Bluetooth, mobile data and airplane mode beside an
 * anchor view, and keeps their icons in step with system state. Construction inflates the layout,
 * registers a broadcast receiver for state changes, reads the current state and wires the click
 * handlers; dismissing the window unregisters that receiver. State flows one way: gatherState
 * copies system settings into the int fields, and a TOGGLE_CHANGED message to mHandler makes
 * updateState redraw icons from those fields. Clicks change the system setting, and the matching
 * broadcast (or, for APNs, a direct call) starts that cycle again. Mobile data is switched by
 * renaming rows of the telephony carriers provider with or without an "_off" suffix.
 */
package com.smart.taskbar;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

public class toggle_popup {
    protected final View anchor;
    private BroadcastReceiver stateListener = new toggleListener();
    private IntentFilter toggleIntent;
    /**
     * Message code for a redraw; mHandler ignores the code, so any message triggers updateState.
     */
    private static int TOGGLE_CHANGED = 0;
    /**
     * Static, so shared by every popup instance; set by updateStateRunnable and cleared by
     * mHandler once the redraw is done.
     */
    private static boolean isUPDATING = false;
    private Context mContext;
    private final PopupWindow window;
    private View root;
    private Drawable background = null;
    private final WindowManager windowManager;
    private WifiManager wMgr;
    private LocationManager lMgr;
    /**
     * Holds a WifiManager state constant, while bt and flight hold the 0/1 values of their
     * settings and threeg is 1 when the data APN counts as active.
     */
    private int wifi = 0;
    private int bt = 0;
    private int threeg = 0;
    private int flight = 0;
    /**
     * Decided once when the class loads, by the static initializer below.
     */
    private static boolean btSupported;
    private CheckableImageView mWifi;
    private CheckableImageView mBt;
    private CheckableImageView mThreeg;
    private CheckableImageView mFlight;
    
    private Uri uri = Uri.parse("content://telephony/carriers");
    
    /**
     * Skips the refresh while an earlier one is still waiting for its redraw; otherwise reads
     * state and posts a redraw message.
     */
    private Runnable updateStateRunnable = new Runnable() {
    	public void run() {
    		if (isUPDATING) {
    			Log.d("taskbar", "updating now. ignoring");
    			return;
    		}
    		isUPDATING = true;
    		gatherState();
    		mHandler.sendEmptyMessage(TOGGLE_CHANGED);
    	}
    };
    
    /**
     * dispatchMessage is overridden, so every message redraws on the thread whose looper this
     * handler was created on; the flag is cleared only after the icons change.
     */
    private Handler mHandler = new Handler() {
	  	 public void dispatchMessage(Message msg) {
		  	  updateState();
		  	  isUPDATING = false;
			}
    };
    
    static {
		// Any Throwable from the availability check marks Bluetooth as unsupported, which makes
		// its button open the system settings instead of toggling.
		try {
            Log.d("taskbar", "init static initializer 1");
            reflectHelper.checkAvailable();
            btSupported = true;
        } catch (Throwable e) {
        	Log.d("taskbar", "init static initializer 2");
            btSupported = false;
        }
	}

    public toggle_popup(View anchor) {
        this.anchor = anchor;
        this.mContext = anchor.getContext();
        lMgr = (LocationManager) this.mContext.getSystemService(Context.LOCATION_SERVICE);
        wMgr = (WifiManager)this.mContext.getSystemService(Context.WIFI_SERVICE);
        this.toggleIntent = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
        toggleIntent.addAction("android.intent.action.AIRPLANE_MODE");
        toggleIntent.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        this.window = new PopupWindow(anchor.getContext());
        // Touches outside the window dismiss it, and that also runs the dismiss listener that
        // unregisters the receiver.
        this.window.setTouchInterceptor(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    toggle_popup.this.dismiss();
                    return true;
                }
                return false;
            }
        });

        this.windowManager = (WindowManager) this.anchor.getContext().getSystemService(Context.WINDOW_SERVICE);

        // Runs last because it uses window through setContentView and setOnDismissListener, so the
        // window must already be assigned.
        onCreate();
    }

    protected void onCreate() {
    	ViewGroup root = (ViewGroup) ((LayoutInflater) this.anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_toogle, null);
    	// Sets root, which preShow and setClickCallBack both need.
    	setContentView(root);
    	this.setOnDismissListener(new PopupWindow.OnDismissListener() {
    		public void onDismiss() {
    			Log.d("taskbar", "toggle popup is dismissed");
    			// Pairs with the registerReceiver call below; the receiver lives exactly as long
    			// as the popup is open.
    			mContext.unregisterReceiver(stateListener);
    		}
    	});
    	this.mContext.registerReceiver(this.stateListener, this.toggleIntent);
    	mWifi = (CheckableImageView) root.findViewById(R.id.popupwifi);
    	mBt = (CheckableImageView) root.findViewById(R.id.popupbt);
    	mThreeg = (CheckableImageView)root.findViewById(R.id.popup3g);			
    	mFlight = (CheckableImageView)root.findViewById(R.id.popupft);
    	Log.d("taskbar", "before doing update toggle state");
    	// The views are looked up first because gatherState and updateState use mThreeg, which
    	// stays null when the layout has no 3G button.
    	gatherState();
    	this.mHandler.sendEmptyMessage(TOGGLE_CHANGED);
    	setClickCallBack();
    }
    
    private void gatherState() {
    	wifi = wMgr.getWifiState();
    	// A missing setting reads as 0, so Bluetooth then shows as off.
    	bt = Settings.Secure.getInt(mContext.getContentResolver(), Settings.Secure.BLUETOOTH_ON, 0);
    	flight = Settings.System.getInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
    	// With no 3G view, the APN provider is never queried and threeg stays 0.
    	if ((mThreeg != null) && checkAPNState())
			threeg = 1;
    	else
    		threeg = 0;
    }
    
    private void updateState() {
    	Drawable icon;
    	// Only WIFI_STATE_ENABLED shows the on icon; ENABLING, DISABLING and UNKNOWN all show off.
    	if (wifi == WifiManager.WIFI_STATE_ENABLED) {
        	icon = mContext.getResources().getDrawable(R.drawable.wifion);
        	mWifi.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        } else {
        	icon = mContext.getResources().getDrawable(R.drawable.wifioff);
        	mWifi.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
    	if (mThreeg != null) {
	    	if (threeg == 1) {
	    		icon = mContext.getResources().getDrawable(R.drawable.threegon);
	    		mThreeg.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	    	} else {
	    		icon = mContext.getResources().getDrawable(R.drawable.threegoff);
	    		mThreeg.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
	    	}
    	}
    	if (bt == 1) {
    		icon = mContext.getResources().getDrawable(R.drawable.bluetoothon);
    		mBt.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    	} else {
    		icon = mContext.getResources().getDrawable(R.drawable.bluetoothoff);
    		mBt.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    	}
    	if (flight == 1) {
    		icon = mContext.getResources().getDrawable(R.drawable.flighton);
    		mFlight.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    	} else {
    		icon = mContext.getResources().getDrawable(R.drawable.flightoff);
    		mFlight.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
    	}
    }
    
    /**
     * Hook for subclasses, called before the background, size and content are applied.
     */
    protected void onShow() {}

    /**
     * Every show path goes through here, so a popup without content fails early with
     * IllegalStateException.
     */
    private void preShow() {
        if (this.root == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }
        onShow();

        // With no drawable set, an empty BitmapDrawable still gives the window a background.
        if (this.background == null) {
            this.window.setBackgroundDrawable(new BitmapDrawable());
        } else {
            this.window.setBackgroundDrawable(this.background);
        }

        this.window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        this.window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        this.window.setTouchable(true);
        this.window.setFocusable(true);
        this.window.setOutsideTouchable(true);

        this.window.setContentView(this.root);
    }

    public void setBackgroundDrawable(Drawable background) {
        this.background = background;
    }

    public void setContentView(View root) {
        this.root = root;
        this.window.setContentView(root);
    }

    public void setContentView(int layoutResID) {
        LayoutInflater inflator = (LayoutInflater) this.anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setContentView(inflator.inflate(layoutResID, null));
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.window.setOnDismissListener(listener);
    }

    public void showLikePopDownMenu() {
        showLikePopDownMenu(0, 0);
    }

    public void showLikePopDownMenu(int xOffset, int yOffset) {
        preShow();

        this.window.setAnimationStyle(R.style.Animations_PopDownMenu);
        
        // Drops below the anchor, shifted by the given offsets.
        window.showAsDropDown(this.anchor, xOffset, yOffset);
    }

    public void showLikeQuickAction() {
        showLikeQuickAction(0, 0);
    }

    /**
     * Centres the popup across the screen above the anchor: with screen width 480, root width 200
     * and no offsets, xPos is 140; with anchor top 300 and root height 120, yPos is 180.
     */
    public void showLikeQuickAction(int xOffset, int yOffset) {
        preShow();
        
        this.window.setAnimationStyle(R.style.Animations_GrowFromBottom);

        int[] location = new int[2];
        this.anchor.getLocationOnScreen(location);
        Rect anchorRect =
                new Rect(location[0], location[1], location[0]
                        + this.anchor.getWidth(), location[1]
                        + this.anchor.getHeight());

        // The root is measured before showing, so its size is known for placing the window.
        this.root.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootWidth = this.root.getMeasuredWidth();
        int rootHeight = this.root.getMeasuredHeight();

        int screenWidth = this.windowManager.getDefaultDisplay().getWidth();
        @SuppressWarnings("unused")
		int screenHeight = this.windowManager.getDefaultDisplay().getHeight();

        int xPos = ((screenWidth - rootWidth) / 2) + xOffset;
        int yPos = anchorRect.top - rootHeight + yOffset;

        // display on bottom
        
        if (rootHeight > anchorRect.top) {
            // When the popup is taller than the space above the anchor (for example height 350 and
            // top 300), it goes below the anchor's bottom edge and grows from the top.
            yPos = anchorRect.bottom + yOffset;
            this.window.setAnimationStyle(R.style.Animations_GrowFromTop);
        }
        // NO_GRAVITY makes xPos and yPos absolute screen coordinates.
        this.window.showAtLocation(this.anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    public void dismiss() {
    	Log.d("taskbar", "dismissing popup toggle");
        // Fires the dismiss listener, so the state receiver is unregistered here too.
        this.window.dismiss();
    }
    
    /**
     * One shared handler is attached to every direct child of the quickcontact container, and
     * onClick tells the buttons apart by view id; root must already be set.
     */
    public void setClickCallBack() {
    	btnHandler handle = new btnHandler();
    	ViewGroup parent = (ViewGroup) root.findViewById(R.id.quickcontact);
    	for (int x = 0; x < parent.getChildCount(); x++) {
    		parent.getChildAt(x).setOnClickListener(handle);
    	}
    }
    
    public View getAnchorView() {
    	return anchor;
    }
    
    /**
     * Each decision uses the state cached by the last gatherState, not a fresh read.
     */
    private class btnHandler implements View.OnClickListener {
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.popupwifi:
						// Only a fully disabled radio is switched on; any other state, including
						// ENABLING, is switched off.
						if (wifi == WifiManager.WIFI_STATE_DISABLED) {
							wMgr.setWifiEnabled(true);
						} else {
							wMgr.setWifiEnabled(false);
						}
						break;
				case R.id.popupbt:
						if (btSupported) {
				        	reflectHelper BTAdapter = new reflectHelper();
				            if (bt == 1) {
				                BTAdapter.disable();
				            } else {
				                BTAdapter.enable();
				            }
						} else {
							// FLAG_ACTIVITY_NEW_TASK is required because the popup's context need
							// not be an Activity.
							Intent i = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                    mContext.sendBroadcast(new Intent("com.smart.taskbar.btsetting.open"));
		                    mContext.startActivity(i);
		                    dismiss();
						}
						break;
				case R.id.popupsetting:
						Intent i = new Intent(mContext, TaskbarActivity.class);
	                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                    mContext.sendBroadcast(new Intent("com.smart.taskbar.btsetting.open"));
	                    mContext.startActivity(i);
	                    dismiss();
	                    break;
				case R.id.popupft:
					// Flips the setting: with flight 0 it writes 1 and broadcasts state true. That
					// broadcast matches the registered filter, so the receiver refreshes the
					// icons.
					boolean enabled = (flight == 0);
		            Settings.System.putInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, enabled ? 1 : 0);
		            Intent mIntent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		            mIntent.putExtra("state", enabled);
		            mContext.sendBroadcast(mIntent);
					break;
				case R.id.popup3g:
					if (threeg == 0) {
						openAPN();
					} else {
						closeAPN();
					}
					break;
			}
		}
    }
    
    private class toggleListener extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Each of the three registered actions re-reads all four toggles, not just the one
			// that changed.
			gatherState();
			mHandler.sendEmptyMessage(TOGGLE_CHANGED);
		}
    }
    
    /**
     * Drops the last four characters of each listed APN name, undoing closeAPN: "internet_off"
     * becomes "internet". The state is re-read and redrawn after every row, and an empty list
     * changes nothing.
     */
    public void openAPN() {
    	List<APN> list = getAPNList();
		for (APN apn : list) {
			Log.d("taskbar", "apn size is: " + list.size());
			Log.d("taskbar", "apn _id is: " + apn.id);
			Log.d("taskbar", "updating APN");
			ContentValues cv = new ContentValues();
			cv.put("apn", apn.apn.substring(0, apn.apn.length() - 4));
			mContext.getContentResolver().update(uri, cv, "_id=?", new String[] { apn.id });
			threeg = 1;
			gatherState();
			mHandler.sendEmptyMessage(TOGGLE_CHANGED);
		}
    }
    
    /**
     * Appends "_off" to each listed APN name, so "internet" becomes "internet_off", which
     * checkAPNState then reads as off.
     */
    public void closeAPN() {
    	List<APN> list = getAPNList();
		for (APN apn : list) {
			Log.d("taskbar", "apn size is: " + list.size());
			Log.d("taskbar", "apn _id is: " + apn.id);
			Log.d("taskbar", "updating APN");
			ContentValues cv = new ContentValues();
			cv.put("apn", apn.apn + "_off");
			mContext.getContentResolver().update(uri, cv, "_id=?", new String[] { apn.id });
			threeg = 0;
			gatherState();
			mHandler.sendEmptyMessage(TOGGLE_CHANGED);
		}
    }
    
    /**
     * Keeps only rows whose current column is non-null; a null cursor gives an empty list, and the
     * cursor is closed before returning.
     */
    private List<APN> getAPNList() {
    	String[] projection = { "_id,apn,type,current" };
        Cursor cr = mContext.getContentResolver().query(uri, projection, null, null, null);     
        List<APN> list = new ArrayList<APN>();
        while (cr != null && cr.moveToNext()) {
             String current = cr.getString(cr.getColumnIndex("current"));
             if (current != null) {
            	
            	 APN entry = new APN();
            	 
            	 entry.id = cr.getString(cr.getColumnIndex("_id"));
            	
            	 entry.apn = cr.getString(cr.getColumnIndex("apn"));
             
            	 entry.type = cr.getString(cr.getColumnIndex("type"));        	
            	 
                 list.add(entry);
             }
        }
        if (cr != null) {
            cr.close();            
        }
        return list;
    }
    
    /**
     * Decides from the first row with a non-null current column: a name containing "_off" means
     * off, anything else means on. With a null cursor or no such row, it keeps the previous threeg
     * value.
     */
    private boolean checkAPNState() {
    	String[] projection = { "_id,apn,type,current" };
        Cursor cr = mContext.getContentResolver().query(uri, projection, null, null, null);     
        while (cr != null && cr.moveToNext()) {
            String current = cr.getString(cr.getColumnIndex("current"));
            if (current == null)
            	continue;
            String apn = cr.getString(cr.getColumnIndex("apn"));
        	 if (apn.contains("_off")) {
        		 if (cr != null)
        			 cr.close();            
        		 return false;
        	 } else {
        		 if (cr != null)
        			 cr.close();           
        		 return true;
        	 }
        }
        if (cr != null) {
            cr.close();            
        }
        return (threeg == 1)? true : false;
    }
    
    /**
     * One carriers row; id stays a string so it can be passed straight into the "_id=?" selection.
     */
    private class APN {
    	String id;
    	String apn;
        String type;
    }
}
