package gw.raskleyka.database;

import android.provider.BaseColumns;

/**
 * BaseColumns - задает имя столбца первичного ключа для таблиц
 * (свойство _ID).
 */
public final class PhotoContract {

    public PhotoContract() {
    }

    /* Inner class that defines the table contents */
    public static abstract class PhotoEntry implements BaseColumns {
        /**
         * Photo rows repeat a point id, so one point may have many photos.
         */
        public static final String TABLE_NAME = "photos";
        public static final String COLUMN_NAME_POINT_ID = "pointid";
        public static final String COLUMN_NAME_FILE = "file";
    }
}
