/*
 * Plain holder for one integer, up_type, which toString prints.
 */
package com.galtenor.kxqp.model;

public class UpdateInfo {
    public int up_type;

    @Override
    public String toString() {
        return "UpdateInfo{" +
                "up_type=" + up_type +
                '}';
    }
}
