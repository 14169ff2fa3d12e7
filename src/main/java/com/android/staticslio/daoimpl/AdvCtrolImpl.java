/*
 * Stores AdvCtrlBean rows through the provider-backed DaoSupport and converts between the table
 * and a map keyed by "statId,appId", reading with findAll and writing one insert per bean.
 */
package com.android.staticslio.daoimpl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.staticslio.beans.AdvCtrlBean;
import com.android.staticslio.dao.DaoSupport;
import com.calsatra.android.device.StatsUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdvCtrolImpl extends DaoSupport<AdvCtrlBean> {

	public AdvCtrolImpl(Context mContext) {
		super(mContext);
	}

	public int deleteAll() {
		try {
			// A null selection removes every row of the bean's table.
			return mContext.getContentResolver().delete(getUri(), null, null);
		} catch (Exception e) {
			StatsUtil.logException(e);
		}
		return 0;
	}
	
	public Uri insertMapToDB(Map<String, AdvCtrlBean> advengine) {
		Uri uri = null;
		ContentResolver contentResolver = mContext.getContentResolver();
		try {
			Iterator<String> it = advengine.keySet().iterator();
			while (it.hasNext()) {
				ContentValues values = new ContentValues();
				// Each map value becomes its own insert; the URI of the last insert is returned,
				// null for an empty map, and an exception stops the remaining inserts.
				fillColumn(advengine.get(it.next()), values);
				uri = contentResolver.insert(getUri(), values);
			}
		} catch (Exception e) {
			StatsUtil.logException(e);
		}
		return uri;
	}

	public Map<String, AdvCtrlBean> queryDBToMap() {
		Map<String, AdvCtrlBean> map = new Hashtable<String, AdvCtrlBean>();
		List<AdvCtrlBean> list = findAll();
		if (list != null && list.size() > 0) {
			for (AdvCtrlBean acb : list) {
				// Rows sharing statId and appId collapse to one entry, the later row winning.
				map.put(acb.getStatId()+","+acb.getAppId(), acb);
			}
			return map;
		}
		// An empty table gives null, not an empty map.
		return null;
	}

}
