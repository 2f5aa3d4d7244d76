package com.welrovan.smart.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * The widget preview cache: one table of PNG previews by widget name, in the cache dir as
 * "widgetpreviews.db" (the name ThemeChangedReceiver clears). Previews carry the theme's art, so a
 * theme change recreates the database empty.
 */
public class WidgetPreviewDb extends SQLiteOpenHelper {

    public static final String DB_NAME = "widgetpreviews.db";
    static final String TABLE = "widget_previews";
    private static final int DB_VERSION = 1;

    WidgetPreviewDb(Context context) {
        super(context, new File(context.getCacheDir(), DB_NAME).getPath(), null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (name TEXT PRIMARY KEY, preview_bitmap BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }
}
