/*
 * Keeps one SQLite connection, opened through dbAdapter when the first getInstance call builds the
 * singleton, and reads and writes the apps, quick, groups and widget tables through it. App rows
 * come either from PackageManager queries for launcher activities or from caller-supplied custom
 * data marked with apptype 1. Group membership is a bit mask: each group row holds a mask value,
 * and an app's flags column ORs together the masks of the groups it belongs to. localeChanged2 and
 * findDuplicate read and change the static TaskbarView.mApplications list, so that list must
 * already be loaded and must match the apps table.
 */
package com.smart.taskbar;

import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Collections;
import java.util.List;

/**
 * The single instance and its connection live in a static field, so every caller shares the same
 * connection for the life of the process.
 */
public class dbInstance {

	/**
	 * Owns the open and close of the database; conn is whatever its open call returned.
	 */
	private dbAdapter db = new dbAdapter();
	private SQLiteDatabase conn;
	/**
	 * Set only by getInstance.
	 */
	private static dbInstance dbOperation;
	/**
	 * Context from the first getInstance call, kept for PackageManager lookups in the add and
	 * locale methods.
	 */
	private Context mContext;

	private dbInstance(Context mContext) {
		conn = db.open(mContext);
		this.mContext = mContext;
	}

	/**
	 * Synchronized so that two threads racing on the first call cannot open two connections; the
	 * context passed on later calls is ignored.
	 */
	public synchronized static dbInstance getInstance(Context mContext) {
		if (dbOperation == null) {
			dbOperation = new dbInstance(mContext);
		}
		return dbOperation;
	}

	@Override
	protected void finalize() {
		// The only place the adapter is closed.
		db.close();
	}

	public Cursor getAppsPKG() {
		return conn.rawQuery("select * from apps order by label COLLATE NOCASE ASC",
				null);
	}

	public Cursor getAppById(long _id) {
		return conn.rawQuery("select * from apps where _id = " + _id, null);
	}

	public Cursor getQuickPKG() {
		return conn.rawQuery("select * from quick order by position ASC", null);
	}

	public void removeQuickByPosition(int position) {
		conn.execSQL("delete from quick where position = " + position);
	}

	/**
	 * The name column holds the package name, so every row of that package is removed, including
	 * one per launcher activity.
	 */
	public void removePKG(String com) {
		conn.execSQL("delete from APPS where name = ?", new Object[] { com });
	}

	public void removePKGByID(long _id) {
		Log.d("taskbar", "removing id: " + _id);
		conn.execSQL("delete from APPS where _id = '" + _id + "'");
	}

	/**
	 * Inserts one apps row for each launcher activity whose package equals com, so a package with
	 * two launcher activities gets two rows and an unknown package gets none. The same
	 * ContentValues is reused because each put overwrites the same three keys. An exception is
	 * printed and swallowed, and any rows already inserted stay.
	 */
	public void addPKG(String com) {
		ContentValues values = new ContentValues();

		final PackageManager pm = mContext.getPackageManager();

		try {
			// get a list of installed apps.
			Intent mainIntent = new Intent(Intent.ACTION_MAIN);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

			List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);

			for (ResolveInfo ri : apps) {

				ActivityInfo info = ri.activityInfo;

				if(info.packageName.equals(com)){
					
					values.put("name", ri.activityInfo.applicationInfo.packageName);
					values.put("class", ri.activityInfo.name);
					values.put("label", ri.activityInfo.loadLabel(pm).toString());
	
					conn.insert("apps", null, values);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The intent string is stored in the class column, and apptype 1 marks the row as custom
	 * rather than resolved from PackageManager.
	 */
	public void addCustom(String intent, byte[] bitmap, String pkgname,
			String label) {
		ContentValues values = new ContentValues();
		values.put("name", pkgname);
		values.put("class", intent);
		values.put("label", label);
		values.put("drawable", bitmap);
		values.put("apptype", 1);
		conn.insert("apps", null, values);
	}

	public void addQuickPKG(long pos, String com, String title,
			String intent, long _id) {

		// Clears the slot first, so the position holds at most the row inserted below, or nothing
		// if no activity matches.
		conn.delete("quick", "position=" + pos, null);

		ContentValues values = new ContentValues();

		final PackageManager pm = mContext.getPackageManager();
		
		if (intent == null){
			try {
				// get a list of installed apps.
				Intent mainIntent = new Intent(Intent.ACTION_MAIN);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	
				List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
	
				for (ResolveInfo ri : apps) {
	
					ActivityInfo info = ri.activityInfo;
	
					// Matching on the label as well as the package selects one launcher activity
					// when a package has several; two activities with the same label would both be
					// inserted at this position.
					if(info.packageName.equals(com) && info.loadLabel(pm).toString().equals(title)){
						
						values.put("name", ri.activityInfo.applicationInfo.packageName);
						values.put("class", ri.activityInfo.name);
						values.put("label", ri.activityInfo.loadLabel(pm).toString());
						values.put("position", pos);
		
						conn.insert("quick", null, values);
					}
				}
	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			// Custom slots use the fixed name and label "taskbar_custom" and link back to their
			// apps row through app_id.
			values.put("name", "taskbar_custom");
			values.put("class", intent);
			values.put("label", "taskbar_custom");
			values.put("position", pos);
			values.put("app_id", _id);
			conn.insert("quick", null, values);
		}
	}

	/**
	 * Expects _id to name an existing apps row, since the cursor is read right after moveToFirst
	 * without checking its result.
	 */
	public byte[] getIconAt(long _id) {

		Cursor cur = conn.rawQuery("select drawable from apps where _id = "
				+ _id, null);
		cur.moveToFirst();

		byte[] tmp = cur.getBlob(0);
		cur.close();
		return tmp;
	}

	/**
	 * Column indexes assume the apps layout _id, name, class, label: 1 and 2 build the component
	 * to resolve, and 3 is the stored label. When the resolved label differs, the update matches
	 * on the old label text rather than _id, so every row that shares that label is renamed.
	 */
	public void localeChanged() {
		Cursor cur = conn.rawQuery("select * from apps", null);
		cur.moveToFirst();
		PackageManager manager = mContext.getPackageManager();

		// The loop runs by row count, and moveToNext at the end of each pass advances the cursor.
		for (int x = 0; x < cur.getCount(); x++) {

			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			mainIntent.setClassName(cur.getString(1), cur.getString(2));

			List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent,
					0);

			Collections.sort(apps, new ResolveInfo.DisplayNameComparator(
					manager));

			if (apps != null) {
				final int count = apps.size();
				for (int i = 0; i < count; i++) {

					ContentValues newCV = new ContentValues();
					ResolveInfo info = apps.get(i);

					if (!cur.getString(3).equals(
							info.activityInfo.loadLabel(manager).toString())) {
						newCV.put("label", info.activityInfo.loadLabel(manager)
								.toString());
						conn.update("apps", newCV, "label=?",
								new String[] { cur.getString(3) });

						Log.d("taskbar", "Updating: " + cur.getString(1)
								+ " Label update to: "
								+ info.activityInfo.loadLabel(manager));
					}
				}
			}
			cur.moveToNext();
		}
		cur.close();
	}

	/**
	 * Compares every launcher activity against the type-0 entries of TaskbarView.mApplications by
	 * class and package. On a match, the row's label is updated by _id only if the title differs,
	 * then the inner loop stops, so a match on the last entry is never inserted. Only the database
	 * changes here; the in-memory titles stay as they were.
	 */
	synchronized public void localeChanged2() {

		final PackageManager manager = mContext.getPackageManager();

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> apps = manager.queryIntentActivities(mainIntent,
				0);

		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(
				manager));

		if (apps != null) {
			final int count = apps.size();
			// Captured once, and inserted rows are not added to the list, so each later activity
			// is still compared only against the original entries.
			final int size = TaskbarView.mApplications.size();
			Log.d("taskbar", "App Size is: " + size);
			for (int i = 0; i < count; i++) {

				ResolveInfo info = apps.get(i);
				
				for (int y = 0; y < size; y++) {
					
					if(TaskbarView.mApplications.get(y).type == 0){

						if (TaskbarView.mApplications.get(y).intent.getComponent()
								.getClassName().equals(info.activityInfo.name)) {

							if (TaskbarView.mApplications.get(y).intent
									.getComponent().getPackageName()
									.equals(
											info.activityInfo.applicationInfo.packageName)) {

								if (!TaskbarView.mApplications.get(y).title.equals(info.activityInfo
										.loadLabel(manager).toString())) {

									ContentValues value = new ContentValues();

									value.put("label", info.activityInfo
											.loadLabel(manager).toString());
									conn.update("apps", value, "_id = "
											+ TaskbarView.mApplications.get(y)._id, null);
								}
								break;
							}
						}
					}
					// Reaching the last list entry, of any type, without a full component match
					// counts as a new app and inserts it. An empty list inserts nothing.
					if (y == size - 1) {
						// add this app
						Log.d("taskbar", "Inserting new row");
						ContentValues newCV = new ContentValues();
						newCV.put("name",
								info.activityInfo.applicationInfo.packageName);
						newCV.put("class", info.activityInfo.name);
						newCV.put("label", info.activityInfo.loadLabel(manager)
								.toString());
						conn.insert("apps", null, newCV);
					}
				}

			}
		}
	}
	
	/**
	 * For each pair of type-0 entries with the same component, the first in list order is kept:
	 * its flags get both masks ORed together, the other row is deleted, and the other entry is set
	 * to type 1 so it is never picked as a keeper or matched again. Because info.mask is updated
	 * in memory, three duplicates with masks 2, 4 and 8 leave the keeper with 14.
	 */
	synchronized public void findDuplicate() {

		for (int x = 0; x < TaskbarView.mApplications.size(); x++) {
			
			ApplicationInfo info = TaskbarView.mApplications.get(x);

			for (int y = 0; y < TaskbarView.mApplications.size(); y++) {
				if (x != y && info.type == 0 && TaskbarView.mApplications.get(y).type == 0) {
					if (info.intent.getComponent().getClassName()
							.equals(TaskbarView.mApplications.get(y).intent.getComponent().getClassName())
							&& info.intent.getComponent().getPackageName()
							.equals(TaskbarView.mApplications.get(y).intent.getComponent().getPackageName())) {
						
						// we have a duplicate.
						int newMask = info.mask | TaskbarView.mApplications.get(y).mask;
						
						ContentValues value = new ContentValues();
						value.put("flags", newMask);
						conn.update("apps", value, "_id = " + info._id,
								null);
						
						info.mask = newMask;
						
						// delete 
						
						conn.execSQL("delete from apps where _id = "
								+ TaskbarView.mApplications.get(y)._id);
						TaskbarView.mApplications.get(y).type = 1;
						Log.d("taskbar", "deleting ID: " + TaskbarView.mApplications.get(y)._id );
					}
				}
			}
		}
	}
	
	public Cursor getGroups() {
		return conn.rawQuery("select * from groups order by zorder ASC", null);
	}
	
	/**
	 * Get the groups with mask > 1
	 */
	public Cursor getGroups4LabelView() {
		return conn.rawQuery("select * from groups where mask > 1 order by label ASC ", null);
	}

	/**
	 * An app matches only if it has every bit of mask: with mask 6, flags 14 matches and flags 2
	 * does not.
	 */
	public Cursor getAppsByMask(int mask) {
		return conn.rawQuery("select * from apps where flags & " + mask + " = " + mask + "  order by label ASC ", null);
	}
	
	/**
	 * Puts the new group after the highest zorder (max + 1) and gives it twice the largest
	 * existing mask, so groups with masks 2 and 4 lead to a new mask of 8. The caller's
	 * ContentValues is changed before the insert.
	 */
	public void insertGroup(ContentValues value) {
		
		Cursor cur = conn.rawQuery("SELECT max(zorder) FROM groups", null);
		
		int largest = 0;
		int largestMask = 1;
		
		if(cur.moveToFirst()){
			largest = cur.getInt(0);
			largest++;
		}
		cur.close();
		
		cur = conn.rawQuery("SELECT max(mask) FROM groups", null);
		
		if(cur.moveToFirst()){
			largestMask = cur.getInt(0);
		}
		
		cur.close();
		
		value.put("zorder", largest);
		value.put("mask", largestMask * 2);
		conn.insert("groups", null, value);
	}
	
	public Cursor getGroup(long rowID) {
		return conn.rawQuery("select * from groups where _id = " + rowID, null);
	}
	
	public void updateGroup(ContentValues value, long _id){
		conn.update("groups", value, "_id = " + _id, null);
	}

	/**
	 * The mask is read before the group row is deleted, because it is then cleared from every
	 * app's flags: flags 14 with mask 4 become 10. If the id is not found, mask stays 0 and &~0
	 * leaves all flags unchanged.
	 */
	public void deleteGroup(long _id) {
		int mask = 0;
		
		Cursor cur = conn.rawQuery("select mask from groups where " +
				"_id = " + _id, null);
		
		if(cur.moveToFirst())mask = cur.getInt(0);
		
		cur.close();
		
		conn.execSQL("delete from groups where _id =" + _id);
		
		conn.execSQL("update apps " +
				"set flags = flags & ~" + mask);
	}

	public void updateAPP(ContentValues values, long appID) {
		
		conn.update("apps", values, "_id = " + appID, null);
	}

	public Cursor getAppMask() {
		return conn.rawQuery("select _id, flags from Apps order by label COLLATE NOCASE ASC", null);
	}

	/**
	 * Swaps two groups: the origin takes newPos and the target takes oldPos, so the caller must
	 * pass both current positions.
	 */
	public void updateZorder(int oldPos, int newPos, int id_origin,
			int id_target) {
		
		conn.execSQL("update groups set zorder = " + newPos + " where _id = " + id_origin);
		conn.execSQL("update groups set zorder = " + oldPos + " where _id = " + id_target);
	}

	public void addWidget(AppWidgetProviderInfo info, int widgetID) {
		String packageName = info.provider.getPackageName();
		String label = info.label;
		// The provider's icon resource id, not image data.
		int icon = info.icon;
		
		ContentValues values = new ContentValues();
		
		values.put("label", label);
		values.put("icon", icon);
		values.put("package", packageName);
		values.put("widgetid", widgetID);
		
		conn.insert("widget", null, values);
	}
	
	public Cursor getWidgets(){
		
		return conn.rawQuery("select * from widget order by label COLLATE NOCASE ASC ", null);
		
	}
	
	/**
	 * Deletes by the table's own _id, while deleteWidgetByID below matches the widgetid column
	 * stored by addWidget.
	 */
	public void deleteWidget(int rowID){
		conn.execSQL("delete from widget where _id= " + rowID);
	}

	public void deleteWidgetByID(int wID) {
		conn.execSQL("delete from widget where widgetid = " + wID);
	}

	/**
	 * Matches on _id only, so any apps row is removed, not just custom ones.
	 */
	public void deleteCustom(int rowID) {
		conn.execSQL("delete from apps where _id= " + rowID);
		
	}

	public Cursor getWidget(long _id) {

		return conn.rawQuery("select * from widget where _id=" + _id, null);

	}

	public void updateWidget(long rowid, ContentValues newWidget) {

		conn.update("widget", newWidget, "_id = " + rowid, null);
	}

	/**
	 * Hands out the shared connection itself, so whatever the caller does with it affects every
	 * other user of the singleton.
	 */
	public SQLiteDatabase getSqlLiteDatabase() {
		return conn;
	}
}
