/*
 * Abstract base for beans stored as database rows, mapped by reflection over @TableName and
 * @Column annotations. toContentValues writes the table name under the TABLE_NAME key and each
 * @Column field as text under its column name; fillField reads those keys back and parses each
 * value by the field's primitive type. Both use getDeclaredFields on the runtime class, so only
 * fields declared by the concrete subclass are mapped, never the base's own appId or forbid.
 * Subclasses supply the state, retry, data, function id and next-bean accessors.
 */
package com.android.staticslio.beans;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.android.staticslio.annotation.Column;
import com.android.staticslio.annotation.ID;
import com.android.staticslio.annotation.TableName;

import java.lang.reflect.Field;

public abstract class BaseBean {
    public static final int DATAHANDLECODE_ENCODE = 2;
    public static final int DATAHANDLECODE_ENCODE_ZIP = 3;
    public static final int DATAHANDLECODE_NONE = 0;
    public static final int DATAHANDLECODE_ZIP = 1;
    public static final int MAX_RETRY_COUNT = 3;
    /**
     * Equals 0xC0000000, the top two bits, matching MODE_SHIFT of 30.
     */
    public static final int MODE_MASK = -1073741824;
    public static final int MODE_SHIFT = 30;
    public static final int STATE_NORMAL = 0;
    public static final int STATE_POSTED = 3;
    public static final int STATE_POSTFAILED = 2;
    public static final int STATE_POSTING = 1;
    public static final int STATE_POST_ERROR_DECODE = 4;
    public static final String TABLE_NAME = "TableName";
    private static final String TAG = "BaseBean";
    public static String class_id;
    private int appId;
    public boolean forbid = false;

    // Strips the two mode bits (see MODE_SHIFT) from the id.
    public static int getRealId(int id) {
        // 1073741823 is 0x3FFFFFFF, the complement of MODE_MASK; e.g. 0x40000005 gives 5.
        return 1073741823 & id;
    }

    public void fillField(ContentValues contentValues) {
        TableName tableName = getClass().getAnnotation(TableName.class);
        // A missing or mismatched table name is only logged; the fields are still filled.
        if (tableName == null || !TextUtils.equals(contentValues.getAsString(TABLE_NAME), tableName.value())) {
            Log.e(TAG, "fillField: no table " + tableName + "\t" + contentValues.getAsString(TABLE_NAME));
        }
        for (Field field : getClass().getDeclaredFields()) {
            try {
                field.setAccessible(true);
                Column column = field.getAnnotation(Column.class);
                if (column != null) {
                    // A missing key yields null, which makes the int, long and float parses throw
                    // and Boolean.parseBoolean return false.
                    String asString = contentValues.getAsString(column.value());
                    if (field.getType() == Integer.TYPE) {
                        field.set(this, Integer.parseInt(asString));
                    } else if (field.getType() == Long.TYPE) {
                        field.set(this, Long.parseLong(asString));
                    } else if (field.getType() == Float.TYPE) {
                        field.set(this, Float.parseFloat(asString));
                    } else if (field.getType() == Boolean.TYPE) {
                        field.set(this, Boolean.parseBoolean(asString));
                    } else {
                        // Any other type receives the raw string, so a non-String reference field
                        // would make set throw and end the fill.
                        field.set(this, asString);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "fillField: " + e);
                // Returning here leaves every field after the failing one with its previous value.
                return;
            }
        }
    }

    public int getAppId() {
        return this.appId;
    }

    public abstract long getLastTime();

    public abstract int getTypeID();

    public abstract String getmData();

    public abstract int getmDataOption();

    public abstract int getmFunId();

    public abstract BaseBean getmNext();

    public abstract int getmReTryCount();

    public abstract int getmState();

    public boolean isForbid() {
        return this.forbid;
    }

    /**
     * Default false; subclasses such as StatisticBean override it.
     */
    public boolean isNewBehave() {
        return false;
    }

    public abstract void setLastTime(long lastTime);

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setForbid(boolean forbid) {
        this.forbid = forbid;
    }

    public abstract void setmData(String data);

    public abstract void setmDataOption(int dataOption);

    public abstract void setmFunId(int funId);

    public abstract void setmNext(BaseBean next);

    public abstract void setmReTryCount(int reTryCount);

    public abstract void setmState(int state);

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        TableName tableName = getClass().getAnnotation(TableName.class);
        // Without a @TableName the TABLE_NAME key is absent, so fillField on the result logs a
        // mismatch.
        if (tableName != null) {
            contentValues.put(TABLE_NAME, tableName.value());
        }
        for (Field field : getClass().getDeclaredFields()) {
            field.setAccessible(true);
            Column column = field.getAnnotation(Column.class);
            if (column != null) {
                String value = column.value();
                try {
                    // Every value is stored as text; a null field is stored as null.
                    Object fieldValue = field.get(this);
                    String valueOf = fieldValue == null ? null : String.valueOf(fieldValue);
                    ID id = field.getAnnotation(ID.class);
                    if (id == null || !id.isPrimaryKey()) {
                        contentValues.put(value, valueOf);
                    } else {
                        contentValues.put(value, valueOf);
                    }
                } catch (Exception e) {
                    // Unlike fillField, a failing field is skipped and the remaining fields are
                    // still written.
                    e.printStackTrace();
                }
            }
        }
        return contentValues;
    }
}
