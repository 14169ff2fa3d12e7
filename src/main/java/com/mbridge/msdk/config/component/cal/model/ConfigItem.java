/*
 * Holds one configuration entry read from a raw key/value map. The constructor passes the map to
 * parse, which stores each recognised value in a field, and the getters then return those fields.
 * Every key is looked up through StringDecoder.decode, so the map must use the decoded key
 * strings.
 */
package com.mbridge.msdk.config.component.cal.model;

import com.mbridge.msdk.config.component.common.util.StringDecoder;
import com.mbridge.msdk.config.dynamic.binddata.wrapper.MapWrapper;

import java.util.Map;

public class ConfigItem {
    private String url;
    private String type;
    private String name;
    private String description;
    private String label;
    private Map<String, Object> extras;
    private int status;
    private int count;

    public ConfigItem(Map<String, Object> map) {
        parse(map);
    }

    /**
     * A missing key or a value of the wrong type leaves that field as it was, so a second parse on
     * the same object only overwrites what the new map supplies. The exception is status, which is
     * set on every call with a non-null map. A null map changes nothing.
     */
    public void parse(Map<String, Object> raw) {
        if (raw != null) {
            Object o = raw.get(StringDecoder.decode("100"));
            if (o != null) {
                name = String.valueOf(o);
            }

            Object o2 = raw.get(StringDecoder.decode("106"));
            if (o2 != null) {
                description = String.valueOf(o2);
            }

            Object o3 = raw.get(StringDecoder.decode("103"));
            // A plain Map is kept by reference, so later changes to it show through getExtras. For
            // a MapWrapper, the map returned by getMap is kept instead.
            if (o3 instanceof Map) {
                extras = (Map<String, Object>) o3;
            } else if (o3 instanceof MapWrapper) {
                extras = ((MapWrapper) o3).getMap();
            }

            Object o4 = raw.get(StringDecoder.decode("101"));
            if (o4 != null) {
                url = String.valueOf(o4);
            }

            Object o5 = raw.get(StringDecoder.decode("102"));
            if (o5 != null) {
                type = String.valueOf(o5);
            }

            Object o6 = raw.get(StringDecoder.decode("104"));
            // A String count goes through Integer.parseInt, so text such as "abc" throws
            // NumberFormatException out of parse. An Integer is unboxed directly, and any other
            // type, such as Long, leaves count unchanged.
            if (o6 instanceof String) {
                count = Integer.parseInt(String.valueOf(o6));
            }

            if (o6 instanceof Integer) {
                count = (int) o6;
            }

            Object l = raw.get(StringDecoder.decode("115"));
            if (l instanceof String) {
                label = String.valueOf(l);
            }

            // String.valueOf turns a missing key or a null value into the text "null", and any
            // casing of that text selects status 1. Any other value must be integer text: 3 or "3"
            // gives 3, while "3.5" throws NumberFormatException.
            String statusStr = String.valueOf(raw.get(StringDecoder.decode("init_status")));
            if (statusStr.equalsIgnoreCase("null")) {
                this.setStatus(1);
            } else {
                this.setStatus(Integer.parseInt(statusStr));
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getCount() {
        return count;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public String getDescription() {
        return description;
    }

    public String getLabel() {
        return label;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
