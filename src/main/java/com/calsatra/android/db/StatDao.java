/*
 * Stores queued PostBean records in the post_info table and per-function upload control in
 * ctrl_info, both in the provider helper's database. Records are upserted by id and read back as
 * lists ordered by last_time. Control rows are written in bulk and then reloaded into an in-memory
 * cache that drops expired entries. getCtrlMap refills that cache when it is empty and hands out a
 * copy.
 */
package com.calsatra.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.staticslio.StaticDataContentProvider;
import com.android.staticslio.beans.CtrlBean;
import com.android.staticslio.beans.PostBean;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Stored behave records (post_info) and their upload control (ctrl_info). */
public class StatDao {
    private final Context context;
    /**
     * Keyed by the fun id as a decimal string, so fun id 105 is stored under "105". Only
     * refreshCtrl fills it, and callers read it through getCtrlMap.
     */
    private final Map<String, CtrlBean> ctrlCache = new Hashtable<String, CtrlBean>();

    public StatDao(Context context) {
        this.context = context;
    }

    /**
     * Fetches the writable database from the provider's helper on every call; this object keeps no
     * database handle.
     */
    private SQLiteDatabase db() {
        return StaticDataContentProvider.getHelper(context).getWritableDatabase();
    }

    /** Inserts the record, or replaces the stored one of the same id. */
    public void savePostBean(PostBean bean) {
        ContentValues values = new ContentValues();
        values.put("id", bean.id);
        values.put("fun_id", bean.getmFunId());
        values.put("data", bean.getmData());
        values.put("network", bean.mNetwork);
        values.put("state", bean.getmState());
        values.put("retry", bean.getmReTryCount());
        values.put("data_option", bean.getmDataOption());
        values.put("last_time", bean.getLastTime());
        // With CONFLICT_REPLACE, a row that clashes on a unique key is deleted before this one is
        // inserted. Saving a bean again therefore overwrites its stored state, retry count and
        // last_time.
        db().insertWithOnConflict("post_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deletePostBean(PostBean bean) {
        db().delete("post_info", "id = ?", new String[]{bean.id});
    }

    public PostBean getPostBean(String id) {
        LinkedList<PostBean> beans = queryPosts("id = ?", new String[]{id});
        // Returns null when no row has this id; otherwise returns the row with the lowest
        // last_time.
        return beans.isEmpty() ? null : beans.getFirst();
    }

    /** Records of the comma-joined fun ids. */
    public LinkedList<PostBean> getPostsByKey(String funIds) {
        // "1,2,3" splits into three arguments and builds fun_id IN (?,?,?). The items are not
        // trimmed, and an empty string yields one empty argument.
        return queryIn(funIds.split(","), false);
    }

    /** Records of fun ids other than the given ones. */
    public LinkedList<PostBean> getPostsExcluding(Set<String> funIds) {
        // An empty set excludes nothing, so it falls back to every record instead of building a
        // clause with no placeholders.
        return funIds.isEmpty() ? getPendingPosts() : queryIn(funIds.toArray(new String[0]), true);
    }

    public LinkedList<PostBean> getPendingPosts() {
        return queryPosts(null, null);
    }

    private LinkedList<PostBean> queryIn(String[] funIds, boolean not) {
        // Builds one placeholder per fun id, so three ids with not set give "fun_id NOT IN
        // (?,?,?)". The values are passed as bound arguments and never go into the SQL text.
        StringBuilder where = new StringBuilder("fun_id ").append(not ? "NOT IN (" : "IN (");
        for (int i = 0; i < funIds.length; i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        return queryPosts(where.append(')').toString(), funIds);
    }

    private LinkedList<PostBean> queryPosts(String where, String[] args) {
        LinkedList<PostBean> beans = new LinkedList<PostBean>();
        // Null columns select every column and a null where selects every row. The rows come back
        // in ascending last_time order.
        Cursor c = db().query("post_info", null, where, args, null, null, "last_time");
        try {
            while (c.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing,
                // so a schema mismatch fails here instead of yielding default values.
                PostBean bean = new PostBean(c.getInt(c.getColumnIndexOrThrow("fun_id")),
                        c.getString(c.getColumnIndexOrThrow("data")));
                bean.id = c.getString(c.getColumnIndexOrThrow("id"));
                bean.mNetwork = c.getInt(c.getColumnIndexOrThrow("network"));
                bean.setmState(c.getInt(c.getColumnIndexOrThrow("state")));
                bean.setmReTryCount(c.getInt(c.getColumnIndexOrThrow("retry")));
                bean.setmDataOption(c.getInt(c.getColumnIndexOrThrow("data_option")));
                bean.setLastTime(c.getLong(c.getColumnIndexOrThrow("last_time")));
                bean.mIsOld = true;
                beans.add(bean);
            }
        } finally {
            // Closing in finally releases the cursor even when a column lookup throws.
            c.close();
        }
        return beans;
    }

    /**
     * Each control bean becomes one replacing insert, with no enclosing transaction. The cache is
     * then reloaded from the whole table, so it also keeps earlier rows that have not expired.
     */
    public void insertCtrlMap(Map<String, CtrlBean> beans) {
        SQLiteDatabase db = db();
        for (CtrlBean bean : beans.values()) {
            ContentValues values = new ContentValues();
            values.put("fun_id", bean.getFunID());
            values.put("interval_time", bean.getIntervalTime());
            values.put("valid_time", bean.getValidTime());
            db.insertWithOnConflict("ctrl_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        refreshCtrl();
    }

    public void clearCtrl() {
        // Only the table is emptied. The cache keeps its entries until the next refreshCtrl, and
        // getCtrlMap does not reload while the cache is non-empty.
        db().delete("ctrl_info", null, null);
    }

    /** Reloads the stored control, dropping entries past their valid time. */
    public void refreshCtrl() {
        List<CtrlBean> beans = new ArrayList<CtrlBean>();
        Cursor c = db().query("ctrl_info", null, null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                // Reads columns 0, 1 and 2 by position, not by name, so the table's column order
                // must match the CtrlBean constructor's arguments.
                CtrlBean bean = new CtrlBean(c.getInt(0), c.getLong(1), c.getLong(2));
                // A valid time of 0 never expires. Otherwise a row is kept only while its valid
                // time is later than now: one 1000 ms ahead is kept, and one equal to now is
                // dropped.
                if (bean.getValidTime() == 0 || bean.getValidTime() > System.currentTimeMillis()) {
                    beans.add(bean);
                }
            }
        } finally {
            c.close();
        }
        // The table is read in full before the cache is cleared, so a failing query leaves the old
        // cache in place.
        ctrlCache.clear();
        for (CtrlBean bean : beans) {
            ctrlCache.put(String.valueOf(bean.getFunID()), bean);
        }
    }

    public Map<String, CtrlBean> getCtrlMap() {
        // An empty cache triggers a reload. When every stored row has expired or the table is
        // empty, each call therefore queries the database again.
        if (ctrlCache.isEmpty()) {
            refreshCtrl();
        }
        // The returned map is a copy, so callers can change it without touching the cache; the
        // CtrlBean objects inside are the same instances.
        return new Hashtable<String, CtrlBean>(ctrlCache);
    }

    public void close() {
        StaticDataContentProvider.getHelper(context).close();
    }
}
