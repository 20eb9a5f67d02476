/*
 * Names the materials table and its columns. PhotoDatabaseHelper makes pointid that table's
 * primary key, so no _id column is created even though BaseColumns is implemented.
 */
package gw.raskleyka.database;

import android.provider.BaseColumns;

public class MaterialCountContract {
    public MaterialCountContract() {
    }

    /* Inner class that defines the table contents */
    public static abstract class MaterialCountEntry implements BaseColumns {
        public static final String TABLE_NAME = "materials";
        public static final String COLUMN_NAME_POINT_ID = "pointid";
        public static final String COLUMN_NAME_COUNT = "count";
    }
}
