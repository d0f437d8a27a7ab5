/*
 * Runs a five-tab settings screen for labels, apps, label order, widgets and custom shortcuts. Its
 * lists come from the shared static collections on TaskbarView, and its changes are written
 * through the dbInstance singleton. Edits open numbered dialogs, and the target row id travels in
 * the shared field mId: a click handler sets it, showDialog runs, and onPrepareDialog hands it to
 * the dialog and resets it to -1. Changes made elsewhere come back as broadcasts, caught by a
 * receiver that lives from onResume to onPause and refreshes the matching adapters. Adding a
 * widget is a chain of activity results: allocate an id, pick, optionally configure, then save and
 * broadcast.
 */
package com.smart.taskbar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorTreeAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.smart.taskbar.dialog.createLabelDialog;
import com.smart.taskbar.dialog.editAppDialog;
import com.smart.taskbar.dialog.editWidgetDialog;

import java.util.ArrayList;

public class ManageLabel extends TabActivity {
	private Context mContext;
	private dbInstance db;
	private ExpandableListView label;
	private Button add, back, widgetBack, widgetAdd, appsback, ordersback, btn_add_custom,btn_back_custom;
	/**
	 * Dialog ids for showDialog. onCreateDialog builds the dialog class for each id and
	 * onPrepareDialog passes it mId. An id not listed here gets a null dialog from onCreateDialog.
	 */
	private final int DIALOG_ADD = 0;
	private final int DIALOG_APP = 1;
	private final int DIALOG_EDIT_WIDGET = 2;
	/**
	 * Static and public, so it is not tied to one instance of this screen. onResume releases the
	 * cursors of any earlier adapter before it builds a new one.
	 */
	public static SimpleCursorTreeAdapter mLabelAdapter;
	private TextView rowID;
	/**
	 * Row id handed from a click handler to the next dialog or popup action. -1 means no row,
	 * which is what the create-label button leaves in place so the dialog starts empty.
	 */
	private int mId = -1;
	/**
	 * Launch intent, kept so that both onResume and onPause can check for the "mid" extra that
	 * marks a single-app edit.
	 */
	private Intent org_intent;
	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts only update the lists
	 * while this screen is in the foreground.
	 */
	private BroadcastReceiver labelFilter = new intentReciever();
	private TabHost tabHost;
	private ListView mList, mOrder, mWidget, mCustom;
	/**
	 * Private copy of the application list behind the Apps tab. The receiver refills it in place
	 * when apps or dialogs change.
	 */
	private ArrayList<ApplicationInfo> temp_m_application;
	private MyListAdapterWidget mWidgetAdapter;
	private ArrayAdapter<ApplicationInfo> myShortCutAdapter;
	private ArrayList<ApplicationInfo> shortCut;
	private MyListAdapter mAdapter;
	private MyOrderListAdapter mOrderAdapter;
	private BetterPopupWindow popup;
	/**
	 * Widget host created with host id 1000 in onCreate and created again on each pickWidget call.
	 * Ids that the user cancels are deleted through it in onActivityResult.
	 */
	AppWidgetHost  host;
	AppWidgetManager mAppWidgetManager;
	/**
	 * Request codes for the two result steps of adding a widget. They are compared only in
	 * onActivityResult, so they are separate from the dialog ids above.
	 */
	final private int REQUEST_PICK_APPWIDGET = 1;
	private final int REQUEST_CREATE_APPWIDGET = 5;	
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setTitle("Smart Taskbar - Label/App Setting");
        tabHost = getTabHost();
        mContext = this;
        // Shared database helper. The dialogs and the delete and reorder handlers below write
        // through this same instance.
        db = dbInstance.getInstance(this);

        /**
         * Create a view
         * */
        LayoutInflater.from(this).inflate(R.layout.labelview,
            tabHost.getTabContentView(), true);

        /**
         * Add the tabs with a name, title & their relative layout content
         */
        tabHost
            .addTab(tabHost
                .newTabSpec("Labels")
                .setIndicator(getResources().getString(R.string.labels))
                .setContent(R.id.labelstabview)
             );
        // Tabs are indexed in the order they are added: Labels is 0, this Apps tab is 1, then
        // Orders, Widgets and Custom. onResume relies on index 1 being Apps.
        tabHost
	        .addTab(tabHost
	            .newTabSpec("Apps")
	            .setIndicator(getResources().getString(R.string.apps))
	            .setContent(R.id.appstabview)
	         );        
        tabHost
	        .addTab(tabHost
	            .newTabSpec("Label Orders")
	            .setIndicator(getResources().getString(R.string.orders))
	            .setContent(R.id.ordertabview)
	         );
        tabHost
	        .addTab(tabHost
	            .newTabSpec("Widgets")
	            .setIndicator(getResources().getString(R.string.widgets))
	            .setContent(R.id.widgetview)
	         ); 
        tabHost
        	.addTab(tabHost
        		.newTabSpec("Custom")
        		.setIndicator(getResources().getString(R.string.custom))
        		.setContent(R.id.customview)
        	);

        /**
         * labels control initialization...
         */
        label = (ExpandableListView) findViewById(R.id.labelstab);
        add = (Button)findViewById(R.id.creatLabel);
        back = (Button)findViewById(R.id.quitLabel);
        appsback = (Button)findViewById(R.id.appsquitLabel);
        ordersback = (Button)findViewById(R.id.orderquitLabel);
        widgetBack = (Button)findViewById(R.id.quitWidget);
        widgetAdd = (Button)findViewById(R.id.creatWidget);
        btn_add_custom = (Button)findViewById(R.id.creatCustom);
        btn_back_custom = (Button)findViewById(R.id.quitCustom);
        
        // A single onCreateBtn instance serves all eight buttons and tells them apart by view id,
        // so a new button needs its own case there.
        View.OnClickListener backClose = new onCreateBtn();

        add.setOnClickListener(backClose);
	    back.setOnClickListener(backClose);
	    appsback.setOnClickListener(backClose);
	    ordersback.setOnClickListener(backClose);
	    widgetBack.setOnClickListener(backClose);
	    widgetAdd.setOnClickListener(backClose);
	    btn_add_custom.setOnClickListener(backClose);
	    btn_back_custom.setOnClickListener(backClose);
        
	    
        // clone gives a shallow copy, so the receiver's clear and addAll on this list never change
        // TaskbarView.mApplications itself.
        temp_m_application = (ArrayList<ApplicationInfo>) TaskbarView.mApplications.clone();
        mList = (ListView)findViewById(R.id.appstab);
        mAdapter = new MyListAdapter(this, R.layout.row, temp_m_application);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new appTabHandler());
        
        mOrder = (ListView)findViewById(R.id.orderstab);
        // Backed directly by TaskbarView.mLabels, so when that list changes a notify from the
        // labelReady broadcast is enough to redraw the order rows.
        mOrderAdapter = new MyOrderListAdapter(this, R.layout.orderrow, TaskbarView.mLabels);
        mOrder.setAdapter(mOrderAdapter);
        
        // One handler serves both the widget and the custom lists and chooses the popup callback
        // by the list's id.
        AdapterView.OnItemClickListener mItemClick = new widgetClickHandler();
        
        mWidget = (ListView) findViewById(R.id.widgettab);
        mWidget.setOnItemClickListener(mItemClick);
        mWidgetAdapter = new MyListAdapterWidget (this, R.layout.row, TaskbarView.mWidgets);
        mWidget.setAdapter(mWidgetAdapter);
        host = new AppWidgetHost(this,1000);
        mAppWidgetManager = AppWidgetManager.getInstance(this);

        // The custom list gets its adapter in onResume, because the shortcut list behind it is
        // rebuilt there on every resume.
        mCustom = (ListView) findViewById(R.id.customstab);
        mCustom.setOnItemClickListener(mItemClick);
    }


	@Override
	public void onResume() {
		super.onResume();
		// The list stays hidden while the old adapter's cursors are closed and a new adapter is
		// attached, and is shown again once the adapter is in place.
		label.setVisibility(View.INVISIBLE);
		if (mLabelAdapter != null){
			// Closes the cursors of the adapter being replaced.
			mLabelAdapter.changeCursor(null);
			mLabelAdapter = null;
		}
		
		/**
		 * Set Label Adapter
		 */
		mLabelAdapter = new labelAdapter(
				db.getGroups4LabelView(),
				this,
                R.layout.labelviewrow,
                R.layout.labelrowgroup,
                new String[] { "label" },
                new int[] { R.id.labelText },
                new String[] { "label" },
                new int[] { R.id.labelTextGroup }
            );
        label.setAdapter(mLabelAdapter); 
        
        /**
         * Set the receiver to wait for confirmation/dismission
         * of the dialog box while running the activity.
         */
        label.setVisibility(View.VISIBLE);
        // These three actions match the branches in intentReciever. Any other action sent to this
        // receiver is ignored.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.smart.taskbar.labelReady");
        filter.addAction("com.smart.taskbar.appdone");
        filter.addAction("com.smart.taskbar.dialogclosed");
        this.registerReceiver(labelFilter, filter);      
        
        // The shortcut list is rebuilt before the new adapter wraps it, so the custom tab reflects
        // shortcuts added while the screen was paused.
        getShortCutArray();
        
        myShortCutAdapter = new MyShortcutAdapterWidget(mContext, R.layout.row, shortCut);
        mCustom.setAdapter(myShortCutAdapter);
        
        /**
         * Check if we have got other info from the intent...
         */
        org_intent = getIntent();
        // When started with a "mid" extra, the screen opens straight onto the Apps tab with that
        // app's dialog. The extra is read as a long and narrowed to int for mId.
        if (org_intent != null){
        	if (org_intent.hasExtra("mid")){
        		mId = (int) org_intent.getLongExtra("mid", -1);
        		tabHost.setCurrentTab(1);
        		showDialog(DIALOG_APP);
        	}
        }      
	}


	@Override
	public void onPause(){
		super.onPause();
		// Matches the register call in onResume. A screen opened for a single-app edit finishes as
		// soon as it is paused, so it does not stay in the back stack.
		this.unregisterReceiver(labelFilter);
		if (org_intent != null){
        	if (org_intent.hasExtra("mid")){
        		finish();
        	}
        }
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog d) {
		switch (id) {
		case DIALOG_ADD:
			((createLabelDialog)d).setArgs(mId,true);
			Log.d("taskbar", "mID is: " + mId);
			mId = -1;
			break;
			
		case DIALOG_APP:
			((editAppDialog)d).setArgs(mId);
			mId = -1;
			break;
			
		case DIALOG_EDIT_WIDGET:
			((editWidgetDialog)d).setArgs(mId);
			mId = -1;
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Called only the first time each id is shown. Later showDialog calls reuse the instance
		// and go through onPrepareDialog alone.
		Dialog dialog = null;
		switch(id) {
		case DIALOG_ADD:
			dialog = new createLabelDialog(this);
			break;
			
		case DIALOG_APP:
			dialog = new editAppDialog(this);
			break;
			
		case DIALOG_EDIT_WIDGET:
			dialog = new editWidgetDialog(this);
			break;
		}
		return dialog;
	}

	/*
	 * Widget variable and other initializations.
	 */
    public void pickWidget() {
            // Replaces the host field, so a cancel or completion in onActivityResult works with
            // this host. Each call allocates a new widget id before the picker starts.
            host =  new AppWidgetHost(this,1000);
            int appWidgetId = host.allocateAppWidgetId();
            Intent pickIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_PICK);
            pickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            
            // add the search widget
            ArrayList <AppWidgetProviderInfo> customInfo =  new ArrayList <AppWidgetProviderInfo>();
            // One extra entry is added to the system picker. Its extras bundle, at the same index
            // in EXTRA_CUSTOM_EXTRAS, carries custom_widget=search_widget, which addAppWidget
            // checks so it can free the id if that entry is chosen.
            AppWidgetProviderInfo info = new AppWidgetProviderInfo();
            info.provider = new ComponentName(getPackageName(), "XXX.YYY");
            info.label = "Dummy(Do not pick";
            info.icon = R.drawable.about;
            customInfo.add(info);
            pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_INFO, customInfo);

            ArrayList<Bundle> customExtras = new ArrayList<Bundle>();
            Bundle b = new Bundle();
            b.putString("custom_widget", "search_widget");
            customExtras.add(b);
            pickIntent.putParcelableArrayListExtra(AppWidgetManager.EXTRA_CUSTOM_EXTRAS, customExtras);            
            
            // start the pick activity
            startActivityForResult(pickIntent, REQUEST_PICK_APPWIDGET);
    }	
	
	/**
	 * Widget Pickup after result implementation 
	 */
	@Override
	protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
	        if (resultCode == RESULT_OK) {
	                switch (requestCode) {
	                case REQUEST_PICK_APPWIDGET:
	                        addAppWidget(data);
	                        break;
	                case REQUEST_CREATE_APPWIDGET:
	                        completeAddAppWidget(data);
	                        break;
	                }
	        } else if ((requestCode == REQUEST_PICK_APPWIDGET || requestCode == REQUEST_CREATE_APPWIDGET) && resultCode == RESULT_CANCELED && data != null) {
	                // A cancelled pick or configure frees the allocated id when the result still
	                // carries it. Without this the host would keep unused ids.
	                int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
	                if (appWidgetId != -1) {
	                        host.deleteAppWidgetId(appWidgetId);
	                }
	        }

	}	
	
	/**
	 * Widget Pickup after result implementation 
	 */
	void addAppWidget(Intent data) {
	        // The id comes back in the picker's result, the same id that pickWidget allocated.
	        int appWidgetId = data.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
	        String customWidget = data.getStringExtra("custom_widget");
	        if ("search_widget".equals(customWidget)) {
	            // The dummy search entry was picked: release the widget id and return
	            host.deleteAppWidgetId(appWidgetId);
	        } else {
	        	// Providers that declare a configure activity must run it first, and its result
	        	// returns under REQUEST_CREATE_APPWIDGET with the widget id.
	        	AppWidgetProviderInfo appWidget = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
	            if (appWidget.configure != null) {
	                    Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
	                    intent.setComponent(appWidget.configure);
	                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	                    startActivityForResult(intent, REQUEST_CREATE_APPWIDGET);
	            } else {
	                    // With no configure step, the same pick data is passed straight back
	                    // through onActivityResult, so completeAddAppWidget reads the id from the
	                    // picker's extras.
	                    onActivityResult(REQUEST_CREATE_APPWIDGET, RESULT_OK, data);
	            }
	        }
	}	
    /**
     * Widget Pickup after result implementation 
     */
	private void completeAddAppWidget(Intent data)	{
		// Reads the id, looks up the provider info for it, stores both in the database and then
		// broadcasts, so listeners reload only after the row exists.
		int appWidgetId = data.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
		AppWidgetProviderInfo appWidgetInfo = mAppWidgetManager.getAppWidgetInfo(appWidgetId);
		dbInstance db = dbInstance.getInstance(this);
		db.addWidget(appWidgetInfo, appWidgetId);
		// send the broadcast
		mContext.sendBroadcast(new Intent("com.smart.taskbar.widget.Added"));
	}

	/**
	 * Refills shortCut in place with the TaskbarView.mApplications entries whose type is 1,
	 * keeping their order. The list is created on the first call and cleared on later ones. The
	 * custom tab and the five-entry check in onCreateBtn both read it.
	 */
	public void getShortCutArray(){
        if (shortCut == null){	
        	shortCut = new ArrayList<ApplicationInfo>();
        } else {
	        shortCut.clear();
        }
		for (int x = 0; x < TaskbarView.mApplications.size(); x++)
		{
			if (TaskbarView.mApplications.get(x).type == 1)
			{
				shortCut.add(TaskbarView.mApplications.get(x));
			}
		}
	}
	
	/**
	 * Apps Tab Adapters and other classes/utilities
	 */
    private class MyListAdapter extends ArrayAdapter<ApplicationInfo> {
        private Context mContext;
        public MyListAdapter(Context context, int layout, ArrayList<ApplicationInfo> c)  {
                super(context, 0, c);
                mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                // Each row lists every label whose mask bits are all set in the app's mask,
                // skipping labels with _id or mask of -1. Example: app mask 6 and label mask 2
                // gives 6&2=2, a match. Label mask 5 gives 6&5=4, not 5, so no match.
                int size = TaskbarView.mLabels.size();
                String inLabels = "";
                LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.row, parent, false);

                // The row is filled from TaskbarView.mApplications by position, not from the
                // adapter's own copy. An app with a null icon leaves the inflated row blank.
                if (TaskbarView.mApplications.get(position).icon != null) {
                    for (int x=0; x < size; x++){
                    	if (TaskbarView.mLabels.get(x)._id != -1 
                    		&& TaskbarView.mLabels.get(x).mask != -1
                    	    && (TaskbarView.mApplications.get(position).mask
                    	    	 & TaskbarView.mLabels.get(x).mask)== TaskbarView.mLabels.get(x).mask) {
                    		inLabels += "\"" + TaskbarView.mLabels.get(x).Label + "\" ";
                    	}
                    }                      
                    // An app that matches no label shows this text instead of an empty line.
                    if (inLabels.length() == 0) {
                    	inLabels = "Not yet assigned";
                    }
                    ((ImageView)view.findViewById(R.id.col_icon)).setImageDrawable(TaskbarView.mApplications.get(position).icon);
                    ((TextView)view.findViewById(R.id.col_label)).setText(TaskbarView.mApplications.get(position).title);
                    ((TextView)view.findViewById(R.id.col_pkgname)).setText(inLabels);
                }
                return view;
        }

    }
    
    /**
     * Widget tab Adapters and other classes/utilities
     */
    private class MyListAdapterWidget extends ArrayAdapter<ApplicationInfo> {
        private Context mContext;
        public MyListAdapterWidget(Context context, int layout, ArrayList<ApplicationInfo> c)  {
                super(context, 0, c);
                mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.row, parent, false);

                // Rows come from TaskbarView.mWidgets by position. The row's tag holds the
                // widget's _id, which widgetPopUpListener reads from the popup anchor for edit and
                // delete.
                if (TaskbarView.mWidgets.get(position).icon != null) {
                    ((ImageView)view.findViewById(R.id.col_icon)).setImageDrawable(TaskbarView.mWidgets.get(position).icon);                    
                    ((TextView)view.findViewById(R.id.col_label)).setText(TaskbarView.mWidgets.get(position).title);
                }
                
                //Set the associated _id for each row!
                view.setTag(new Integer(TaskbarView.mWidgets.get(position)._id));
                return view;
        }
    }

    class MyOrderListAdapter extends ArrayAdapter<LabelInfo>{
        private Context mContext;
        public MyOrderListAdapter(Context context, int layout, ArrayList<LabelInfo> c)  {
                super(context, 0, c);
                mContext = context;            
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.orderrow, parent, false);

                TextView name = (TextView)view.findViewById(R.id.orderTextRow);
                ImageView icon = (ImageView)view.findViewById(R.id.orderIconRow);
                
                // The last label is the default and cannot move, and the one before it cannot move
                // down. Example with four labels: row 0 has up disabled, row 1 has both enabled,
                // row 2 has down disabled and row 3 has both disabled. With only two labels, row 0
                // has both disabled.
                name.setText(TaskbarView.mLabels.get(position).Label);
                icon.setImageDrawable(TaskbarView.mLabels.get(position).icon);
                
                
                //Limits for the up and down buttons
                if (position == TaskbarView.mLabels.size()-1)
                {
                	//Cant move the default...
                	name.setText(name.getText() + " (Default, cannot change!");
                	view.findViewById(R.id.up).setEnabled(false);
                	view.findViewById(R.id.down).setEnabled(false);
                }
                else if (position == TaskbarView.mLabels.size()-2)
                {
                	//handles only restrictions to move down...
                	view.findViewById(R.id.down).setEnabled(false);
                	if (TaskbarView.mLabels.size()==2)
                		view.findViewById(R.id.up).setEnabled(false);
                	else
                		view.findViewById(R.id.up).setEnabled(true);
                }
                else if (position == 0)
                {
                	//We better not try to move this element up...
                	view.findViewById(R.id.up).setEnabled(false);
                	view.findViewById(R.id.down).setEnabled(true);
                }
                else
                {
                	view.findViewById(R.id.up).setEnabled(true);
                	view.findViewById(R.id.down).setEnabled(true);
                }
                
                // Each row is freshly inflated, so its tag is still unset here and both arrow
                // buttons get their listeners.
                if (view.getTag() == null)
                {
	                view.findViewById(R.id.up).setOnClickListener(new orderBtnClicker());
	                view.findViewById(R.id.down).setOnClickListener(new orderBtnClicker());
                }
                // The position tag is what orderBtnClicker reads from the row, two parents above
                // the clicked arrow, to find the swap partner.
                view.setTag(new Integer(position));
                return view;
        }

    }

    /**
     * Custom Tab Adapters and other classes/utilities
     */
    private class MyShortcutAdapterWidget extends ArrayAdapter<ApplicationInfo> {
        private Context mContext;
        public MyShortcutAdapterWidget(Context context, int layout, ArrayList<ApplicationInfo> c)  {
                super(context, 0, c);
                mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View view = null;
                LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.row, parent, false);

                // Unlike the app and widget rows, these rows come from the adapter's own list,
                // which is the shortCut list. The tag holds the shortcut's _id, used by
                // customPopUpListener.
                if (getItem(position).icon != null) {
                    ((ImageView)view.findViewById(R.id.col_icon)).setImageDrawable(getItem(position).icon);                    
                    ((TextView)view.findViewById(R.id.col_label)).setText(getItem(position).title);
                }
                
                //Set the associated _id for each row!
                view.setTag(new Integer(getItem(position)._id));
                return view;
        }
    }
	
    /**
     * Listeners Classes
     */
	class appTabHandler implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// An ArrayAdapter reports each item's position as its id, so mId here is the row
			// position in the Apps list, which editAppDialog then receives.
			mId = (int) id;
			Log.d("taskbar", "item position clicked is: " + id);
			showDialog(DIALOG_APP);
		}
	}
	
	class widgetClickHandler implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The popup is anchored on the clicked row, so its callback can get the row's id tag
			// back through getAnchorView.
			if (parent.getId() == R.id.widgettab)
			{
				popup = new BetterPopupWindow(view, 1);
				popup.setClickCallBack(new widgetPopUpListener());
				popup.showLikeQuickAction();
			}
			else if (parent.getId() == R.id.customstab)
			{
				popup = new BetterPopupWindow(view, 1);
				popup.setClickCallBack(new customPopUpListener());
				popup.showLikeQuickAction();
			}
		}
	}
	
	class onGearClicked implements View.OnClickListener {
		public void onClick(View view)
		{
			// Serves both the gear button on each group row and the items of the popup it opens.
			// Setting itself as the popup's callback sends those item clicks back to this switch.
			switch (view.getId())
			{
				case R.id.edit:
					popup = new BetterPopupWindow(view);
					popup.setClickCallBack(this);
					popup.showLikeQuickAction();
					break;
					
				case R.id.quicklabeledit:
					// The group id is read from the hidden rowID view in the anchor row, where
					// getGroupView wrote cursor column 0.
					mId = new Integer(((TextView)((ViewGroup)popup.getAnchorView().getParent()).findViewById(R.id.rowID)).getText().toString());
					popup.dismiss();
					showDialog(DIALOG_ADD);
					break;
					
				case R.id.quicklabeldelete:
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage(getResources().getString(R.string.deleteconfirm))
					       .setCancelable(true)
					       .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
								// The id is read again from the popup's anchor when Yes is
								// pressed, because mId is shared and is only set at confirm time.
								mId = new Integer(((TextView)((ViewGroup)popup.getAnchorView().getParent()).findViewById(R.id.rowID)).getText().toString());
								db.deleteGroup(mId);
								mContext.sendBroadcast(new Intent("com.smart.taskbar.Label.Added"));
								mContext.sendBroadcast(new Intent("com.smart.taskbar.Mask.Added"));
								label.setVisibility(View.INVISIBLE);
								// The group cursor is requeried, so the deleted label disappears
								// from the list at once. The two broadcasts let the other screens
								// reload labels and masks.
								mLabelAdapter.getCursor().requery();
								mLabelAdapter.notifyDataSetChanged();
								label.setVisibility(View.VISIBLE);
								mId = -1;
					           }
					       })
					       .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
					AlertDialog alert = builder.create();
					popup.dismiss();
					alert.show();
					break;
					
				case R.id.quickadd:
					// If no label in TaskbarView.mLabels has the row's _id, the quick list is
					// started with mask 0.
					int mask = 0;
					int rid = new Integer(((TextView)((ViewGroup)popup.getAnchorView().getParent()).findViewById(R.id.rowID)).getText().toString());
					for (int x=0; x < TaskbarView.mLabels.size(); x++)
					{
						if (TaskbarView.mLabels.get(x)._id == rid){
							mask = TaskbarView.mLabels.get(x).mask;
							break;
						}
					}

					Intent i = new Intent(mContext,quickList.class);
					i.putExtra("mask",mask);
					i.putExtra("isApp",true);
					startActivity(i);
					popup.dismiss();
					break;
			}
		}
	}
	
	/**
	 * Listener Classes
	 */
	class customPopUpListener implements  View.OnClickListener{
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.quicklabeledit:
					// Edits go to buildAction with the shortcut's _id and isEdit=true instead of a
					// dialog. The list is refreshed when this screen resumes.
					mId = (Integer)popup.getAnchorView().getTag();
					popup.dismiss();
					Intent intent = new Intent(mContext, buildAction.class);
					intent.putExtra("mid", mId);
					intent.putExtra("isEdit", true);
					startActivity(intent);
					break;
					
				case R.id.quicklabeldelete:
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage("Are you sure you want to Delete?")
					       .setCancelable(true)
					       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   mId = (Integer)popup.getAnchorView().getTag();
									Log.d("taskbar","mid is: " + popup.getAnchorView().getTag());
									db.deleteCustom(mId);
									// Only the first entry with the deleted _id is removed from
									// the local list, and the adapter is told so the row
									// disappears without a reload.
									for(int x=0; x<shortCut.size(); x++){
										if(shortCut.get(x)._id == mId){
											shortCut.remove(x);
											myShortCutAdapter.notifyDataSetChanged();
											break;
										}	
									}
									mId = -1;
									mContext.sendBroadcast(new Intent("com.smart.taskbar.custom.added"));
					           }
					       })
					       .setNegativeButton("No", new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                dialog.cancel();
					           }
					       });
					AlertDialog alert = builder.create();
					popup.dismiss();
					alert.show();									
					break;
			}
		}
	}
	
	class widgetPopUpListener implements View.OnClickListener{
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.quicklabeledit:
				// The widget's _id from the row tag goes to editWidgetDialog through mId and
				// onPrepareDialog.
				mId = (Integer)popup.getAnchorView().getTag();
				popup.dismiss();
				showDialog(DIALOG_EDIT_WIDGET);
				break;
				
			case R.id.quicklabeldelete:
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage("Are you sure you want to Delete?")
				       .setCancelable(true)
				       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
								mId = (Integer)popup.getAnchorView().getTag();
								Log.d("taskbar","mid is: " + popup.getAnchorView().getTag());
								// The widget list is not changed here. The widget.Added broadcast
								// is what tells listeners to reload their widget state.
								db.deleteWidget(mId);
								mId = -1;
								mContext.sendBroadcast(new Intent("com.smart.taskbar.widget.Added"));
				           }
				       })
				       .setNegativeButton("No", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				                dialog.cancel();
				           }
				       });
				AlertDialog alert = builder.create();
				popup.dismiss();
				alert.show();									
				break;			
			}
		};		
	}
	
	class orderBtnClicker implements View.OnClickListener {
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.up:
				// The row position comes from the tag on the arrow's grandparent view. The label
				// above it, at position-1, is the swap partner, and the two positions serve as the
				// old and new zorder values.
				LabelInfo oldItem = TaskbarView.mLabels.get((Integer)((ViewGroup)v.getParent().getParent()).getTag());
				LabelInfo newItem = TaskbarView.mLabels.get((Integer)((ViewGroup)v.getParent().getParent()).getTag()-1);
				int oldOrder = (Integer)((ViewGroup)v.getParent().getParent()).getTag();
				int newOrder = ((Integer)((ViewGroup)v.getParent().getParent()).getTag())-1;
				int idOld = oldItem._id;
				int idNew = newItem._id;
				// A row whose position equals the first label's zorder is at the top, so nothing
				// is swapped. Otherwise the database swaps the two zorders and Label.Added asks
				// for a reload.
				if (oldOrder == TaskbarView.mLabels.get(0).zorder)
					break;
				else
				{
					db.updateZorder(oldOrder, newOrder, idOld, idNew);
					mContext.sendBroadcast(new Intent("com.smart.taskbar.Label.Added"));
				}
				break;
				
				case R.id.down:
				LabelInfo oldItem2 = TaskbarView.mLabels.get((Integer)((ViewGroup)v.getParent().getParent()).getTag());
				LabelInfo newItem2 = TaskbarView.mLabels.get((Integer)((ViewGroup)v.getParent().getParent()).getTag()+1);
				int oldOrder2 = (Integer)((ViewGroup)v.getParent().getParent()).getTag();
				int newOrder2 = ((Integer)((ViewGroup)v.getParent().getParent()).getTag())+1;
				int idOld2 = oldItem2._id;
				int idNew2 = newItem2._id;
				// Mirror of the up case: the row whose position equals the second-to-last label's
				// zorder cannot move down past the default label.
				if (oldOrder2 == TaskbarView.mLabels.get(TaskbarView.mLabels.size()-2).zorder)
					break;
				else
				{
					db.updateZorder(oldOrder2, newOrder2, idOld2, idNew2);
					mContext.sendBroadcast(new Intent("com.smart.taskbar.Label.Added"));
				}
				break;
			}
		}
	}
	
	class onCreateBtn implements View.OnClickListener{
		@Override
		public void onClick(View view){
			// Cleared before any button acts, so a create-label dialog opened from here always
			// starts with -1 and never with an id left over from an earlier click.
			mId = -1;
			Intent intent;
			switch (view.getId())
			{
				case R.id.creatLabel:
					showDialog(DIALOG_ADD);
					break;
				
				case R.id.creatWidget:
					pickWidget();
					break;
					
				case R.id.creatCustom:
					// Without TaskbarService.allApp, at most five custom shortcuts are allowed. At
					// five or more, a toast is shown and the builder is not opened.
					if(TaskbarService.allApp == false && shortCut.size() >= 5){
				    	Toast toast = Toast.makeText(mContext, mContext.getResources().getString(R.string.shortcut_over), Toast.LENGTH_SHORT);
				    	toast.show();
					}else{
						intent = new Intent(mContext, buildAction.class);
						startActivity(intent);
					}
					break;
				
				case R.id.orderquitLabel:
				case R.id.quitLabel:
				case R.id.appsquitLabel:
				case R.id.quitWidget:
				case R.id.quitCustom:
					finish();
					break;
			}
		}
	}
	
	/**
	 * Receiver for label, app and dialog updates
	 */
	private class intentReciever extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent){
			// labelReady only changes label order, so only the order adapter is redrawn.
			if (intent.getAction().equals("com.smart.taskbar.labelReady"))
			{
				mOrderAdapter.notifyDataSetChanged();
			}
			else if (intent.getAction().equals("com.smart.taskbar.appdone"))
			{
				// The label tree is redrawn and the Apps list copy is refilled from
				// TaskbarView.mApplications, so label names under each app stay current.
				mLabelAdapter.notifyDataSetChanged();
				// mAdapter keeps the list it was constructed with, so that list is refilled.
				temp_m_application.clear();
				temp_m_application.addAll(TaskbarView.mApplications);
				mAdapter.notifyDataSetChanged();
				mWidgetAdapter.notifyDataSetChanged();
			}
			else if (intent.getAction().equals("com.smart.taskbar.dialogclosed"))
			{
				// After a dialog closes, the group cursor is requeried so new or renamed labels
				// appear. The widget adapter is rebuilt on the current TaskbarView.mWidgets list.
				label.setVisibility(View.INVISIBLE);
				mLabelAdapter.getCursor().requery();
				mLabelAdapter.notifyDataSetChanged();
				label.setVisibility(View.VISIBLE);
				temp_m_application.clear();
				temp_m_application.addAll(TaskbarView.mApplications);
				mAdapter.notifyDataSetChanged();
				mWidgetAdapter = null;
				mWidgetAdapter = new MyListAdapterWidget(context, R.layout.row, TaskbarView.mWidgets);
				mWidget.setAdapter(mWidgetAdapter);
				
			}
		}

	}
	
	/**
	 * Expandable adapter for the labels and their apps
	 */
	class labelAdapter extends SimpleCursorTreeAdapter{
	    

	    public labelAdapter(Cursor cursor, Context context, int groupLayout,
				int childLayout, String[] groupFrom, int[] groupTo,
				String[] childrenFrom, int[] childrenTo) {
			super(context, cursor, groupLayout, groupFrom, groupTo, childLayout,
					childrenFrom, childrenTo);
		}

		@Override
	    protected Cursor getChildrenCursor(Cursor groupCursor) {
		    // Group cursor column 2 is taken as the label's mask, and the children are the apps
		    // the database returns for that mask.
		    return db.getAppsByMask(groupCursor.getInt(2));
	    }
	    
	    @Override
	    public View getGroupView (int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
	    	// The superclass binds the label text, and this override adds the icon, the hidden row
	    	// id and the gear listener. It reads columns from getCursor, which the superclass has
	    	// already moved to this group's row.
	    	View sv= super.getGroupView(groupPosition, isExpanded,convertView, parent);

	    	if(sv == null)
	    	{
		    	LayoutInflater inflater= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	sv= inflater.inflate(R.layout.labelviewrow, parent, false);
	    	}

	    	ImageView img= (ImageView) sv.findViewById(R.id.labelIcon);

	    	// The shared rowID field points at the most recently bound group row. The gear
	    	// handlers read their id from the anchor row's own view instead.
	    	rowID = (TextView)sv.findViewById(R.id.rowID);
	    	
	    	
	    	// Column 3 holds an icon number that picks a drawable resource. Numbers 1 to 23 and
	    	// 100 have their own drawables, and any other value falls back to the default case.
	    	int iconID = this.getCursor().getInt(3);
			Drawable icon;
			Log.d("taskbar", "IconID is: " + iconID);
			switch (iconID){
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

			 // Number 100 uses the platform's default app icon.
			 case 100:
		    		icon = getResources().getDrawable(android.R.drawable.sym_def_app_icon);
		    		break;
    		// Any number not listed, including 0 and negatives, shows the labeladd drawable.
    		default:
	    		icon = getResources().getDrawable(R.drawable.labeladd);
	    		break;
	    	}
			 									
	    sv.findViewById(R.id.edit).setOnClickListener(new onGearClicked());	
			    // Column 0 is the group id written into the hidden rowID text. The gear handlers
			    // parse it back with new Integer, so it must stay a plain decimal number.
			    rowID.setText(""+this.getCursor().getInt(0));
	    	img.setImageDrawable(icon);
	    	    	
	    	return sv;
	    	
	    }
	      
	    @Override
	    public View getChildView (int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
	    	// A layout is inflated when there is no view to reuse, and the superclass then binds
	    	// the app's label text into it.
	    	if(convertView == null) {
	    		LayoutInflater inflater= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    		convertView= inflater.inflate(R.layout.labelrowgroup, parent, false);
	    	}

	    	View sv= super.getChildView(groupPosition, childPosition,isLastChild, convertView, parent);

	    	if(sv == null)
	    	{
	    		LayoutInflater inflater= (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    	sv= inflater.inflate(R.layout.labelrowgroup, parent, false);
	    	}

	    	ImageView img= (ImageView) sv.findViewById(R.id.labelIconGroup);
	    	
	    	// The child row id is treated as an app _id and looked up in TaskbarView.mApplications
	    	// to find the icon.
	    	int iconID = (int)getChildId(groupPosition, childPosition);
	    	
	    	int posInArray = -1;
	    	// The search goes through the whole list, so if several apps share the _id, the last
	    	// one supplies the icon.
	    	for (int x=0; x<TaskbarView.mApplications.size(); x++)
	    	{
	    		if (TaskbarView.mApplications.get(x)._id == iconID)
	    			posInArray = x;
	    	}
	    	Log.d("taskbar", "child iconID is: " + iconID);
	    	
	    	 // When no app has that _id, the icon view keeps whatever image the layout or the
	    	 // reused view already had.
	    	 if (posInArray != -1)
	    	 {
	    		img.setImageDrawable(TaskbarView.mApplications.get(posInArray).icon);	
	    	 }
	    	 
	    	 return sv;
	    	
	    }
	    
	    
	}
	
}
