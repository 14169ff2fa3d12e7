/*
 * Groups ReginBean lists by region key and records ping results per area. Lookups scan the region
 * map and consult only the first ReginBean of each non-empty list. They match by key substring, by
 * exact key, by groupid, or by ip and port, and the ip and port search falls back to one region's
 * first bean. Both maps are HashMaps, so scan order, and which of several matches wins, is not
 * defined.
 */
package com.galtenor.kxqp.ui.data.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ConfigChildBean {
    /**
     * Every lookup reads this map. putReginConfig replaces any list already stored under the same
     * key, and getReginBeanMap hands out this same map, so changes made through it affect later
     * lookups.
     */
    private Map<String, List<ReginBean>> reginBeanMap = new HashMap();
    /**
     * getPingState returns null for an area never passed to putPingState, which differs from a
     * stored false.
     */
    private Map<String, Boolean> pingMap = new HashMap();
    public final JSONArray groupidArr = new JSONArray();

    public List<ReginBean> getByRegin(String regin) {
        return this.reginBeanMap.get(regin);
    }

    public Boolean getPingState(String area) {
        return this.pingMap.get(area);
    }

    public List<String> getRegin() {
        // Copies the keys into a new list, so changing the list leaves the map untouched; the
        // order follows HashMap iteration.
        ArrayList arrayList = new ArrayList();
        for (String key : this.reginBeanMap.keySet()) {
            arrayList.add(key);
        }
        return arrayList;
    }

    public Map<String, List<ReginBean>> getReginBeanMap() {
        return this.reginBeanMap;
    }

    public ReginBean getReginByArea(String area) {
        ReginBean value;
        Map<String, List<ReginBean>> map = this.reginBeanMap;
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, List<ReginBean>> me : this.reginBeanMap.entrySet()) {
                List<ReginBean> targetList = me.getValue();
                // This is a substring match. For area 12 the text 12_0 is sought, which fits a key
                // in the id_type form that CityBean.getReginId builds for type 0, and also fits
                // any longer key containing it. Null or empty lists and a null first element are
                // skipped, and the search goes on.
                if (me.getKey().contains(area + "_0") && targetList != null && targetList.size() > 0 && (value = targetList.get(0)) != null) {
                    return value;
                }
            }
        }
        return null;
    }

    public ReginBean getReginByAreaId(String areaId) {
        ReginBean value;
        Map<String, List<ReginBean>> map = this.reginBeanMap;
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, List<ReginBean>> me : this.reginBeanMap.entrySet()) {
                List<ReginBean> targetList = me.getValue();
                // Exact equality: areaId 12_1 matches only that key, and the first element of its
                // list is returned.
                if (me.getKey().equals(areaId) && targetList != null && targetList.size() > 0 && (value = targetList.get(0)) != null) {
                    return value;
                }
            }
        }
        return null;
    }

    public ReginBean getReginByGroupid(String groupid) {
        Map<String, List<ReginBean>> map = this.reginBeanMap;
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, List<ReginBean>> me : this.reginBeanMap.entrySet()) {
                List<ReginBean> targetList = me.getValue();
                if (targetList != null && targetList.size() > 0) {
                    ReginBean reginBean = targetList.get(0);
                    // TextUtils.equals treats two nulls as equal, so a null groupid argument
                    // matches a bean whose groupid is null.
                    if (reginBean != null && TextUtils.equals(reginBean.groupid, groupid)) {
                        return reginBean;
                    }
                }
            }
        }
        return null;
    }

    public ReginBean getReginByIpPort(String ip, String port) {
        List<ReginBean> targetList;
        ReginBean reginBean;
        Map<String, List<ReginBean>> map = this.reginBeanMap;
        if (map != null && map.size() > 0) {
            for (Map.Entry<String, List<ReginBean>> me : this.reginBeanMap.entrySet()) {
                List<ReginBean> targetList2 = me.getValue();
                if (targetList2 != null && targetList2.size() > 0) {
                    ReginBean reginBean2 = targetList2.get(0);
                    // Ip and port must both match on the same first bean; later beans in a list
                    // are never checked.
                    if (reginBean2 != null && TextUtils.equals(reginBean2.ip, ip) && TextUtils.equals(reginBean2.port, port)) {
                        return reginBean2;
                    }
                }
            }
            // Fall back to the first configured region
            List<String> regionList = getRegin();
            // The region comes from getRegin, so the fallback uses the first key in HashMap order,
            // which need not be the first one inserted. Null is returned only when the map is
            // empty, or when that key's list is null, empty or starts with null.
            if (regionList != null && regionList.size() > 0 && (targetList = this.reginBeanMap.get(regionList.get(0))) != null && targetList.size() > 0 && (reginBean = targetList.get(0)) != null) {
                return reginBean;
            }
        }
        return null;
    }

    public void putPingState(String area, Boolean canUse) {
        this.pingMap.put(area, canUse);
    }

    public void putReginConfig(String regin, List<ReginBean> list) {
        this.reginBeanMap.put(regin, list);
    }

    @Override
    public String toString() {
        return "ConfigChildBean{reginBeanMap=" + this.reginBeanMap + '}';
    }
}
