/*
 * Checks two database rules: that a version-4 database built by hand is brought up to the current
 * schema with its rows kept, and that getAppsByMask returns only rows whose flags contain every
 * bit of the mask. Both tests go through dbInstance.getInstance on the app context supplied by the
 * base class.
 */
package com.smart.taskbar;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

/** Rules of the database that the jobs rest on. */
public class DatabaseTest extends AppTestBase {

	@Test
	public void olderDatabaseIsUpgradedKeepingRows() throws Exception {
		// Writes the old tables straight into the file that getInstance opens, so the helper finds
		// an existing database and upgrades it rather than creating a new one.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("kiumiu.db"), null);
		old.execSQL("create table apps (_id integer primary key autoincrement, name text not null, class text not null, label text not null, flags integer default 1 not null)");
		old.execSQL("create table quick (_id integer primary key autoincrement, name text not null, class text not null, label text not null, position integer not null)");
		old.execSQL("create table groups (_id integer primary key autoincrement, label text not null, mask integer not null, icon integer not null, zorder integer default 0 not null)");
		old.execSQL("insert into groups (label, mask, icon, zorder) values (?, ?, ?, ?)", new Object[] { "All Apps", 1, 1, 0 });
		old.execSQL("insert into groups (label, mask, icon, zorder) values (?, ?, ?, ?)", new Object[] { "Games", 2, 6, 1 });
		old.execSQL("insert into apps (name, class, label, flags) values (?, ?, ?, ?)",
				new Object[] { "com.example.beta", "com.example.beta.Main", "Beta", 3 });
		// Version 4 is what marks the file as old. The upgrade must then add the Task and Widget
		// groups and the new app and quick columns.
		old.setVersion(4);
		old.close();

		dbInstance db = dbInstance.getInstance(app);
		Cursor g = db.getGroups();
		// The two groups written here plus the added Task and Widget give 4. Positions 2 and 3 are
		// the added groups, and their zorder in column 4 continues at 2 and 3 after Games' 1.
		assertEquals(4, g.getCount());
		g.moveToPosition(2);
		assertEquals("Task", g.getString(1));
		assertEquals(2, g.getInt(4));
		g.moveToNext();
		assertEquals("Widget", g.getString(1));
		assertEquals(3, g.getInt(4));
		g.close();
		Cursor a = db.getAppsPKG();
		assertEquals(1, a.getCount());
		a.moveToFirst();
		// flags keeps its stored 3, and the new apptype column reads 0 for the old row.
		assertEquals(3, a.getInt(a.getColumnIndex("flags")));
		assertEquals(0, a.getInt(a.getColumnIndex("apptype")));
		a.close();
		assertEquals(0, db.getWidgets().getCount());
		// The last argument, -1, must land in the app_id column that exists only after the
		// upgrade.
		db.addQuickPKG(1, "com.example.beta", "Beta", null, -1);
		Cursor q = db.getQuickPKG();
		q.moveToFirst();
		assertEquals(-1, q.getInt(q.getColumnIndex("app_id")));
		q.close();
	}

	@Test
	public void appsByMaskNeedEveryBit() throws Exception {
		dbInstance db = dbInstance.getInstance(app);
		android.content.ContentValues f = new android.content.ContentValues();
		f.put("flags", 6);
		// Alpha's flags become 6, which is bits 2 and 4. Masks 4 and 6 lie wholly inside 6 and
		// match one row. Masks 8 and 12 both need bit 8, so they match none, and 12 shows that a
		// partial overlap is not enough.
		db.getSqlLiteDatabase().update("apps", f, "name = ?", new String[] { "com.example.alpha" });
		assertEquals(1, db.getAppsByMask(4).getCount());
		assertEquals(1, db.getAppsByMask(6).getCount());
		assertEquals(0, db.getAppsByMask(8).getCount());
		assertEquals(0, db.getAppsByMask(12).getCount());
	}
}
