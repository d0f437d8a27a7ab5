/*
 * Backs up the app's SQLite tables to a flat XML file on external storage and restores them from
 * such a file. exportData opens the output file, then walks sqlite_master and, for each table
 * other than android_metadata and sqlite_sequence, writes its rows through the inner Exporter,
 * which only appends fixed tag strings to a buffered stream. importData hands the file name to the
 * inner Importer, whose parseXml must succeed before restoreDB runs: parsing fills four lists
 * (apps, quick, groups, widget), and restoreDB writes them back after emptying each table. Both
 * directions share the database handle and the file name given to the constructor.
 */
package com.smart.taskbar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DatabaseAssistant {

    /**
     * Used by exportData as a name inside EXPORT_FILE_PATH, and by importData as either such a
     * name or an absolute path.
     */
    private String file;
    private Context _ctx;
    /**
     * Replaced by each exportData call once the output file opens; exportTable writes through it,
     * so it must be set before exportTable runs.
     */
    private Exporter _exporter;
    /**
     * Caller-supplied open database; this class reads it on export and deletes and inserts on
     * import, but never opens or closes it.
     */
    private SQLiteDatabase _db;
    /**
     * Computed once per instance from the external storage root, so with a root of "/sdcard" it is
     * "/sdcard/SmartTaskbar"; exportData creates this directory if it is missing.
     */
    private final String EXPORT_FILE_PATH = Environment.getExternalStorageDirectory() + "/SmartTaskbar";

    public DatabaseAssistant(Context ctx, SQLiteDatabase db, String export_file) {
        this._ctx = ctx;
        this._db = db;
        this.file = export_file;
    }

    /**
     * Creates the file, then writes one table element per table. If the file cannot be opened, it
     * returns before anything is written. The file is closed even when writing fails.
     */
    public void exportData() {
        log("Exporting Data");

        // This block only opens the file; each failure returns, so the writing block below never
        // uses an _exporter that was not created.
        try {
            File exportDir = new File(EXPORT_FILE_PATH);

            Log.d("taskbar", EXPORT_FILE_PATH);

            // The result of mkdir is not checked; if the directory cannot be made, the
            // FileOutputStream below throws and the method returns.
            exportDir.mkdir();
            File exportFile = new File(EXPORT_FILE_PATH, file);
            // createNewFile returns false for an existing file, and FileOutputStream then
            // truncates it, so a new export replaces the old content.
            exportFile.createNewFile();
            FileOutputStream fileOut = new FileOutputStream(exportFile);
            BufferedOutputStream bos = new BufferedOutputStream(fileOut);
            _exporter = new Exporter(bos);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        try {
            // The root name attribute is the database path; Importer requires it to contain
            // "com.smart.taskbar", as the path of a database in this app's data directory does.
            _exporter.startDbExport(_db.getPath());
            // sqlite_master has one row per schema object with its name, and each name not skipped
            // below is read in full by exportTable.
            String sql = "SELECT * FROM sqlite_master";
            Cursor cur = _db.rawQuery(sql, null);
            if (Global.DEBUG) {
                Log.d("db", "show tables, cur size " + cur.getCount());
            }
            cur.moveToFirst();
            String tableName;
            // Runs while the position is below the count; moveToNext past the last row sets the
            // position equal to the count and ends the loop.
            while (cur.getPosition() < cur.getCount()) {
                tableName = cur.getString(cur.getColumnIndex("name"));
                log("table name " + tableName);
                // Platform bookkeeping tables are left out; Importer would ignore them anyway,
                // since it only recognizes four table names.
                if (!tableName.equals("android_metadata") && !tableName.equals("sqlite_sequence")) {
                    exportTable(tableName);
                }
                cur.moveToNext();
            }
            cur.close();
            _exporter.endDbExport();

            // Closing flushes the buffered stream; until then the end of the XML may still sit in
            // the buffer.
            _exporter.close();
        } catch (IOException e) {
            e.printStackTrace();
            // After a write error the stream is still closed, leaving a partial file; an exception
            // while closing is dropped.
            try {
                _exporter.close();
            } catch (IOException closing) {
            }
        }

    }

    /**
     * Writes one table element holding one row element per exported row and one col element per
     * column, in cursor column order, with no whitespace between tags; a row with _id 3 and name x
     * gives <row><col name='_id'>3</col><col name='name'>x</col>...</row>.
     */
    private void exportTable(String tableName) throws IOException {
        _exporter.startTable(tableName);

        String sql = "select * from " + tableName;
        Cursor cur = _db.rawQuery(sql, null);
        // Read once, since every row of the cursor has the same columns.
        int numcols = cur.getColumnCount();
        String val;

        log("Start exporting table " + tableName);

        cur.moveToFirst();
        while (cur.getPosition() < cur.getCount()) {

            /*
             * In table apps, leave out each row whose sixth column is 1 (a custom action).
             */
            if (tableName.equals("apps") && cur.getInt(5) == 1) {
                cur.moveToNext();
                continue;
            }

            _exporter.startRow();
            String name;

            for (int idx = 0; idx < numcols; idx++) {
                name = cur.getColumnName(idx);
                // getString returns an integer column as its decimal text, so 3 is written as "3";
                // a SQL NULL comes back as null.
                val = cur.getString(idx);
                /*
                 * Replace invalid char to '&amp'
                 */
                if (val != null) {
                    // The & replacement must run before the < replacement; in the other order each
                    // &lt; would become &amp;lt;. With both, "a & <b>" is written as "a &amp;
                    // &lt;b>".
                    if (val.contains("&")) {
                        // The pull parser decodes &amp; back to &, so the imported text matches
                        // the stored text.
                        val = val.replace("&", "&amp;");
                    }
                    // A '<' would start a tag; &lt; is decoded back to '<' as well.
                    val = val.replace("<", "&lt;");

                } else {
                    // A NULL is exported as empty text, so on import it cannot be told apart from
                    // an empty string.
                    val = "";
                }

                log("col '" + name + "' -- val '" + val + "'");
                _exporter.addColumn(name, val);
            }

            _exporter.endRow();

            cur.moveToNext();
        }

        cur.close();
        _exporter.endTable();
    }

    /**
     * Writes tag strings as given, with no escaping and no newlines, so callers escape values
     * first and call in nesting order: startDbExport, then per table startTable, per row startRow,
     * addColumn for each column, endRow, then endTable, and finally endDbExport and close.
     */
    class Exporter {

        private BufferedOutputStream _bos;
        private static final String START_DB = "<export-database name='";
        private static final String END_DB = "</export-database>";
        private static final String CLOSING_WITH_TICK = "'>";
        private static final String START_TABLE = "<table name='";
        private static final String END_TABLE = "</table>";
        private static final String START_ROW = "<row>";
        private static final String END_ROW = "</row>";
        private static final String START_COL = "<col name='";
        private static final String END_COL = "</col>";

        /**
         * Opens a stream with openFileOutput, passing the concatenation of EXPORT_FILE_PATH and
         * file as the name; exportData uses the stream constructor instead.
         */
        public Exporter() throws FileNotFoundException {
            this(new BufferedOutputStream(_ctx.openFileOutput(EXPORT_FILE_PATH + file,
                    Context.MODE_WORLD_READABLE)));
        }

        public Exporter(BufferedOutputStream bos) {
            _bos = bos;
        }

        /**
         * The null check lets close be called even when no stream was supplied.
         */
        public void close() throws IOException {
            if (_bos != null)
                _bos.close();
        }

        public void startDbExport(String dbName) throws IOException {
            String text = START_DB + dbName + CLOSING_WITH_TICK;
            // getBytes encodes with the platform default charset, which on Android is UTF-8; the
            // FileReader in Importer decodes with the same default.
            _bos.write(text.getBytes());
        }

        public void endDbExport() throws IOException {
            _bos.write(END_DB.getBytes());
        }

        public void startTable(String tableName) throws IOException {
            String text = START_TABLE + tableName + CLOSING_WITH_TICK;
            _bos.write(text.getBytes());
        }

        public void endTable() throws IOException {
            _bos.write(END_TABLE.getBytes());
        }

        public void startRow() throws IOException {
            _bos.write(START_ROW.getBytes());
        }

        public void endRow() throws IOException {
            _bos.write(END_ROW.getBytes());
        }

        public void addColumn(String name, String val) throws IOException {
            // The name goes inside a single-quoted attribute and val is written as element text,
            // already escaped by exportTable.
            String text = START_COL + name + CLOSING_WITH_TICK + val + END_COL;
            _bos.write(text.getBytes());
        }
    }

    /**
     * Messages reach logcat only while Global.DEBUG is set.
     */
    private void log(String msg) {
        if (Global.DEBUG) {
            Log.d("DatabaseAssistant", msg);
        }
    }

    /**
     * Returns true only when parseXml reaches the end of the document and restoreDB then runs. A
     * missing file, a wrong root name or malformed XML returns false before any table is emptied,
     * because the deletes happen only in restoreDB. An IOException from reading or closing also
     * yields false.
     */
    boolean importData() {

        boolean restore = false;
        log("importDate...");

        // A bare file name, as exportData takes, is resolved against EXPORT_FILE_PATH; a full
        // path, as FileBrowser passes, is opened as given.
        Importer _importer = new Importer(file);

        try {
            if (_importer.parseXml()) {
                if (_importer.restoreDB()) {
                    restore = true;
                }
            }

        } catch (IOException e) {
        }
        return restore;
    }

    /**
     * Two-phase reader: parseXml collects rows into lists and restoreDB writes them to the
     * database. The lists are created only by parseXml, so restoreDB reads null lists if called
     * first.
     */
    class Importer {

        /**
         * These tag names match the strings Exporter writes.
         */
        final String TAG_XML_TITLE = "export-database";
        /**
         * The root element's name attribute must contain this text, or parsing stops and returns
         * false.
         */
        final String TAG_XML_TITLE_VALUE = "com.smart.taskbar";
        final String TAG_TABLE_NAME = "table";
        final String TAG_ROW_DIVIDER = "row";
        final String TAG_COL_DIVIDER = "col";

        final String TAG_TABLE_APPS = "apps";
        final String TAG_TABLE_QUICK = "quick";
        final String TAG_TABLE_GROUP = "groups";
        final String TAG_TABLE_WIDGET = "widget";

        final String APP_KEY_ID = "_id";
        final String APP_NAME = "name";
        final String APP_LABEL = "label";
        final String APP_CLASS = "class";
        final String APP_LABEL_FLAG = "flags";
        final String APP_TYPE = "apptype";
        final String APP_DRAWABLE = "drawable";

        final String QUICK_KEY_ID = "_id";
        final String QUICK_NAME = "name";
        final String QUICK_CLASS = "class";
        final String QUICK_LABEL = "label";
        final String QUICK_POS = "position";
        final String QUICK_APP_ID = "app_id";

        final String GROUP_KEY_ID = "_id";
        /**
         * The groups label column is read into the shared name variable and stored as
         * groupStruct.label.
         */
        final String GROUP_NAME = "label";
        final String GROUP_MASK = "mask";
        final String GROUP_ICON = "icon";
        final String GROUP_Z_ORDER = "zorder";

        final String WIDGET_KEY_ID = "_id";
        final String WIDGET_LABEL = "label";
        final String WIDGET_ICON = "icon";
        final String WIDGET_PACKAGE_NAME = "package";
        final String WIDGET_WIDGET_ID = "widgetid";

        /**
         * Codes for which recognized table element is open; 0 means none is open or the table is
         * not recognized.
         */
        final int FLAG_APPS = 1;
        final int FLAG_QUICK = 2;
        final int FLAG_GROUP = 3;
        final int FLAG_WIDGET = 4;

        /**
         * Replaced by each parseXml run, so parsing again drops earlier results.
         */
        ArrayList<appsStruct> appsList;
        ArrayList<quickStruct> quickList;
        ArrayList<groupStruct> groupList;
        ArrayList<widgetStruct> widgetList;

        private String restoreFile;

        Importer(String file) {

            this.restoreFile = file;
        }

        /**
         * Pull-parses event by event, tracking the open table in flag. A col start tag picks a
         * field by its name attribute and steps once to read the text after it into a shared
         * local. A row end tag copies the current locals into a struct for the open table. Returns
         * true only after reaching the end of the document.
         */
        private boolean parseXml() throws IOException {
            boolean restore = false;
            FileReader input = null;

            try {
                log("start parse xml file: " + file);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = factory.newPullParser();

                try {
                    File restorePath = new File(restoreFile);
                    // A relative name is looked up under EXPORT_FILE_PATH, so "backup.xml" opens
                    // EXPORT_FILE_PATH/backup.xml, while "/sdcard/b.xml" is opened as given.
                    input = new FileReader(restorePath.isAbsolute() ? restorePath : new File(EXPORT_FILE_PATH, restoreFile));
                } catch (FileNotFoundException e) {
                    // Returns false before the lists are created, which importData relies on to
                    // skip restoreDB.
                    return restore;
                }

                log("set input for parser");
                xpp.setInput(input);

                int eventType = xpp.getEventType();

                // flag stays 0 inside an unrecognized table, so that table's cols and rows are
                // skipped.
                int flag = 0; // 1, apps, 2, quick, 3, group, 4 widget
                String value_name;

                // These locals are not reset between rows or tables, so a column absent from a row
                // keeps the value read for the previous row, or its initial 0 or "".
                int id = 0, mask = 0, icon = 0, zorder = 0, position = 0, fflag = 0, appid = 0, type = 0, widgetid = 0;
                String name = "", label = "", cclass = "", drawable = "", packageName = "";

                appsList = new ArrayList<appsStruct>();
                quickList = new ArrayList<quickStruct>();
                groupList = new ArrayList<groupStruct>();
                widgetList = new ArrayList<widgetStruct>();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String tag;

                    if (eventType == XmlPullParser.START_TAG) {
                        tag = xpp.getName();

                        if (TAG_XML_TITLE.equals(tag)) {
                            // Index 0 is the first attribute, the only one Exporter writes on any
                            // element.
                            value_name = xpp.getAttributeValue(0);
                            // Returns false before any row has been stored.
                            if (!value_name.contains(TAG_XML_TITLE_VALUE)) {
                                log("invalid file");
                                return restore;
                            }
                        } else if (TAG_TABLE_NAME.equals(tag)) {
                            value_name = xpp.getAttributeValue(0);
                            log("value name: " + value_name);

                            // flag was set to 0 at the previous table's end tag, so a name
                            // matching none of these branches leaves it at 0.
                            if (TAG_TABLE_APPS.equals(value_name)) {
                                flag = FLAG_APPS;
                                log("table entry tag: " + value_name);
                            } else if (TAG_TABLE_QUICK.equals(value_name)) {
                                flag = FLAG_QUICK;
                                log("table cate tag: " + value_name);
                            } else if (TAG_TABLE_GROUP.equals(value_name)) {
                                flag = FLAG_GROUP;
                                log("table subcate tag: " + value_name);
                            } else if (TAG_TABLE_WIDGET.equals(value_name)) {
                                flag = FLAG_WIDGET;
                                log("table subcate tag: " + value_name);
                            }

                        } else if (TAG_COL_DIVIDER.equals(tag)) {
                            value_name = xpp.getAttributeValue(0);

                            if (FLAG_APPS == flag) {
                                if (APP_KEY_ID.equals(value_name)) {
                                    // next moves to the col's text event, and getText returns it
                                    // with entities decoded, so "a &amp; b" reads as "a & b". Text
                                    // that is not a number makes parseInt throw
                                    // NumberFormatException, which neither this method nor
                                    // importData catches.
                                    xpp.next();
                                    id = Integer.parseInt(xpp.getText());
                                } else if (APP_NAME.equals(value_name)) {
                                    xpp.next();
                                    name = xpp.getText();
                                } else if (APP_LABEL.equals(value_name)) {
                                    xpp.next();
                                    label = xpp.getText();
                                } else if (APP_CLASS.equals(value_name)) {
                                    xpp.next();
                                    cclass = xpp.getText();
                                } else if (APP_LABEL_FLAG.equals(value_name)) {
                                    xpp.next();
                                    fflag = Integer.parseInt(xpp.getText());
                                } else if (APP_TYPE.equals(value_name)) {
                                    xpp.next();
                                    type = Integer.parseInt(xpp.getText());
                                } else if (APP_DRAWABLE.equals(value_name)) {
                                    xpp.next();
                                    drawable = xpp.getText();
                                }
                            } else if (FLAG_QUICK == flag) {
                                if (QUICK_KEY_ID.equals(value_name)) {
                                    xpp.next();
                                    id = Integer.parseInt(xpp.getText());
                                } else if (QUICK_NAME.equals(value_name)) {
                                    xpp.next();
                                    name = xpp.getText();
                                } else if (QUICK_CLASS.equals(value_name)) {
                                    xpp.next();
                                    cclass = xpp.getText();
                                } else if (QUICK_LABEL.equals(value_name)) {
                                    xpp.next();
                                    label = xpp.getText();
                                } else if (QUICK_POS.equals(value_name)) {
                                    xpp.next();
                                    position = Integer.parseInt(xpp.getText());
                                } else if (QUICK_APP_ID.equals(value_name)) {
                                    xpp.next();
                                    appid = Integer.parseInt(xpp.getText());
                                }
                            } else if (FLAG_GROUP == flag) {
                                if (GROUP_KEY_ID.equals(value_name)) {
                                    xpp.next();
                                    id = Integer.parseInt(xpp.getText());
                                } else if (GROUP_NAME.equals(value_name)) {
                                    xpp.next();
                                    name = xpp.getText();
                                } else if (GROUP_MASK.equals(value_name)) {
                                    xpp.next();
                                    mask = Integer.parseInt(xpp.getText());
                                } else if (GROUP_ICON.equals(value_name)) {
                                    xpp.next();
                                    icon = Integer.parseInt(xpp.getText());
                                } else if (GROUP_Z_ORDER.equals(value_name)) {
                                    xpp.next();
                                    zorder = Integer.parseInt(xpp.getText());
                                }
                            } else if (FLAG_WIDGET == flag) {
                                if (WIDGET_KEY_ID.equals(value_name)) {
                                    xpp.next();
                                    id = Integer.parseInt(xpp.getText());
                                } else if (WIDGET_LABEL.equals(value_name)) {
                                    xpp.next();
                                    label = xpp.getText();
                                } else if (WIDGET_ICON.equals(value_name)) {
                                    xpp.next();
                                    icon = Integer.parseInt(xpp.getText());
                                } else if (WIDGET_PACKAGE_NAME.equals(value_name)) {
                                    xpp.next();
                                    packageName = xpp.getText();
                                } else if (WIDGET_WIDGET_ID.equals(value_name)) {
                                    xpp.next();
                                    widgetid = Integer.parseInt(xpp.getText());
                                }
                            }
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        tag = xpp.getName();

                        if (TAG_TABLE_NAME.equals(tag)) {
                            // Clearing flag at each table end keeps the rows of a following
                            // unrecognized table out of the lists.
                            flag = 0;
                        } else if (TAG_ROW_DIVIDER.equals(tag)) {

                            // A row end copies whatever the shared locals hold at that point into
                            // a new struct for the open table.
                            if (FLAG_APPS == flag) {
                                log("adding apps");
                                log("app name: " + name);
                                appsList.add(new appsStruct(id, name, label, cclass, fflag, type, drawable));
                            } else if (FLAG_QUICK == flag) {
                                log("adding quick");
                                quickList.add(new quickStruct(id, name, cclass, label, position, appid));
                            } else if (FLAG_GROUP == flag) {
                                log("adding group");
                                groupList.add(new groupStruct(id, name, mask, icon, zorder));
                            } else if (FLAG_WIDGET == flag) {
                                log("adding widget");
                                widgetList.add(new widgetStruct(id, label, icon, packageName, widgetid));
                            }
                        }
                    }

                    // After a col's inner next, this call moves from the text to the col end tag,
                    // which no branch acts on.
                    eventType = xpp.next();
                }

                // Reached only at END_DOCUMENT; an XmlPullParserException skips it and leaves the
                // result false.
                restore = true;

            } catch (XmlPullParserException e) {
            } finally {
                // Runs on every path, including the early returns for a wrong root name.
                if (input != null)
                    input.close();
            }

            return restore;
        }

        /**
         * Holds one parsed apps row; restoreDB reads its fields by row index.
         */
        class appsStruct {
            String name;
            String label;
            String cclass;
            String drawable;
            int id;
            int type;
            int flag;

            appsStruct(int Id, String Name, String Label, String Class, int Flag, int Type, String Drawable) {
                this.id = Id;
                this.name = Name;
                this.label = Label;
                this.cclass = Class;
                this.flag = Flag;
                this.type = Type;
                this.drawable = Drawable;
            }
        }

        /**
         * Holds one parsed quick row with its position and app_id values.
         */
        class quickStruct {
            String name;
            String label;
            String cclass;
            int id;
            int position;
            int appID;

            quickStruct(int Id, String Name, String Class, String Label, int Position, int APPID) {
                this.id = Id;
                this.name = Name;
                this.cclass = Class;
                this.label = Label;
                this.position = Position;
                this.appID = APPID;
            }
        }

        /**
         * Holds one parsed groups row; label comes from the label column.
         */
        class groupStruct {
            String label;
            int id;
            int mask;
            int icon;
            int zorder;

            groupStruct(int Id, String Label, int Mask, int Icon, int Zorder) {
                this.id = Id;
                this.label = Label;
                this.mask = Mask;
                this.icon = Icon;
                this.zorder = Zorder;
            }
        }

        /**
         * Holds one parsed widget row; pkgName comes from the package column.
         */
        class widgetStruct {
            String label;
            String pkgName;
            int icon;
            int id;
            int widgetID;

            widgetStruct(int Id, String Label, int Icon, String PkgName, int WidgetID) {
                this.id = Id;
                this.label = Label;
                this.icon = Icon;
                this.pkgName = PkgName;
                this.widgetID = WidgetID;
            }
        }

        /**
         * Handles apps, quick, groups and widget in turn: each table is emptied and then gets the
         * parsed rows inserted with their saved _id values. One ContentValues is reused and
         * cleared after every insert. The inserts' return values are not checked and no
         * transaction is used, so the method returns true whatever the inserts do.
         */
        private boolean restoreDB() {
            ContentValues values = new ContentValues();

            /* Restore APPS DB Table */
            /*
             * when restore data, delete all exist data in table apps first.
             */
            _db.execSQL("delete from apps");

            // An empty list still leaves the table empty after the delete above, so a backup with
            // no apps rows clears apps.
            int len = appsList.size();
            int n = 0;
            if (len > 0) {
                while (n < len) {
                    // Only these five columns are set; any other apps column takes its default
                    // value.
                    values.put("_id", appsList.get(n).id);
                    values.put("name", appsList.get(n).name);
                    values.put("label", appsList.get(n).label);
                    values.put("class", appsList.get(n).cclass);
                    values.put("flags", appsList.get(n).flag);
                    _db.insert("apps", null, values);
                    // Cleared so the next row starts with no values left from this one.
                    values.clear();
                    n++;
                }

            } else {
                log("table apps no need to restore");
            }

            /* Restore QuickLaunch DB Table */
            /*
             * when restore data, delete all exist data in table quick first.
             */
            _db.execSQL("delete from quick");

            len = quickList.size();
            values.clear();

            if (len > 0) {
                n = 0;
                while (n < len) {
                    // Rows keep the _id they had in the backup rather than getting new ones.
                    values.put("_id", quickList.get(n).id);
                    values.put("name", quickList.get(n).name);
                    values.put("class", quickList.get(n).cclass);
                    values.put("label", quickList.get(n).label);
                    values.put("position", quickList.get(n).position);
                    values.put("app_id", quickList.get(n).appID);
                    _db.insert("quick", null, values);
                    values.clear();
                    n++;
                }
            } else {
                log("table quick no need to restore");
            }

            /* Restore Groups DB Table */
            _db.execSQL("delete from groups");

            // The table was emptied just above, even when this list is empty.
            len = groupList.size();
            values.clear();

            if (len > 0) {
                n = 0;
                while (n < len) {
                    values.put("_id", groupList.get(n).id);
                    values.put("label", groupList.get(n).label);
                    values.put("mask", groupList.get(n).mask);
                    values.put("icon", groupList.get(n).icon);
                    values.put("zorder", groupList.get(n).zorder);
                    _db.insert("groups", null, values);
                    values.clear();
                    n++;
                }
            } else {
                log("table group no need to restore");
            }

            /* Restore Widget DB Table */
            _db.execSQL("delete from widget");

            // Same delete-then-insert pattern as the three tables before it.
            len = widgetList.size();
            values.clear();

            if (len > 0) {
                n = 0;
                while (n < len) {
                    values.put("_id", widgetList.get(n).id);
                    values.put("label", widgetList.get(n).label);
                    values.put("icon", widgetList.get(n).icon);
                    values.put("package", widgetList.get(n).pkgName);
                    values.put("widgetid", widgetList.get(n).widgetID);

                    _db.insert("widget", null, values);
                    values.clear();
                    n++;
                }
            } else {
                log("table widget no need to restore");
            }

            // Returns true for any list contents, including all four lists empty.
            return true;
        }

    }
}
