/*
 * Names the SQLite table and columns for recorded audio fragments. PhotoDatabaseHelper builds the
 * audio table's SQL and queries from these constants, and _id comes from BaseColumns.
 */
package gw.raskleyka.database;

import android.provider.BaseColumns;

public class AudioFragmentContract {
    public AudioFragmentContract() {
    }

    /* Inner class that defines the table contents */
    public static abstract class AudioFragmentEntry implements BaseColumns {
        public static final String TABLE_NAME = "audio";
        public static final String COLUMN_NAME_POINT_ID = "pointid";
        public static final String COLUMN_NAME_FILE = "file";
        public static final String COLUMN_NAME_TIME = "time";
    }
}
