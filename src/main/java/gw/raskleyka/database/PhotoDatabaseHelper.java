/*
 * Keeps a local SQLite database with three tables: photos, audio fragments and per-point material
 * counts, each named by the contract classes. The create and drop SQL is assembled once as static
 * strings and run by the open-helper callbacks, which Android invokes when getWritableDatabase or
 * getReadableDatabase first opens the file. Each insert method writes one row to one table, and
 * the delete methods remove rows by id or by point. The get methods read a whole table into a list
 * of plain data objects. All methods open the database through this helper instance, which keeps
 * the opened database for later calls.
 */
package gw.raskleyka.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Класс, облегчающий открытие и сохранение базы данных SQLite.
 */
public class PhotoDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this above the version stored on the device makes onUpgrade drop and recreate every
     * table. Lowering it does the same through onDowngrade.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "PhotoPoints.db";

    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    /**
     * A column declared INTEGER PRIMARY KEY aliases SQLite's rowid, so the id that insert returns
     * is that column's value.
     */
    private static final String INTPK_TYPE = " INTEGER PRIMARY KEY";
    private static final String COMMA_SEP = ",";
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + PhotoContract.PhotoEntry.TABLE_NAME + " (" +
                    PhotoContract.PhotoEntry._ID + INTPK_TYPE + COMMA_SEP +
                    PhotoContract.PhotoEntry.COLUMN_NAME_POINT_ID + TEXT_TYPE + COMMA_SEP +
                    PhotoContract.PhotoEntry.COLUMN_NAME_FILE + TEXT_TYPE +
                    " )";

    /**
     * The audio table reuses PhotoEntry._ID. Both names come from BaseColumns, so the column is
     * _id either way.
     */
    private static final String SQL_CREATE_ENTRIES_AUDIO =
            "CREATE TABLE " + AudioFragmentContract.AudioFragmentEntry.TABLE_NAME + " (" +
                    PhotoContract.PhotoEntry._ID + INTPK_TYPE + COMMA_SEP +
                    AudioFragmentContract.AudioFragmentEntry.COLUMN_NAME_POINT_ID + TEXT_TYPE + COMMA_SEP +
                    AudioFragmentContract.AudioFragmentEntry.COLUMN_NAME_FILE + TEXT_TYPE + COMMA_SEP + AudioFragmentContract.AudioFragmentEntry.COLUMN_NAME_TIME + TEXT_TYPE +
                    " )";

    /**
     * Here pointid itself is the primary key, so the table holds at most one count per point and
     * has no _id column.
     */
    private static final String SQL_CREATE_ENTRIES_MCOUNT =
            "CREATE TABLE " + MaterialCountContract.MaterialCountEntry.TABLE_NAME + " (" +
                    MaterialCountContract.MaterialCountEntry.COLUMN_NAME_POINT_ID + INTPK_TYPE + COMMA_SEP +
                    MaterialCountContract.MaterialCountEntry.COLUMN_NAME_COUNT + INT_TYPE +
                    " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + PhotoContract.PhotoEntry.TABLE_NAME;
    private static final String SQL_DELETE_ENTRIES_MCOUNT =
            "DROP TABLE IF EXISTS " + MaterialCountContract.MaterialCountEntry.TABLE_NAME;
    private static final String SQL_DELETE_ENTRIES_AUDIO =
            "DROP TABLE IF EXISTS " + AudioFragmentContract.AudioFragmentEntry.TABLE_NAME;

    public PhotoDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only when the database file is first created, and builds all three tables in the same
     * pass.
     */
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
        db.execSQL(SQL_CREATE_ENTRIES_MCOUNT);
        db.execSQL(SQL_CREATE_ENTRIES_AUDIO);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops every table before recreating them, so any version change loses all stored photos,
        // audio entries and counts. IF EXISTS keeps a drop from failing when that table is absent.
        db.execSQL(SQL_DELETE_ENTRIES);
        db.execSQL(SQL_DELETE_ENTRIES_MCOUNT);
        db.execSQL(SQL_DELETE_ENTRIES_AUDIO);
        onCreate(db);
    }

    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version decrease takes the same drop-and-recreate path.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Returns the new row's _id, or -1 if SQLite rejects the insert. pointId goes into a TEXT
     * column, where SQLite keeps the number in its text form.
     */
    public long insertPhoto(long pointId, String file) {
        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();
// Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(PhotoContract.PhotoEntry.COLUMN_NAME_POINT_ID, pointId);
        values.put(PhotoContract.PhotoEntry.COLUMN_NAME_FILE, file);

// Insert the new row, returning the primary key value of the new row
        return db.insert(PhotoContract.PhotoEntry.TABLE_NAME, null, values);
    }

    public long insertAudio(long pointId, String file, Calendar time) {
        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();
        // Keeps only the day, month and four-digit year, joined by dashes, so the hour and minute
        // in time are dropped. The pattern uses the device's default locale.
        DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        // A null time throws here, before anything is written.
        String timestr = sdf.format(time.getTime());
// Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(AudioFragmentContract.AudioFragmentEntry.COLUMN_NAME_POINT_ID, pointId);
        values.put(AudioFragmentContract.AudioFragmentEntry.COLUMN_NAME_FILE, file);
        values.put(AudioFragmentContract.AudioFragmentEntry.COLUMN_NAME_TIME, timestr);

// Insert the new row, returning the primary key value of the new row
        return db.insert(AudioFragmentContract.AudioFragmentEntry.TABLE_NAME, null, values);
    }

    /**
     * Uses CONFLICT_REPLACE on the pointid key. Calling with (5, 3) and then (5, 7) leaves a
     * single row for point 5 with count 7, and both calls return 5 because pointid is the rowid.
     */
    public long insertMaterialCount(long pointId, int materialCount) {
        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();
// Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put(MaterialCountContract.MaterialCountEntry.COLUMN_NAME_POINT_ID, pointId);
        values.put(MaterialCountContract.MaterialCountEntry.COLUMN_NAME_COUNT, materialCount);

// Insert the new row, returning the primary key value of the new row
        return db.insertWithOnConflict(MaterialCountContract.MaterialCountEntry.TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int numberOfRows() {
        SQLiteDatabase db = getReadableDatabase();
        // Counts only the photos table, leaving out audio and material rows, and narrows the long
        // count to int.
        int numRows = (int) DatabaseUtils.queryNumEntries(db, PhotoContract.PhotoEntry.TABLE_NAME);
        return numRows;
    }

    public Integer deletePhoto(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns how many rows matched the _id, so 0 means no photo had that id. The id is bound
        // as an argument, not spliced into the SQL.
        return db.delete(PhotoContract.PhotoEntry.TABLE_NAME,
                "_id = ? ",
                new String[]{id});
    }

    public Integer deleteAudio(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.delete(AudioFragmentContract.AudioFragmentEntry.TABLE_NAME,
                "_id = ? ",
                new String[]{id});
    }

    public Integer deleteMaterialAmount(String id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The materials table has no _id, so this deletes by point id instead, with id taken as
        // the point's id in text form.
        return db.delete(MaterialCountContract.MaterialCountEntry.TABLE_NAME, "pointid=?", new String[]{id});
    }

    /**
     * Returns every stored photo and an empty list when the table is empty.
     */
    public ArrayList<PhotoPointData> getPhotos() {
        ArrayList<PhotoPointData> array_list = new ArrayList<PhotoPointData>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + PhotoContract.PhotoEntry.TABLE_NAME, null);
        // On an empty table moveToFirst finds no row and isAfterLast is already true, so the loop
        // body never runs.
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            // Columns are looked up by name, so their order in the table does not matter. The
            // integer _id comes back as text through getString, and the TEXT pointid is parsed
            // back through getLong.
            array_list.add(new PhotoPointData(res.getString(res.getColumnIndex(PhotoContract.PhotoEntry._ID)), res.getLong(res.getColumnIndex(PhotoContract.PhotoEntry.COLUMN_NAME_POINT_ID)), res.getString(res.getColumnIndex(PhotoContract.PhotoEntry.COLUMN_NAME_FILE))));
            res.moveToNext();
        }
        // Closing the cursor releases it; the database itself stays open for later calls.
        res.close();
        return array_list;
    }

    public ArrayList<AudioPointData> getAudioFragments() {
        ArrayList<AudioPointData> array_list = new ArrayList<AudioPointData>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + AudioFragmentContract.AudioFragmentEntry.TABLE_NAME, null);
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            // time comes back exactly as insertAudio stored it, a dd-MM-yyyy string, not a
            // Calendar.
            array_list.add(new AudioPointData(res.getString(res.
                            getColumnIndex(AudioFragmentContract.AudioFragmentEntry._ID)),
                    res.getLong(res.getColumnIndex(AudioFragmentContract.AudioFragmentEntry.COLUMN_NAME_POINT_ID)),
                    res.getString(res.getColumnIndex(AudioFragmentContract.AudioFragmentEntry.COLUMN_NAME_FILE)),
                    res.getString(res.getColumnIndex(AudioFragmentContract.AudioFragmentEntry.COLUMN_NAME_TIME))));
                    res.moveToNext();
        }
        res.close();
        return array_list;
    }

    public ArrayList<PointMaterialAmountData> getMaterialAmounts() {
        ArrayList<PointMaterialAmountData> array_list = new ArrayList<PointMaterialAmountData>();

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + MaterialCountContract.MaterialCountEntry.TABLE_NAME, null);
        res.moveToFirst();

        while (res.isAfterLast() == false) {
            // Yields one entry per point, since pointid is the table's key.
            array_list.add(new PointMaterialAmountData(res.getLong(res.getColumnIndex(MaterialCountContract.MaterialCountEntry.COLUMN_NAME_POINT_ID)), res.getInt(res.getColumnIndex(MaterialCountContract.MaterialCountEntry.COLUMN_NAME_COUNT))));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }
}
