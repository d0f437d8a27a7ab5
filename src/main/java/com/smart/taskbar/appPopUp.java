/*
 * Builds a popup anchored to a taskbar view that offers per-app actions: stop the package, edit
 * its label, open its system details page, or uninstall it. The constructor stores the app's id,
 * package name and running flag, installs an outside-touch dismiss, then onCreate picks one of two
 * layouts and wires one shared click handler to its buttons. A show method runs preShow first and
 * then places the window, either as a drop-down or centred above the anchor. Every close path ends
 * in dismiss, which clears the stored app fields.
 */
package com.smart.taskbar;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

public class appPopUp {
	private View root;
	private final WindowManager windowManager;
	private final PopupWindow window;
	protected final View anchor;
	private Drawable background = null;
	private String component;
	private boolean run;
	private long mId;
	
	private int label;

	/**
	 * The package name in com is used both for restartPackage and for the "package:" URIs.
	 * onCreate must run last because it needs anchor and window already set.
	 */
	public appPopUp(View anchor, long mid, String com, boolean running,int type) {
		this.anchor = anchor;
		this.window = new PopupWindow(anchor.getContext());
		label=type;
		component = com;
		run = running;
		mId = mid;
		// when a touch even happens outside of the window
		// make the window go away
		this.window.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					appPopUp.this.dismiss();
					return true;
				}
				return false;
			}
		});
		windowManager = (WindowManager) this.anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
		onCreate();
	}

	protected void onCreate() {
		// hook
		ViewGroup root;
		LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The full popupapp layout is chosen only when allApp and kill are both set, label is -1,
		// and either switchType is 0 or the app is running. For example, a popup built with type 0
		// always gets popupapp2.
		if (TaskbarService.allApp && TaskbarService.kill && (label ==-1) && (TaskbarService.switchType==0 || run)) {
			root = (ViewGroup) inflater.inflate(R.layout.popupapp, null);
			setContentView(root);
		} else {
			root = (ViewGroup)inflater.inflate(R.layout.popupapp2, null);
			setContentView(root);
		}
		// The listener fires whenever the window closes, including by back key or outside touch,
		// so the app fields are reset on every close path and not only on explicit dismiss calls.
		this.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				Log.d("taskbar","app popup is dismissed");
				appPopUp.this.dismiss();	
			}});
		// This must follow setContentView, because setClickCallBack searches root for the
		// quickcontact group.
		setClickCallBack(new handleClick());
		
	}

	protected void onShow() {
	}

	/**
	 * Shared setup for both show methods. A background is always set, falling back to an empty
	 * BitmapDrawable when none was supplied. The window is made focusable and outside-touchable so
	 * that taps elsewhere close it.
	 */
	private void preShow() {
		if (root == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		onShow();
		if (background == null) {
			window.setBackgroundDrawable(new BitmapDrawable());
		} else {
			window.setBackgroundDrawable(background);
		}
		window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		window.setTouchable(true);
		window.setFocusable(true);
		window.setOutsideTouchable(true);
		window.setContentView(root);
	}

	public void setBackgroundDrawable(Drawable background) {
		this.background = background;
	}

	/**
	 * Keeps root for preShow's null check, for measuring in showLikeQuickAction, and for
	 * setClickCallBack.
	 */
	public void setContentView(View root) {
		this.root = root;
		window.setContentView(root);
	}

	public void setContentView(int layoutResID) {
		LayoutInflater inflator = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(inflator.inflate(layoutResID, null));
	}

	/**
	 * will call out when close
	 * 
	 * @param listener
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	public void showLikePopDownMenu() {
		showLikePopDownMenu(0, 0);
	}

	public void showLikePopDownMenu(int xOffset, int yOffset) {
		preShow();
		window.setAnimationStyle(R.style.Animations_PopDownMenu);
		window.showAsDropDown(anchor, xOffset, yOffset);
	}

	public void showLikeQuickAction() {
		showLikeQuickAction(0, 0);
	}

	/**
	 * Centres the popup horizontally on the screen and places it just above the anchor, or below
	 * it if it would not fit. Example: with the anchor top at 100 and a root height of 150, 150 >
	 * 100, so yPos becomes the anchor bottom plus yOffset and the grow-from-top animation is used.
	 * With the top at 400, yPos is 400 - 150 = 250.
	 */
	public void showLikeQuickAction(int xOffset, int yOffset) {
		preShow();
		window.setAnimationStyle(R.style.Animations_GrowFromBottom);
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
		// The root is measured here so its height is known for the above-or-below choice before
		// the window is shown.
		root.measure(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		int rootWidth = root.getMeasuredWidth();
		int rootHeight = root.getMeasuredHeight();
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		int xPos = ((screenWidth - rootWidth) / 2) + xOffset;
		int yPos = anchorRect.top - rootHeight + yOffset;
		if (rootHeight > anchorRect.top) {
			yPos = anchorRect.bottom + yOffset;
			window.setAnimationStyle(R.style.Animations_GrowFromTop);
		}
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}
	
	/**
	 * Clears label, component, mId and run so the handler holds no data about the last app, then
	 * closes the window.
	 */
	public void dismiss(){	
		label =0;
		component =null;
		mId =-1;
		run =false;
		window.dismiss();
	}
		
	public void setClickCallBack(View.OnClickListener lis){
		ViewGroup parent = (ViewGroup)root.findViewById(R.id.quickcontact);
		Log.d("taskbar","root size is: "+parent.getChildCount());
		// Only the inner children get the listener; the first and last are skipped. With 6
		// children, indices 1 to 4 receive it.
		for(int x=1;x<parent.getChildCount()-1;x++)
			parent.getChildAt(x).setOnClickListener(lis);		
	}
	
	public View getAnchorView(){
		return anchor;
	}

	private class handleClick  implements View.OnClickListener{
		public void onClick(View v){
			Intent i;
			
			switch(v.getId()){
			// Stops the package, then broadcasts taskKilled so other parts of the taskbar can
			// react before the popup closes.
			case R.id.quickstop:
				ActivityManager activity = (ActivityManager)anchor.getContext().getSystemService(Context.ACTIVITY_SERVICE);
				activity.restartPackage(component);
 				anchor.getContext().sendBroadcast(new Intent("com.smart.taskbar.taskKilled")); 				
				dismiss();
				break;
				
			case R.id.quicklabeledit:
				// translate the app id into its index in the application list
				for(int x=0;x<TaskbarView.mApplications.size();x++){
					if(TaskbarView.mApplications.get(x)._id == mId){
						mId = x;
						break;
					}
				}
				
				i =new Intent(anchor.getContext(),ManageLabel.class);
				// The value is read into the intent here, before dismiss sets mId to -1.
				i.putExtra("mid", (long)mId);
				
				Log.d("taskbar","App index is: "+mId);
				
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				anchor.getContext().startActivity(i);
 				anchor.getContext().sendBroadcast(new Intent("com.smart.taskbar.hide")); 				
				dismiss();
				
				break;
				
			case R.id.quickinfo:
				i = new Intent("android.intent.action.VIEW");
	        	i.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
	        	
	            // Build.VERSION.SDK is a string, so it is parsed. Below 8, the settings screen
	            // gets the package under "com.android.settings.ApplicationPkgName"; at exactly 8
	            // it uses "pkg"; above 8 it uses ACTION_APPLICATION_DETAILS_SETTINGS with a
	            // package URI.
	            if(Integer.parseInt(Build.VERSION.SDK)<8){
	            	i.putExtra("com.android.settings.ApplicationPkgName",component);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					anchor.getContext().startActivity(i);
	 				anchor.getContext().sendBroadcast(new Intent("com.smart.taskbar.hide")); 				
	            } else if(Integer.parseInt(Build.VERSION.SDK)>8){
	            	i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	i.setData(Uri.parse("package:"+component));
					anchor.getContext().startActivity(i);
	 				anchor.getContext().sendBroadcast(new Intent("com.smart.taskbar.hide")); 				
	            }else{
	            	i.putExtra("pkg",component);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					anchor.getContext().startActivity(i);
	 				anchor.getContext().sendBroadcast(new Intent("com.smart.taskbar.hide")); 				
	            }
				dismiss();

				break;
				
			case R.id.quickdelete:
				
				// ACTION_DELETE with a "package:" URI asks the system to uninstall that package.
				// The hide broadcast follows and dismiss runs last, because it nulls component.
				Uri packageURI = Uri.parse("package:"+component);
				Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
				uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				anchor.getContext().startActivity(uninstallIntent);
 				anchor.getContext().sendBroadcast(new Intent("com.smart.taskbar.hide")); 				
				dismiss();
				break;

			}
		}
		
	}
}
