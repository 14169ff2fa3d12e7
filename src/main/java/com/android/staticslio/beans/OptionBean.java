package com.android.staticslio.beans;

/** One extra name/value pair of a behave record. */
public class OptionBean {
    public final String name;
    public final String value;

    public OptionBean(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + ":" + value;
    }
}
