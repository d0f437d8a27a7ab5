/*
 * Lets the user pick applications for a quick-list slot or for a mask bit, in one of two modes
 * chosen by the launching intent's "isApp" extra. In slot mode a tap on a row writes that
 * application into slot "id", or the remove button clears that slot, and "Taskbar.QuickList.Added"
 * is broadcast. In mask mode each row's checkbox mirrors the in-memory items array, and save
 * writes only the changed flags on a worker thread before broadcasting
 * "com.smart.taskbar.Mask.Added". Both adapters read rows straight from the shared
 * TaskbarView.mApplications list, and a receiver that is live between onResume and onPause
 * detaches and rebinds the list while that list is reloaded.
 */
package com.smart.taskbar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class quickList extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener{
	private ListView mList;
	private ArrayAdapter mAdapter;
	private dbInstance db;
	private Context mContext;
	private ProgressDialog progressDialog,progressDialog2;
	/**
	 * True in mask mode, which shows the checkbox list and the save button; false in slot mode,
	 * which shows the tap list and the remove button.
	 */
	private boolean isApp = false;
	private Button closeBtn,save,remove;
	/**
	 * Quick-list slot to write or clear, taken from the "id" extra in slot mode and reset to -1
	 * once it has been used.
	 */
	private int position = -1;
	/**
	 * An application counts as having this pattern only when all of its bits are set in the
	 * application's mask; it is 0 when the extra is missing.
	 */
	private int mask = 0;
	private Cursor cur;
	private ArrayList<ApplicationInfo> mAppInLabel;
    /**
     * Checkbox state per row, indexed like TaskbarView.mApplications and allocated only in mask
     * mode; the save thread compares it with each application's current mask.
     */
    private boolean[] items;
    private BroadcastReceiver appReciever = new AppLoadDone();
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quicklistadd);
        mContext = this;
		
		mList = (ListView) findViewById(R.id.list);
		closeBtn = (Button) findViewById(R.id.quickClose);
		save = (Button) findViewById(R.id.save);
		remove = (Button) findViewById(R.id.quickRemove);
		
        isApp = getIntent().getBooleanExtra("isApp", false);
        mask = getIntent().getIntExtra("mask", 0);
		db = dbInstance.getInstance(this);
		
		if(isApp)
		{
			save.setVisibility(View.VISIBLE);
			mAdapter = new MyListAdapter2(this, R.layout.row2, TaskbarView.mApplications);
			mList.setAdapter(mAdapter);
			items = new boolean[TaskbarView.mApplications.size()];
			// Example: with mask 4, an application whose mask is 6 gives 6 & 4 = 4 and starts
			// checked, while one whose mask is 2 gives 0 and starts unchecked. With mask 0 every
			// row starts checked, since x & 0 is always 0.
			for (int x =0; x < TaskbarView.mApplications.size(); x++)
			{
			    if ((TaskbarView.mApplications.get(x).mask & mask) == mask)
			    {
			    	items[x] = true;
			    }
			    else
			    {
			    	items[x] = false;}
			}
		}
		else
		{
			remove.setVisibility(View.VISIBLE);
		    mAdapter = new MyListAdapter(this, R.layout.row, TaskbarView.mApplications);
		    mList.setAdapter(mAdapter);
		    position = getIntent().getIntExtra("id", -1);
		}
		
        // Row taps act only in slot mode; in mask mode rows change only through their checkboxes.
        if (!isApp)
	        mList.setOnItemClickListener(this);
        
        closeBtn.setOnClickListener(this);
        save.setOnClickListener(this);
        remove.setOnClickListener(this);

    }


    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.smart.taskbar.appdone");
        filter.addAction("com.smart.taskbar.APP_ITEM_ADDED");

        // Registered only while the activity is in the foreground and unregistered in onPause, so
        // reload broadcasts sent while it is paused are not seen.
        registerReceiver(appReciever, filter);
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterReceiver(appReciever);
    }


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// Package name and label are read back from the tapped row's text views rather than from
		// the application entry, so for a custom action com1 holds the text "Custom Action".
		String com1 = ((TextView) view.findViewById(R.id.col_pkgname)).getText()
				.toString();
		String title = ((TextView) view.findViewById(R.id.col_label)).getText()
				.toString();
		
		if(isApp)
		{
			ContentValues value = new ContentValues();  
			value.put("flags", mask);
			db.updateAPP(value, mAppInLabel.get(index)._id);
			
			Intent intent = new Intent("com.smart.taskbar.Mask.Added");
			sendBroadcast(intent);	
			
		}
		else
		{
			// Type 0 entries are stored with no intent URI and id -1; other types store their
			// intent as a URI together with their database _id.
			if(TaskbarView.mApplications.get(index).type == 0)
				db.addQuickPKG(position, com1, title,null,-1L);
			else
				db.addQuickPKG(position, com1, title,TaskbarView.mApplications.get(index).intent.toURI(),TaskbarView.mApplications.get(index)._id);
				
			position = -1;
			
			sendBroadcast(new Intent("Taskbar.QuickList.Added"));
		}
		finish();
	}



	private class AppLoadDone extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reload finished: close the wait dialog and rebind the list to the refilled
			// application list, with the adapter of the activity's mode.
			if (intent.getAction().equals("com.smart.taskbar.appdone")) {
				if (progressDialog2 != null) {
					progressDialog2.cancel();
					progressDialog2 = null;
				}
				if (isApp) {
					// The refilled list may differ in size and order, so items is read again from
					// the masks.
					items = new boolean[TaskbarView.mApplications.size()];
					for (int x = 0; x < items.length; x++)
						items[x] = (TaskbarView.mApplications.get(x).mask & mask) == mask;
					mAdapter = new MyListAdapter2(mContext, R.layout.row2, TaskbarView.mApplications);
				} else
					mAdapter = new MyListAdapter(mContext, R.layout.row, TaskbarView.mApplications);
				mList.setAdapter(mAdapter);
			}else if (intent.getAction().equals("com.smart.taskbar.APP_ITEM_ADDED")){			
				// The null check keeps repeated broadcasts from stacking dialogs. The list is
				// detached until "appdone" arrives; the adapter's backing list is
				// TaskbarView.mApplications itself, which the loader refills, so it is not cleared
				// here.
				if (progressDialog2 == null) {
					mList.setAdapter(null);
					progressDialog2 = ProgressDialog.show(mContext, null,getResources().getString(R.string.wait), true, false);
				}
			}
		}

	}


    /**
     * Plain row adapter for slot mode showing icon, title, and either the package name for type 0
     * or "Custom Action". The layout id passed to super is 0 because getView inflates R.layout.row
     * itself.
     */
    private class MyListAdapter extends ArrayAdapter<ApplicationInfo> {

    	private Context mContext;
    	
        public MyListAdapter(Context context, int textViewResourceId, ArrayList<ApplicationInfo> c) {
            super(context, 0, c);
     	    mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

           if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.row, parent, false);
            }
            
            if (TaskbarView.mApplications.get(position).icon != null)
            {
            	((ImageView) convertView.findViewById(R.id.col_icon)).setImageDrawable(TaskbarView.mApplications.get(position).icon);
            	((TextView) convertView.findViewById(R.id.col_label)).setText(TaskbarView.mApplications.get(position).title);
            	if(getItem(position).type == 0)
            		((TextView) convertView.findViewById(R.id.col_pkgname)).setText(TaskbarView.mApplications.get(position).intent.getComponent().getPackageName());
            	else
            		((TextView) convertView.findViewById(R.id.col_pkgname)).setText("Custom Action");
            }
            return convertView;
        }
    }
    
    /**
     * Checkbox row adapter for mask mode: each checkbox's state comes from items, and user changes
     * flow back into items through maskChangeHandler.
     */
    private class MyListAdapter2 extends ArrayAdapter<ApplicationInfo> {
    	private Context mContext;

        public MyListAdapter2(Context context, int textViewResourceId, ArrayList<ApplicationInfo> c) {
            super(context, 0, c);
     	    mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

           if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.row2, parent, false);
            }
    
           final CheckBox check = (CheckBox)convertView.findViewById(R.id.CheckBox01);
           // A null tag marks a freshly inflated checkbox, so each view gets exactly one listener,
           // which stays in use as the view is recycled for other rows.
           if (check.getTag() == null)
           {
        	   final maskChangeHandler mch = new maskChangeHandler();
        	   check.setOnCheckedChangeListener(mch);
           }
           // The tag is updated before setChecked below, so the listener that setChecked fires
           // writes to the row now shown, not to the row the recycled view showed before.
           check.setTag(position);
           
           if (TaskbarView.mApplications.get(position).icon != null)
           {
        	   ((ImageView) convertView.findViewById(R.id.col_icon)).setImageDrawable(TaskbarView.mApplications.get(position).icon);
        	   ((TextView) convertView.findViewById(R.id.col_label)).setText(TaskbarView.mApplications.get(position).title);
        	   if(getItem(position).type == 0)
        		   ((TextView) convertView.findViewById(R.id.col_pkgname)).setText(TaskbarView.mApplications.get(position).intent.getComponent().getPackageName());
        	   else
        		   ((TextView) convertView.findViewById(R.id.col_pkgname)).setText("Custom Action");
        	   if(items[position])
           		{
           			check.setChecked(true);
           		}
           		else
           		{
           			check.setChecked(false);
           		}
           }
           return convertView;
        }
    }

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and the dialog is
	 * closed and the activity finished on the UI thread rather than on the save worker.
	 */
	Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressDialog.cancel();
            finish();
        }
    };

	/**
	 * Maps a checkbox back to its row through the Integer tag set in MyListAdapter2.getView and
	 * records the new state in items.
	 */
	class maskChangeHandler implements CompoundButton.OnCheckedChangeListener
	{

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			items[(Integer)buttonView.getTag()] = isChecked;
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.quickClose:
			finish();
			break;
		case R.id.quickRemove:
			if(!isApp)
			{
				db.removeQuickByPosition(position);
				position = -1;
				
				sendBroadcast(new Intent("Taskbar.QuickList.Added"));
			}
			finish();
			break;
		case R.id.save:
			// The non-cancelable wait dialog stays up until myHandler receives the worker's
			// message.
			progressDialog = ProgressDialog.show(this, null,getResources().getString(R.string.wait), true, false);
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run() {
					// Example with mask 4: a checked application with mask 2 is written as 2 | 4 =
					// 6, and an unchecked one with mask 6 as 6 & ~4 = 2. Applications whose state
					// already matches items are not written.
					for(int x = 0;x < TaskbarView.mApplications.size();x++)
					{
						if (items[x])
						{
							if ((TaskbarView.mApplications.get(x).mask & mask) != mask)
							{
						        ContentValues value = new ContentValues();  
						        value.put("flags", (TaskbarView.mApplications.get(x).mask | mask));

								db.updateAPP(value,TaskbarView.mApplications.get(x)._id);
							}
						}
						else
						{
							if ((TaskbarView.mApplications.get(x).mask & mask) == mask)
							{
						        ContentValues value = new ContentValues();  
						        value.put("flags", (TaskbarView.mApplications.get(x).mask & ~mask));
						        
								db.updateAPP(value, TaskbarView.mApplications.get(x)._id);
							}
						}
					}
					// Sent only after every update in the loop has been issued.
					Intent intent = new Intent("com.smart.taskbar.Mask.Added");
					sendBroadcast(intent);
					
					myHandler.sendEmptyMessage(1);
					Thread.currentThread().interrupt();
				}
			});
			thread.start();
			break;
		}


	}
}
