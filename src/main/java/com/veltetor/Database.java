/*
 * Keeps the app's local SQLite store: single-row caches for server JSON, the push registration id
 * and a check flag, plus a user table and comment rows kept per assurance id. Callers construct it
 * with a Context, call open() before anything else (that is where ourDatabase is set) and call
 * close() when done. Each insertInto method for a cache table first queries for an existing row,
 * then either updates every row or inserts one, so the table holds one row. The matching getter
 * reads the first row and returns an empty string when the table is empty.
 */
package com.veltetor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class Database {

    /**
     * Column names shared by several tables; for example ID is the autoincrement key of every
     * table, and SERVER_ID holds both the user's server id and the push registration id.
     */
    public static final String ID = "id";
    public static final String SERVER_ID = "server_id";
    public static final String DATE = "date";


    public static final String REGION_ID = "region_id";
    public static final String NAME = "name";
    public static final String JSON_STRING = "json_value";
    public static final String ASSURANCE_ID = "assurance_id";
    public static final String CHECKSTATUS = "check_status";

    public static final String POSTER_ID = "poster_id";
    public static final String PIC = "pic";
    public static final String POSITION = "position";
    public static final String CONTENT = "content";
    public static final String DESCRIPTION = "description";

    private static final String TABLE_VOICES = "voices";
    private static final String TABLE_JSON = "json";
    private static final String TABLE_GCM = "gcm";
    private static final String TABLE_USER = "user";
    private static final String TABLE_COMITEE = "commitee";
    private static final String TABLE_REPORT = "reportTable";
    private static final String TABLE_ASSURANCE_COMMENT = "assurance_comment";
    private static final String TABLE_CHECK = "checktable";


    private static final String DATABASE_NAME = "assurance";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
     * and recreates every table and so erases all cached data and the stored user.
     */
    private static final int DATABASE_VERSION = 1;

    private final Context mContext;
    private SQLiteDatabase ourDatabase;
    private DbHandler ourHandler;

    public Database(Context c) {
        mContext = c;
    }

    /**
     * Creating the helper and asking for a writable database runs onCreate on first use or
     * onUpgrade after a version change; returning this lets callers write new Database(c).open().
     */
    public Database open() throws SQLException {
        ourHandler = new DbHandler(mContext, DATABASE_NAME, null, DATABASE_VERSION);
        ourDatabase = ourHandler.getWritableDatabase();
        return this;
    }

    /**
     * Only the database is closed, so open() must be called again before this instance is reused.
     */
    public void close() throws SQLException {
        ourDatabase.close();
    }

    /**
     * Keeps one cached JSON string in the json table, replacing it if present.
     */
    public void insertIntoJson(String json) throws SQLException {
        // The query only counts rows; when one row exists, the update with no where clause
        // overwrites it, so repeated calls never grow the table.
        String[] columns = {ID};
        Cursor c = ourDatabase.query(TABLE_JSON, columns, null, null, null, null, null);
        ContentValues cv = new ContentValues();
        cv.put(JSON_STRING, json);
        if (c.getCount() > 0)
            ourDatabase.update(TABLE_JSON, cv, null, null);
        else
            ourDatabase.insert(TABLE_JSON, null, cv);
        c.close();
    }

    /**
     * Same single-row replace as insertIntoJson, applied to the report table.
     */
    public void insertIntoReport(String json) throws SQLException {
        String[] columns = {ID};
        Cursor c = ourDatabase.query(TABLE_REPORT, columns, null, null, null, null, null);
        ContentValues cv = new ContentValues();
        cv.put(JSON_STRING, json);
        if (c.getCount() > 0)
            ourDatabase.update(TABLE_REPORT, cv, null, null);
        else
            ourDatabase.insert(TABLE_REPORT, null, cv);
        c.close();
    }

    /**
     * Same single-row replace, applied to the voices table.
     */
    public void insertIntoVOICES(String json) throws SQLException {
        String[] columns = {ID};
        Cursor c = ourDatabase.query(TABLE_VOICES, columns, null, null, null, null, null);
        ContentValues cv = new ContentValues();
        cv.put(JSON_STRING, json);
        if (c.getCount() > 0)
            ourDatabase.update(TABLE_VOICES, cv, null, null);
        else
            ourDatabase.insert(TABLE_VOICES, null, cv);
        c.close();
    }

    /**
     * Same single-row replace, applied to the committee table.
     */
    public void insertIntoCommitee(String json) throws SQLException {
        String[] columns = {ID};
        Cursor c = ourDatabase.query(TABLE_COMITEE, columns, null, null, null, null, null);
        ContentValues cv = new ContentValues();
        cv.put(JSON_STRING, json);
        if (c.getCount() > 0)
            ourDatabase.update(TABLE_COMITEE, cv, null, null);
        else
            ourDatabase.insert(TABLE_COMITEE, null, cv);
        c.close();
    }

    /**
     * Returns the cached JSON, or an empty string when nothing has been stored yet, so callers
     * must treat "" as absent; getColumnIndex finds JSON_STRING among the two requested columns.
     */
    public String getJsonString() throws SQLException {
        String json = "";
        String[] columns = {ID, JSON_STRING};
        Cursor c = ourDatabase.query(TABLE_JSON, columns, null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            json = c.getString(c.getColumnIndex(JSON_STRING));
        }
        c.close();

        return json;

    }

    /**
     * This getter and the committee and voices getters below follow getJsonString: the first row's
     * JSON, or "" for an empty table.
     */
    public String getJsonReport() throws SQLException {
        String json = "";
        String[] columns = {ID, JSON_STRING};
        Cursor c = ourDatabase.query(TABLE_REPORT, columns, null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            json = c.getString(c.getColumnIndex(JSON_STRING));
        }
        c.close();

        return json;

    }


    public String getComiteeString() throws SQLException {
        String json = "";
        String[] columns = {ID, JSON_STRING};
        Cursor c = ourDatabase.query(TABLE_COMITEE, columns, null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            json = c.getString(c.getColumnIndex(JSON_STRING));
        }
        c.close();

        return json;

    }

    public String getVoicesString() throws SQLException {
        String json = "";
        String[] columns = {ID, JSON_STRING};
        Cursor c = ourDatabase.query(TABLE_VOICES, columns, null, null, null, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            json = c.getString(c.getColumnIndex(JSON_STRING));
        }
        c.close();

        return json;

    }

    /**
     * Appends a user row without removing earlier ones; all three columns are NOT NULL in the
     * schema, so a null argument makes insert return -1 instead of storing a row.
     */
    public void insertUser(String name, String server_id, String region) throws SQLException {
        ContentValues cv = new ContentValues();
        cv.put(SERVER_ID, server_id);
        cv.put(NAME, name);
        cv.put(REGION_ID, region);
        ourDatabase.insert(TABLE_USER, null, cv);
    }

    /**
     * Returns an open cursor over every user row, and the caller owns it and must close it;
     * callers use a count above zero as the sign that a user is logged in.
     */
    public Cursor getUserDetails() throws SQLException {
        String[] columns = {SERVER_ID, NAME, REGION_ID};
        Cursor c = ourDatabase.query(TABLE_USER, columns, null, null, null, null, null);
        return c;

    }

    /**
     * Deletes every user row, so logout also clears any extra rows left by repeated insertUser
     * calls.
     */
    public void logoutUser() throws SQLException {
        ourDatabase.delete(TABLE_USER, null, null);
    }

    /**
     * Stores the push registration id in the gcm table's SERVER_ID column and replaces any earlier
     * id, so only the latest registration is kept.
     */
    public void insertIntoGCM(String gcm) throws SQLException {
        String[] columns = {ID};
        Cursor c = ourDatabase.query(TABLE_GCM, columns, null, null, null, null, null);
        ContentValues cv = new ContentValues();
        cv.put(SERVER_ID, gcm);
        if (c.getCount() > 0) {
            ourDatabase.update(TABLE_GCM, cv, null, null);
        } else {
            ourDatabase.insert(TABLE_GCM, null, cv);
        }
        c.close();

    }

    /**
     * Returns the stored registration id, or "" if none has been saved yet.
     */
    public String getGCM() throws SQLException {
        String json = "";
        String[] columns = {ID, SERVER_ID};
        Cursor c = ourDatabase.query(TABLE_GCM, columns, null, null, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            json = c.getString(c.getColumnIndex(SERVER_ID));
        }
        c.close();
        return json;
    }

    /**
     * Keeps one row per assurance id: the query and the update are both filtered by assurance_id,
     * so a comment for id 7 replaces the row for 7 and leaves the row for 8 untouched. The id is a
     * long, so concatenating it puts a plain number in the where clause.
     */
    public void insertIntoAssuranceComment(String json, long assurance_id) throws SQLException {
        String[] columns = {ID};
        Cursor c = ourDatabase.query(TABLE_ASSURANCE_COMMENT, columns, ASSURANCE_ID + " = " + assurance_id, null, null, null, null);
        ContentValues cv = new ContentValues();
        cv.put(JSON_STRING, json);
        cv.put(ASSURANCE_ID, assurance_id);
        if (c.getCount() > 0)
            ourDatabase.update(TABLE_ASSURANCE_COMMENT, cv, ASSURANCE_ID + " = " + assurance_id, null);
        else
            ourDatabase.insert(TABLE_ASSURANCE_COMMENT, null, cv);
        c.close();
    }

    /**
     * The id is passed as text and bound to the placeholder; the column is declared INTEGER, so
     * SQLite converts a numeric string such as "7" before comparing, and it matches the row stored
     * with 7L. Returns "" when no comment is cached.
     */
    public String getAssuranceComment(String assurance_id) throws SQLException {
        String json = "";
        String[] columns = {ID, JSON_STRING};
        Cursor c = ourDatabase.query(TABLE_ASSURANCE_COMMENT, columns, ASSURANCE_ID + " = ?", new String[]{String.valueOf(assurance_id)}, null, null, null);

        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            json = c.getString(c.getColumnIndex(JSON_STRING));
        }
        c.close();

        return json;

    }

    /**
     * Stores a single integer flag and replaces any earlier value; getChecked treats only 1 as
     * set.
     */
    public void insertIntoCheck(int checkStatus) throws SQLException {
        String[] columns = {ID};
        ContentValues cv = new ContentValues();
        cv.put(CHECKSTATUS, checkStatus);
        Cursor c = ourDatabase.query(TABLE_CHECK, columns, null, null, null, null, null);
        if (c.getCount() > 0) {
            ourDatabase.update(TABLE_CHECK, cv, null, null);
        } else {
            ourDatabase.insert(TABLE_CHECK, null, cv);
        }
        c.close();

    }

    /**
     * Defaults to true when no flag has been stored; otherwise only a stored 1 yields true. For
     * example, insertIntoCheck(0) followed by getChecked() returns false, and insertIntoCheck(2)
     * also gives false.
     */
    public boolean getChecked() throws SQLException {
        String[] columns = {ID, CHECKSTATUS};
        boolean check = true;
        Cursor c = ourDatabase.query(TABLE_CHECK, columns, null, null, null, null, null);
        if (c.getCount() > 0) {
            c.moveToFirst();
            int checkInt = c.getInt(c.getColumnIndex(CHECKSTATUS));
            if (checkInt != 1) {
                check = false;
            }
        }
        c.close();
        return check;
    }

    /**
     * Creates and migrates the schema for open(); as an inner class it reads the outer table and
     * column constants directly.
     */
    private class DbHandler extends SQLiteOpenHelper {

        public DbHandler(Context context, String DATABASE_NAME, SQLiteDatabase.CursorFactory factory, int DATABASE_VERSION) {
            // The factory argument is not passed on; the superclass always receives null and uses
            // the default cursor factory.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each cache table has only an autoincrement id and one NOT NULL value column, so a
            // null value cannot be stored in it.
            String create = "CREATE TABLE " + TABLE_JSON + " ( " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + JSON_STRING + " TEXT NOT NULL);";
            db.execSQL(create);
            create = "CREATE TABLE " + TABLE_REPORT + " ( " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + JSON_STRING + " TEXT NOT NULL);";
            db.execSQL(create);
            create = "CREATE TABLE " + TABLE_VOICES + " ( " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + JSON_STRING + " TEXT NOT NULL);";
            db.execSQL(create);
            create = "CREATE TABLE " + TABLE_COMITEE + " ( " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + JSON_STRING + " TEXT NOT NULL);";
            db.execSQL(create);
            create = "CREATE TABLE " + TABLE_USER + " ( " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + SERVER_ID + " TEXT NOT NULL, " + REGION_ID + " TEXT NOT NULL, " + NAME + " TEXT NOT NULL);";
            db.execSQL(create);
            create = "CREATE TABLE " + TABLE_GCM + " ( " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + SERVER_ID + " TEXT NOT NULL);";
            db.execSQL(create);
            // Comments carry their assurance id next to the JSON, which lets one table hold a row
            // for each assurance.
            create = "CREATE TABLE " + TABLE_ASSURANCE_COMMENT + " ( " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + ASSURANCE_ID + " INTEGER NOT NULL," + JSON_STRING + " TEXT NOT NULL);";
            db.execSQL(create);
            create = "CREATE TABLE " + TABLE_CHECK + " ( " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + CHECKSTATUS + " INTEGER NOT NULL);";
            db.execSQL(create);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops all eight tables before rebuilding them, so no data survives a version change,
            // whatever oldVersion and newVersion are.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_JSON);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_REPORT);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_GCM);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_VOICES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_COMITEE);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ASSURANCE_COMMENT);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHECK);
            onCreate(db);
        }

    }
}
