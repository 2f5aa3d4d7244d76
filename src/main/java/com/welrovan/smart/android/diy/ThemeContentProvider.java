/*
 * Reports, through a single read-only content URI, which theme package the app is using. onCreate
 * registers the one path with the matcher, and query and getType both match against it, so any
 * other URI gives a null cursor or a null type. The package is read from AppSettings on every
 * query, falling back to this app's own package when the setting is null or empty.
 */
package com.welrovan.smart.android.diy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.welrovan.smart.android.settings.AppSettings;

/**
 * Answers content://com.welrovan.smart.android.theme.provider/theme with one row whose column 0
 * is the package of the theme in use (this app's own when none was chosen). Read only.
 */
public class ThemeContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.welrovan.smart.android.theme.provider";
    public static final String COLUMN_PACKAGE = "package";
    private static final int THEME = 1;

    /**
     * NO_MATCH is what match returns for any URI that onCreate did not register.
     */
    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    public boolean onCreate() {
        mMatcher.addURI(AUTHORITY, "theme", THEME);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (mMatcher.match(uri) != THEME)
            return null;
        String pkg = AppSettings.get().getIconPack();
        if (pkg == null || pkg.isEmpty())
            pkg = getContext().getPackageName();
        MatrixCursor cursor = new MatrixCursor(new String[]{COLUMN_PACKAGE}, 1);
        cursor.addRow(new Object[]{pkg});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // An item type, since the cursor holds a single row.
        return mMatcher.match(uri) == THEME ? "vnd.android.cursor.item/vnd." + AUTHORITY + ".theme" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
