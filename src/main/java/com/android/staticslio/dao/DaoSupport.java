/*
 * Maps annotated bean classes to rows of a content provider through reflection, so a subclass only
 * has to fix the bean type M. getInstance finds the bean class from the subclass's type argument.
 * Its @TableName gives the last path segment of the content URI, its @Column fields give the
 * column names and its @ID fields give the key used in selections. Each keyed operation builds a
 * selection such as "a =? and b =? " from a blank instance and binds values read from the bean
 * passed in. Failures are logged or printed, and callers get 0, null or the unchanged bean back.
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
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public abstract class DaoSupport<M> implements AdvDao<M> {
	protected Context mContext;
	private static final String TAG = "DaoSupport";

	public DaoSupport(Context mContext) {
		this.mContext = mContext;
	}

	private void fillField(Cursor c, M m) {
		Field[] fields= m.getClass().getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			Column column = field.getAnnotation(Column.class);
			if (column != null) {
				String value = c.getString(c.getColumnIndex(column.value()));
				
				try {
					if (field.getType() == int.class) {
						field.set(m, Integer.parseInt(value));
					} else if (field.getType() == Integer.class) {
						field.set(m, Integer.parseInt(value));
					} else if (field.getType() == long.class) {
						field.set(m, Long.parseLong(value));
					} else if (field.getType() == float.class) {
						field.set(m, Float.parseFloat(value));
					} else if (field.getType() == boolean.class) {
						field.set(m, Boolean.parseBoolean(value));
					} else {
						field.set(m, value);
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private List<String> getPrimaryKey(M m) {
		String columnName = "";
		Field[] fields= m.getClass().getDeclaredFields();
		List<String> primaryList = new ArrayList<String>();
		for (Field field : fields) {
			field.setAccessible(true);
			ID id = field.getAnnotation(ID.class);
			if (id != null) {
				try {
					columnName = field.getAnnotation(Column.class).value();
					primaryList.add(columnName);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return primaryList;
	}

	private String getTableName() {
		// Without @TableName the path segment is empty, so the URI points at the provider
		// authority with no table.
		TableName tableName = getInstance().getClass().getAnnotation(TableName.class);
		return tableName != null ? tableName.value() : "";
	}

	@Override
	public int delete(M m) {
		// The selection depends only on annotations, so a blank instance is enough; the bound
		// values come from m.
		String where = getWhere(getInstance());
		String[] strings = null;
		if (where != null) {
			try {
				ContentResolver cr = mContext.getContentResolver();
				List<String> primaryValue = getPrimaryValue(m);
				// With no key values the provider is never called and 0 is returned.
				if (primaryValue != null && primaryValue.size() != 0) {
					strings = StatsUtil.listToStringArray(primaryValue);
				} else {
					return 0;
				}
				return cr.delete(getUri(), where, strings);
			} catch (Exception e) {
				StatsUtil.logException(e);
			}
		}
		return 0;
	}

	public void fillColumn(M m, ContentValues values) {
		Field[] fields= m.getClass().getDeclaredFields();
		for (Field field : fields) {
			field.setAccessible(true);
			Column column = field.getAnnotation(Column.class);
			if (column != null) {
				String columnName = column.value();
				
				try {
					String value = String.valueOf(field.get(m));
					ID id = field.getAnnotation(ID.class);
					if (id != null && id.isPrimaryKey()) {
						values.put(columnName, value);
					} else {
						values.put(columnName, value);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public List<M> findAll() {
		Cursor c = null;
		List<M> list = null;
		try {
			c = mContext.getContentResolver().query(getUri(), null, null, null, null);
			// A query that returns no rows, or that throws, leaves list null, so callers get null
			// rather than an empty list.
			if (c != null && c.getColumnCount() > 0 && c.getCount() > 0) {
				list = new ArrayList<M>();
				while (c.moveToNext()) {
					M m = getInstance();
					fillField(c, m);
					list.add(m);
				}
			}
		} catch (Exception e) {
			StatsUtil.logException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	// Creates a new instance of the bean type given as type argument by the concrete subclass.
	@SuppressWarnings("unchecked")
	public M getInstance() {
		// Works only for a direct subclass that fixes M, e.g. AdvCtrolImpl extends
		// DaoSupport<AdvCtrlBean> yields AdvCtrlBean; the bean needs an accessible no-argument
		// constructor, otherwise null is returned.
		Type superClass = getClass().getGenericSuperclass();
		if (superClass != null && superClass instanceof ParameterizedType) {
			Type[] types = ((ParameterizedType)superClass).getActualTypeArguments();
			try {
				Class<M> m = (Class<M>)types[0];
				return m.newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns the key values as strings, one per "=?" placeholder that getWhere writes, for use as
	 * selection arguments.
	 */
	public List<String> getPrimaryValue(M m) {
		String columnName = "";
		Field[] fields= m.getClass().getDeclaredFields();
		List<String> primaryList = new ArrayList<String>();
		for (Field field : fields) {
			field.setAccessible(true);
			ID id = field.getAnnotation(ID.class);
			if (id != null) {
				try {
					String primaryValue = String.valueOf(field.get(m));
					primaryList.add(primaryValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return primaryList;
	}

	public Uri getUri() {
		Uri.Builder b = null;
		try {
			b = new Uri.Builder();
			Uri.Builder builder = b.scheme("content").authority(StaticDataContentProvider.AUTHORITY).appendPath(getTableName());
			return builder.build();
		} catch (Exception e) {
			StatsUtil.logException(e);
		}
		return null;
	}

	public String getWhere(M m) {
		List<String> primaryList = getPrimaryKey(m);
		String whereTemp = null;
		if (primaryList != null && primaryList.size() != 0) {
			StringBuffer where = new StringBuffer();
			for (String primary : primaryList) {
				where.append(primary);
				where.append(" =? and ");
			}
			try {
				whereTemp = where.toString();
				// Cuts at the last "and " to drop the trailing connector: keys [a, b] give "a =?
				// and b =? and ", then "a =? and b =? ". With no @ID fields the method returns
				// null.
				whereTemp = whereTemp.substring(0, whereTemp.lastIndexOf("and "));
			} catch (Exception e) {
				StatsUtil.logException(e);
			}
		}
		return whereTemp;
	}

	@Override
	public Uri insert(M m) {
		ContentResolver cr = mContext.getContentResolver();
		try {
			ContentValues values = new ContentValues();
			fillColumn(m, values);
			StatsUtil.logPair(TAG, "fill column:"+values.toString());
			return cr.insert(getUri(), values);
		} catch (Exception e) {
			StatsUtil.logException(e);
		}
		return null;
	}

	@Override
	public M query(M m) {
		String []selectionArgs = null;
		Cursor c = null;
		String selection = null;
		try {
			selection = getWhere(getInstance());
			ContentResolver cr = mContext.getContentResolver();
			selectionArgs = StatsUtil.listToStringArray(getPrimaryValue(m));
			c = cr.query(getUri(), null, selection, selectionArgs, null);
			if (c != null && c.getColumnCount() > 0 && c.getCount() > 0) {
				c.moveToFirst();
				// Only the first matching row is copied, into m itself; when nothing matches m
				// comes back unchanged, so the return value alone doesn't show whether a row was
				// found.
				fillField(c, m);
			}
			StatsUtil.logPair(TAG, "query>>>> where:" + selection + " strings:" + selectionArgs);
		} catch (Exception e) {
			StatsUtil.logException(e);
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return m;
	}

	@Override
	public int update(M m) {
		String[] selectionArgs = null;
		String selection = getWhere(getInstance());
		ContentValues values = new ContentValues();
		fillColumn(m, values);
		int updateSize = 0;
		try {
			ContentResolver contentResolver = mContext.getContentResolver();
			selectionArgs = StatsUtil.listToStringArray(getPrimaryValue(m));
			// Returns the provider's count of changed rows, or 0 when the call throws.
			updateSize = contentResolver.update(getUri(), values, selection, selectionArgs);
			StatsUtil.logPair(TAG, "update>>>> where:" + selection + " strings:" + selectionArgs);
		} catch (Exception e) {
			StatsUtil.logException(e);
		}
		return updateSize;
	}
}
