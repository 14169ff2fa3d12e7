/*
 * Serves the tables of one shared SQLite database through content URIs whose last path segment
 * names the table. The schema of each bean table is derived by reflection from the BEANS classes
 * when the database is first created. TABLES is built from the same list and is checked before
 * every query, insert, update or delete. post_info and ctrl_info sit in the same database but are
 * not in TABLES, so URIs naming them are rejected and they are reached only through getHelper.
 */
package com.android.staticslio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.android.staticslio.annotation.Column;
import com.android.staticslio.annotation.TableName;
import com.android.staticslio.beans.AdvCtrlBean;
import com.android.staticslio.beans.MainNewsBean;
import com.android.staticslio.beans.OperationPointBean;
import com.android.staticslio.beans.StatisticBean;
import com.android.staticslio.beans.StayTimeBean;
import com.android.staticslio.beans.StreamBean;
import com.android.staticslio.beans.StreamStayTimeBean;

import java.lang.reflect.Field;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The statistics tables, shared by the app's processes: content://AUTHORITY/table, one table per
 * bean class (its @Column fields, stored as text), plus StatDao's post and ctrl tables.
 */
public class StaticDataContentProvider extends ContentProvider {
    public static String AUTHORITY = "com.calsatra.android.staticslioprovider";
    private static final Class<?>[] BEANS = {StatisticBean.class, OperationPointBean.class, StayTimeBean.class,
            MainNewsBean.class, StreamBean.class, StreamStayTimeBean.class, AdvCtrlBean.class};
    private static final Set<String> TABLES = new LinkedHashSet<String>();
    private static DbHelper helper;

    static {
        for (Class<?> bean : BEANS) {
            // Each class in BEANS must carry @TableName, since getAnnotation would otherwise
            // return null and class initialization would fail.
            TABLES.add(bean.getAnnotation(TableName.class).value());
        }
    }

    /**
     * Null or empty values are ignored, keeping the previous authority.
     */
    public static void setAuthority(String authority) {
        if (authority != null && authority.length() > 0) {
            AUTHORITY = authority;
        }
    }

    public static synchronized DbHelper getHelper(Context context) {
        if (helper == null) {
            // The application context is preferred so that the shared helper does not hold a
            // shorter-lived one.
            helper = new DbHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return helper;
    }

    public static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // onUpgrade does nothing, so raising this version leaves existing tables unchanged.
            super(context, "statistics.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (Class<?> bean : BEANS) {
                Set<String> columns = new LinkedHashSet<String>();
                // Only the class's own declared fields are read, so inherited AdvBean fields get
                // no column. @ID is not read here, so the tables have no key constraint and every
                // column is TEXT.
                for (Field field : bean.getDeclaredFields()) {
                    Column column = field.getAnnotation(Column.class);
                    if (column != null) {
                        columns.add(column.value() + " TEXT");
                    }
                }
                StringBuilder sql = new StringBuilder("CREATE TABLE ").append(bean.getAnnotation(TableName.class).value()).append(" (");
                for (String column : columns) {
                    sql.append(column).append(',');
                }
                // The last comma becomes the closing parenthesis, e.g. CREATE TABLE stay_time_info
                // (type TEXT,stayTime TEXT,mState TEXT,lastTime TEXT). A bean with no @Column
                // field would instead have its opening parenthesis turned into ')'.
                sql.setCharAt(sql.length() - 1, ')');
                db.execSQL(sql.toString());
            }
            db.execSQL("CREATE TABLE post_info (id TEXT PRIMARY KEY, fun_id INTEGER, data TEXT, network INTEGER,"
                    + " state INTEGER, retry INTEGER, data_option INTEGER, last_time INTEGER)");
            db.execSQL("CREATE TABLE ctrl_info (fun_id INTEGER PRIMARY KEY, interval_time INTEGER, valid_time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown table " + uri);
        }
        return table;
    }

    @Override
    public boolean onCreate() {
        // The helper and the database are only created on the first query or write.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getHelper(getContext()).getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = getHelper(getContext()).getWritableDatabase().insert(table(uri), null, values);
        // Insert yields -1 on failure, which is mapped to null; otherwise the row id is appended
        // to the table URI.
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return getHelper(getContext()).getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getHelper(getContext()).getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }
}
