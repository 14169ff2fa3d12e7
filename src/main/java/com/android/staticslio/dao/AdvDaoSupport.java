/*
 * Maps annotated bean classes onto the rows of one content provider using reflection. A
 * class-level TableName annotation picks the table, and therefore the content URI, for each bean
 * class. Column annotations map fields to column names in both directions: fillColumn turns a bean
 * into ContentValues for writes, and fillField copies a Cursor row into a fresh instance from
 * getInstance for reads. Fields marked ID give both the key column names for a "name =? and ..."
 * selection (getWhere) and the matching argument values (getPrimaryValue). The public operations
 * catch their own exceptions, log them, and return null, zero or an unfilled bean instead of
 * throwing.
 */
package com.android.staticslio.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.staticslio.StaticDataContentProvider;
import com.android.staticslio.annotation.Column;
import com.android.staticslio.annotation.ID;
import com.android.staticslio.annotation.TableName;
import com.calsatra.android.device.StatsUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * BaseBean is a type variable, not a concrete class; reads create instances through
 * Class.newInstance, so every bean class used here needs an accessible no-argument constructor.
 */
public abstract class AdvDaoSupport<BaseBean> implements AdvDao<BaseBean> {
    private static final String TAG = "AdvDaoSupport";
    /**
     * Used only to reach the ContentResolver, and held for the lifetime of the DAO.
     */
    protected Context mContext;

    public AdvDaoSupport(Context context) {
        this.mContext = context;
    }

    @Override
    public Uri insert(BaseBean bean) {
        // Every Column field is written, key fields included, each as a string from
        // String.valueOf; a null field is stored as the text "null". Returns null if the provider
        // rejects the row or anything throws.
        ContentResolver resolver = mContext.getContentResolver();
        Uri result = null;
        try {
            ContentValues values = new ContentValues();
            fillColumn(bean, values);
            StatsUtil.logPair(TAG, "insert values=" + values);
            result = resolver.insert(getUri(bean), values);
            StatsUtil.logPair(TAG, "insert>>>> ret:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int delete(BaseBean bean) {
        // A null selection means the bean class has no ID fields; nothing is deleted and 0 is
        // returned before the resolver is touched.
        String where = getWhere(bean);
        int result = 0;
        if (where == null) {
            return result;
        }
        try {
            ContentResolver resolver = mContext.getContentResolver();
            // Key names and key values come from two separate walks of getDeclaredFields with the
            // same ID filter, so the i-th placeholder pairs with the i-th value, e.g. id=5,
            // type="a" gives "id =? and type =? " with ["5", "a"].
            List<String> strings = getPrimaryValue(bean);
            if (strings == null || strings.size() == 0) {
                return result;
            }
            result = resolver.delete(getUri(bean), where, StatsUtil.listToStringArray(strings));
            StatsUtil.logPair(TAG, "delete>>>> where:" + where + " strings:" + strings.toString() + "    " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public int deleteAll(BaseBean bean) {
        int result = 0;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            Uri uri = getUri(bean);
            // A null selection removes every row at the table URI; the bean only chooses the
            // table. findAll relies on this to clear a table after an Error.
            result = resolver.delete(uri, null, null);
            StatsUtil.logPair(TAG, "delete>>>> " + result + ", " + uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public int update(BaseBean bean) {
        // The whole bean, keys included, is written back over the rows whose key columns equal the
        // bean's key values.
        String where = getWhere(bean);
        ContentValues values = new ContentValues();
        fillColumn(bean, values);
        int result = 0;
        try {
            ContentResolver resolver = mContext.getContentResolver();
            List<String> strings = getPrimaryValue(bean);
            String[] array = StatsUtil.listToStringArray(strings);
            result = resolver.update(getUri(bean), values, where, array);
            StatsUtil.logPair(TAG, "update>>>> ,where:" + where + ",strings:" + strings + ",count" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Only the mState column is changed. oldState appears only in the log, so rows are matched by
     * key alone, whatever state they are in now.
     */
    public int updateState(BaseBean bean, int oldState, int newState) {
        String where = getWhere(bean);
        String[] array = StatsUtil.listToStringArray(getPrimaryValue(bean));
        ContentValues values = new ContentValues();
        values.put("mState", newState);
        int result = 0;
        try {
            result = mContext.getContentResolver().update(getUri(bean), values, where, array);
            StatsUtil.logPair(TAG, "updateState>>>> where:" + where + " oldState:" + oldState + " desState:" + newState + "  count:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns null, not an empty list, when the table has no rows or the cursor has no columns.
     */
    public List<BaseBean> findAll(BaseBean bean) {
        Cursor cursor = null;
        List<BaseBean> result = null;
        try {
            cursor = mContext.getContentResolver()
                    .query(getUri(bean), null, null, null, null);
            if (cursor != null
                    && cursor.getColumnCount() > 0 && cursor.getCount() > 0) {
                result = new ArrayList<BaseBean>();
                while (cursor.moveToNext()) {
                    BaseBean bBean = getInstance(bean);
                    fillField(cursor, bBean);
                    result.add(bBean);
                }
            } else {
                result = null;
            }
            if (result != null) {
                if (StatsUtil.isDebugMode()) {
                    StatsUtil.logPair(TAG, "findAll>>>> result:" + result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
            deleteAll(bean);
            result = null;
        } finally {
            // The cursor is closed on every path, including after an Error.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    public List<BaseBean> findByCondition(BaseBean bean, String selection) {
        // Null columns and null order let the provider choose its default projection and sort.
        return findByCondition(bean, null, selection, null, null);
    }

    public List<BaseBean> findByCondition(BaseBean bean, String selection,
                                          String[] selectionArgs) {

        return findByCondition(bean, null, selection, selectionArgs, null);
    }

    /**
     * Columns left out of the projection are skipped by fillField, so those fields keep the values
     * set by the no-argument constructor.
     */
    public List<BaseBean> findByCondition(BaseBean bean, String[] columns,
                                          String selection, String[] selectionArgs) {
        return findByCondition(bean, columns, selection, selectionArgs, null);
    }

    public List<BaseBean> findByCondition(BaseBean bean, String[] columns,
                                          String selection, String[] selectionArgs, String orderBy) {
        Cursor cursor = null;
        List<BaseBean> result = null;
        try {
            cursor = mContext.getContentResolver().query(getUri(bean),
                    columns, selection, selectionArgs, orderBy);
            if (cursor != null
                    && cursor.getColumnCount() > 0 && cursor.getCount() > 0) {
                result = new ArrayList<BaseBean>();
                while (cursor.moveToNext()) {
                    BaseBean target = getInstance(bean);
                    fillField(cursor, target);
                    result.add(target);
                }
            }
            StatsUtil.logPair(TAG, "findByCondition>>>> columns:" + columns
                    + " selection:" + selection + " selectionArgs:" + selectionArgs
                    + " orderBy:" + orderBy + "result:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public BaseBean query(BaseBean bean) {
        BaseBean basebean = getInstance(bean);
        Cursor cursor = null;
        try {
            String where = getWhere(bean);
            ContentResolver resolver = mContext.getContentResolver();
            String[] strings = StatsUtil.listToStringArray(getPrimaryValue(bean));
            cursor = resolver.query(getUri(bean), null, where, strings, null);
            if (cursor != null && cursor.getColumnCount() > 0
                    && cursor.getCount() > 0) {
                cursor.moveToFirst();
                fillField(cursor, basebean);
            }
            StatsUtil.logPair(TAG, "query>>>> where:" + where + " strings:" + strings);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return basebean;
    }

    /**
     * primaryExcept holds column names to drop from the match, and primaryReplace maps a column
     * name to the argument to use instead of the field's value. Example: keys id and day, except
     * {"day"}, replace {"id": "7"} gives "id =? " with ["7"]. If every key is excluded, the
     * selection is an empty string.
     */
    public List<BaseBean> findByPrimary(BaseBean bean, Set primaryExcept,
                                        Map<String, String> primaryReplace) {

        try {
            StringBuffer where = new StringBuffer();
            Field[] declaredFields = bean.getClass().getDeclaredFields();
            List<String> values = new ArrayList<String>();
            for (Field field : declaredFields) {
                // Lets private fields be read; the same call appears in each reflective walk
                // below.
                field.setAccessible(true);
                ID primary = field.getAnnotation(ID.class);
                if (primary == null) {
                    continue;
                }
                try {
                    Column column = field.getAnnotation(Column.class);
                    if (primaryExcept != null) {
                        if (primaryExcept.contains(column.value())) {
                            continue;
                        }
                    }
                    if (where.length() > 0) {
                        where.append(" and ");
                    }
                    where.append(column.value());
                    where.append(" =? ");
                    if (primaryReplace != null && primaryReplace.containsKey(column.value())) {
                        values.add(primaryReplace.get(column.value()));
                    } else {
                        values.add(String.valueOf(field.get(bean)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String whereStr = where.toString();
            StatsUtil.logMessage("findByPrimary " + whereStr + "\t" + values);
            return findByCondition(bean, null, whereStr, StatsUtil.listToStringArray(values), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * 填充字段信息
     */
    private void fillField(Cursor cursor, BaseBean bean) {
        try {
            Field[] declaredFields = bean.getClass().getDeclaredFields();
            for (Field field : declaredFields) {
                field.setAccessible(true);
                Column column = field.getAnnotation(Column.class);
                if (column == null) {
                    continue;
                }
                int index = cursor.getColumnIndex(column.value());
                // A field whose column is missing from the cursor keeps its current value instead
                // of failing.
                if (index == -1) {
                    continue;
                }
                String value = cursor.getString(index);
                if (field.getType() == Integer.TYPE) {
                    // A null or non-numeric value throws here. Because the catch is outside the
                    // loop, the remaining fields of that row are left unset.
                    field.set(bean, Integer.parseInt(value));
                } else {
                    if (field.getType() == Integer.TYPE) {
                        field.set(bean, Integer.parseInt(value));
                    } else if (field.getType() == Long.TYPE) {
                        field.set(bean, Long.parseLong(value));
                    } else if (field.getType() == Float.TYPE) {
                        field.set(bean, Float.parseFloat(value));
                    } else if (field.getType() == Boolean.TYPE) {
                        // parseBoolean gives true only for "true" in any letter case, so a stored
                        // 1 is read back as false.
                        field.set(bean, Boolean.parseBoolean(value));
                    } else {
                        field.set(bean, value);
                    }
                }
            }
        } catch (Exception e) {
            StatsUtil.logException(e);
        }
    }

    /**
     * 通过反射返回一个实体对象
     */
    public BaseBean getInstance(BaseBean bean) {
        try {
            // Requires an accessible no-argument constructor; otherwise the exception is printed
            // and null returned.
            return (BaseBean) bean.getClass().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取表名
     */
    private String getTableName(BaseBean bean) {
        // Without a TableName annotation an empty name is returned, and getUri still appends it as
        // the path segment.
        TableName tableName = bean.getClass().getAnnotation(TableName.class);
        if (tableName != null) {
            return tableName.value();
        }
        return "";
    }


    /**
     * 获取主键
     */
    public List<String> getPrimaryKey(BaseBean bean) {
        // Collects the Column names of ID fields. A key field without a Column annotation throws
        // inside the inner try and is left out of the list.
        List<String> keys = null;
        try {
            Field[] declaredFields = bean.getClass().getDeclaredFields();
            keys = new ArrayList<String>();
            for (Field field : declaredFields) {
                field.setAccessible(true);
                ID primary = field.getAnnotation(ID.class);
                if (primary == null) {
                    continue;
                }
                try {
                    Column column = field.getAnnotation(Column.class);
                    keys.add(column.value());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            StatsUtil.logException(e);
        }
        return keys;
    }

    /**
     * 获取主键值
     */
    public List<String> getPrimaryValue(BaseBean bean) {
        // Reads the raw value of each ID field as text, e.g. a long 42 becomes "42" and null
        // becomes "null". Unlike getPrimaryKey, it does not need a Column annotation.
        Field[] declaredFields = bean.getClass().getDeclaredFields();
        List<String> values = new ArrayList<String>();
        for (Field field : declaredFields) {
            field.setAccessible(true);
            ID primary = field.getAnnotation(ID.class);
            if (primary == null) {
                continue;
            }
            try {
                values.add(String.valueOf(field.get(bean)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return values;
    }


    /**
     * 获取where语句
     */
    public String getWhere(BaseBean bean) {
        // Returns null when the class has no key fields; delete then skips the call, while the
        // other callers pass the null selection on to the provider.
        List<String> primaryKey = getPrimaryKey(bean);
        String where = null;
        if (primaryKey == null || primaryKey.size() == 0) {
            return where;
        }
        StringBuffer buffer = new StringBuffer();
        for (String key : primaryKey) {
            // Example for keys [id, type]: the buffer becomes "id =? and type =? and ", and
            // cutting at the last "and " leaves "id =? and type =? ".
            buffer.append(key);
            buffer.append(" =? and ");
        }
        try {
            where = buffer.toString();
            where = where.substring(0, where.lastIndexOf("and "));
        } catch (Exception e) {
            StatsUtil.logException(e);
        }
        return where;
    }

    /**
     * 填充字段
     */
    public void fillColumn(BaseBean bean, ContentValues values) {
        // Walks only Column fields, so fields without the annotation are never written.
        Field[] declaredFields = bean.getClass().getDeclaredFields();
        for (Field field : declaredFields) {
            field.setAccessible(true);
            Column column = field.getAnnotation(Column.class);
            if (column == null) {
                continue;
            }
            String key = column.value();
            try {
                // Key fields and ordinary fields are stored the same way, as strings, so the key
                // columns always appear among the written values too.
                String value = String.valueOf(field.get(bean));
                ID primary = field.getAnnotation(ID.class);
                if (primary != null && primary.isPrimaryKey()) {
                    values.put(key, value);
                } else {
                    values.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 通过实体对象获取Uri
     */
    public Uri getUri(BaseBean bean) {
        Uri uri = null;
        try {
            uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                    .authority(StaticDataContentProvider.AUTHORITY)
                    .appendPath(getTableName(bean)).build();
        } catch (Exception e) {
            StatsUtil.logException(e);
        }
        return uri;
    }

}
