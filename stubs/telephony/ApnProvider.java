package telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's APN table, content://telephony/carriers, which belongs to the device
 * and not to this app. It keeps the rows in an in-memory database with the columns the toggle
 * popup reads and writes (_id, apn, type, current). Tests register it with Robolectric under the
 * authority "telephony".
 */
public class ApnProvider extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("create table carriers (_id integer primary key autoincrement, apn text, type text, current integer)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Every method ignores uri and works on the whole carriers table, unlike the device's
		// provider, which matches carriers/<id> to a single row.
		return db.query("carriers", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("carriers", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("carriers", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete("carriers", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/telephony-carrier";
	}
}
