/*
 * Defines the taskbar's schema for the apps, quick, groups and widget tables at version 7, and
 * opens it through an inner SQLiteOpenHelper. On first creation it builds all four tables, inserts
 * three default groups, and fills apps with every launcher activity sorted by display name. Older
 * databases are brought forward by chained upgrade steps, each assuming the schema left by the one
 * before. The outer DB and context fields are shared with the helper: the helper's constructor
 * sets context, and onCreate reads it.
 */
package com.smart.taskbar;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Collections;
import java.util.List;

public class dbAdapter {
	
	// Database fields
	public final String DATABASE_NAME = "kiumiu.db";
	public final String TABLE_APP = "apps";
	public final String TABLE_QUICK = "quick";
	public final String TABLE_GROUP = "groups";
	public final String TABLE_WIDGET = "widget";
	/**
	 * Passed to SQLiteOpenHelper; raising it calls onUpgrade with the stored version, so each new
	 * value needs its own step there.
	 */
	public final int DATABASE_VERSION = 7;
		
	public final String APP_KEY_ID = "_id";
	public final String APP_NAME = "name";
	public final String APP_CLASS = "class";
	public final String APP_LABEL = "label";
	public final String APP_LABEL_FLAG = "flags";
	public final String APP_TYPE = "apptype";
	public final String APP_DRAWABLE = "drawable";
	
	public final String QUICK_KEY_ID = "_id";
	public final String QUICK_NAME = "name";
	public final String QUICK_CLASS = "class";
	public final String QUICK_LABEL = "label";
	public final String QUICK_POS = "position";
	public final String QUICK_APP_ID = "app_id";
	
	public final String GROUP_KEY_ID = "_id";
	public final String GROUP_NAME = "label";
	public final String GROUP_MASK = "mask";
	public final String GROUP_ICON = "icon";
	public final String GROUP_Z_ORDER  = "zorder";
	
	public final String WIDGET_KEY_ID = "_id";
	public final String WIDGET_LABEL = "label";
	public final String WIDGET_ICON = "icon";
	public final String WIDGET_PACKAGE_NAME = "package";
	public final String WIDGET_WIDGET_ID = "widgetid";
	
	
	/**
	 * Set by open, and also by the helper's onCreate, which runs inside getWritableDatabase. close
	 * needs open to have been called first.
	 */
	private SQLiteDatabase DB;
	private Context context;
			
	private final String CREATE_APP = "create table apps (_id integer primary key autoincrement, "
						+ "name text not null, "
					    + "class text not null, "
					    + "label text not null, "
					    + "apptype integer default 0 not null, "
					    + "drawable BLOB"
					    +")";
	
	/**
	 * This is the variant onCreate uses. It adds flags (default 1) ahead of apptype, matching the
	 * columns the upgrade steps add.
	 */
	private final String CREATE_APP_4= "create table apps (_id integer primary key autoincrement, "
					+ "name text not null, "
				    + "class text not null, "
				    + "label text not null, "
				    + "flags integer default 1 not null, "
				    + "apptype integer default 0 not null, "
				    + "drawable BLOB"
				    +")";
	
	/**
	 * app_id defaults to -1, the same default upgrade6to7 gives the column on older databases.
	 */
	private final String CREATE_QUICK = "create table quick (_id integer primary key autoincrement, "
		+ "name text not null, "
	    + "class text not null, "
	    + "label text not null, "
	    + "position integer not null, "
	    + "app_id integer default -1 not null"
	    +")";
	
	private final String CREATE_GROUP = "create table groups (_id integer primary key autoincrement, "
		+ "label text not null, "
	    + "mask integer not null, "
	    + "icon integer not null, "
	    + "zorder integer default 0 not null "
	    + ")";
	
	private final String CREATE_WIDGET = "create table widget (_id integer primary key autoincrement, "
		+ "label text not null, "
	    + "icon integer not null, "
	    + "package text not null, "
	    + "widgetid Integet not null"
	    + ")";
	
	
	/**
	 * Each call builds a new helper; getWritableDatabase runs onCreate or onUpgrade when the
	 * stored version is missing or older before returning.
	 */
	public SQLiteDatabase open(Context mContext) throws SQLException {
    	dbHelper helper = new dbHelper (mContext);
    	DB = helper.getWritableDatabase();
    	return DB;
    }

    public void close() {
    	DB.close();
    }
    
    
    private class dbHelper extends SQLiteOpenHelper{

		public dbHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// Set here because onCreate needs a context for PackageManager, and the helper is
			// built before any database call.
			dbAdapter.this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// onCreate writes through DB, so it must be set to the database being created, since
			// open has not yet stored the return value.
			DB = db;
			DB.execSQL(CREATE_APP_4);
			DB.execSQL(CREATE_QUICK);
			DB.execSQL(CREATE_GROUP);
			DB.execSQL(CREATE_WIDGET);
			
			//apply default groups
			ContentValues all = new ContentValues();
			// The three default groups use mask 1, -1 and -2, icons 1, 8 and 9, and z-order 0 to
			// 2. The upgrade steps insert the same rows, so fresh and upgraded databases end up
			// alike.
			all.put(GROUP_NAME,"All Apps");
			all.put(GROUP_MASK,1);
			all.put(GROUP_ICON,1);
			all.put(GROUP_Z_ORDER,0);
			db.insert(TABLE_GROUP, null, all);
			
			//apply default groups
			ContentValues task = new ContentValues();
			task.put(GROUP_NAME,"Task");
			task.put(GROUP_MASK,-1);
			task.put(GROUP_ICON,8);
			task.put(GROUP_Z_ORDER,1);
			db.insert(TABLE_GROUP, null, task);

			//apply default groups
			ContentValues widget = new ContentValues();
			widget.put(GROUP_NAME,"Widget");
			widget.put(GROUP_MASK,-2);
			widget.put(GROUP_ICON,9);
			widget.put(GROUP_Z_ORDER,2);
			db.insert(TABLE_GROUP, null, widget);
			
			//default packages
			final PackageManager pm = context.getPackageManager();
	        Intent main = new Intent(Intent.ACTION_MAIN, null);
	        main.addCategory(Intent.CATEGORY_LAUNCHER);

	        // Get all launcher activities.
	        List<ResolveInfo> appsList = pm.queryIntentActivities(main, 0);
	        // Sorting before insertion makes autoincrement _id values follow display-name order.
	        Collections.sort(appsList, new ResolveInfo.DisplayNameComparator(pm));
	        
	        if (appsList != null) {
	            int count = appsList.size();
	            
	            //put each application into list
				for (int i=0; i<count; i++) {
					//change to content value then insert it to db
					ContentValues initialValues = new ContentValues();
					ResolveInfo mResolveInfo = appsList.get(i);
					// Only name (package), class (activity) and label are given; flags, apptype
					// and drawable take their column defaults.
					initialValues.put(APP_NAME, mResolveInfo.activityInfo.applicationInfo.packageName);
					initialValues.put(APP_CLASS,mResolveInfo.activityInfo.name);
					initialValues.put(APP_LABEL, mResolveInfo.activityInfo.loadLabel(pm).toString());
					DB.insert(TABLE_APP, null, initialValues);			
	            }
	        }
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
			// A requested version other than DATABASE_VERSION discards all four tables and
			// rebuilds from scratch, losing stored data.
			if(newVersion !=DATABASE_VERSION){
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUICK);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP);
				db.execSQL("DROP TABLE IF EXISTS " + TABLE_WIDGET);
				onCreate(db);
				return;
			}
			
			// Each case runs every later step in order, since each step assumes the previous
			// schema. For example, 4to5 reads the groups table created by upgradeTo4. Unknown
			// versions fall to a full rebuild.
			switch(oldVersion){
				case 1:
				case 2:
				case 3:
					upgradeTo4(db,oldVersion,newVersion);
					upgrade4to5(db,oldVersion,newVersion);
					upgrade5to6(db,oldVersion,newVersion);
					upgrade6to7(db,oldVersion,newVersion);
					break;
				case 4:
					upgrade4to5(db,oldVersion,newVersion);
					upgrade5to6(db,oldVersion,newVersion);
					upgrade6to7(db,oldVersion,newVersion);
					break;
				case 5:
					upgrade5to6(db,oldVersion,newVersion);
					upgrade6to7(db,oldVersion,newVersion);
					break;
				case 6:
					upgrade6to7(db,oldVersion,newVersion);
				break;
				
				default:
					db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP);
					db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUICK);
					db.execSQL("DROP TABLE IF EXISTS " + TABLE_GROUP);
					db.execSQL("DROP TABLE IF EXISTS " + TABLE_WIDGET);
					onCreate(db);
				break;
			}
		}
		
		
		//upgrading database
		private void upgradeTo4(SQLiteDatabase db, int oldVersion, int newVersion){
			Log.d("taskbar","upgrading old db < 4");
			db.execSQL(CREATE_GROUP);

			String cmd ="ALTER TABLE " + TABLE_APP + " ADD " +APP_LABEL_FLAG + " INTEGER default 1 not null";
			db.execSQL(cmd);
			
			ContentValues all = new ContentValues();
			all.put(GROUP_NAME,"All Apps");
			all.put(GROUP_MASK,1);
			all.put(GROUP_ICON,1);
			all.put(GROUP_Z_ORDER,0);
			db.insert(TABLE_GROUP, null, all);
						
		}
		
		private void upgrade4to5(SQLiteDatabase db, int oldVersion, int newVersion){
			Log.d("taskbar","upgrading old db 4");
			// The Task group is stacked above the highest existing z-order. After upgradeTo4, All
			// Apps has 0, so Task gets 1. An empty table yields 0 as max, which also gives 1.
			Cursor  mGroupCur = db.rawQuery("select max(zorder) from groups", null);
			int max=0;
			
			if (mGroupCur.moveToFirst()){
				max=mGroupCur.getInt(0);
			}
			
			//force to close cursor
			mGroupCur.close();
			
			//apply default groups
			ContentValues task = new ContentValues();
			task.put(GROUP_NAME,"Task");
			task.put(GROUP_MASK,-1);
			task.put(GROUP_ICON,8);
			task.put(GROUP_Z_ORDER,max+1);
			db.insert(TABLE_GROUP, null, task);
		}
		
		private void upgrade5to6(SQLiteDatabase db, int oldVersion, int newVersion){
			Log.d("taskbar","upgrading old db 5");
			Cursor  mGroupCur = db.rawQuery("select max(zorder) from groups", null);
			int max=0;
			// Widget gets the next z-order. After the steps before it, that is 2, the same as a
			// fresh onCreate.
			if (mGroupCur.moveToFirst()){
				max=mGroupCur.getInt(0);
			}
			mGroupCur.close();
					
			//apply default groups
			ContentValues wgt = new ContentValues();
			wgt.put(GROUP_NAME,"Widget");
			wgt.put(GROUP_MASK,-2);
			wgt.put(GROUP_ICON,9);
			wgt.put(GROUP_Z_ORDER,max+1);
			db.insert(TABLE_GROUP, null, wgt);

			//create new widget table
			db.execSQL(CREATE_WIDGET);
		}
		
		private void upgrade6to7(SQLiteDatabase db, int oldVersion, int newVersion){
			Log.d("taskbar","upgrading old db 6");
			
			// Adds apptype, drawable and app_id with the same defaults as CREATE_APP_4 and
			// CREATE_QUICK, so existing rows get 0, NULL and -1.
			String cmd="ALTER TABLE "+TABLE_APP+" ADD "+APP_TYPE+" INTEGER default 0 not null";
			db.execSQL(cmd);
			cmd="ALTER TABLE "+TABLE_APP+" ADD "+APP_DRAWABLE+" BLOB";
			db.execSQL(cmd);

			cmd="ALTER TABLE "+TABLE_QUICK+" ADD "+QUICK_APP_ID+" integer default -1 not null";
			db.execSQL(cmd);
			
		}
	}    
}
