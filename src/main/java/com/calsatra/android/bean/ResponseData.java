/*
 * Holds a response's status code, message and typed payload, with checks that read them.
 */
package com.calsatra.android.bean;

public class ResponseData<T> {
    public static final int CODE_FAIL = 1;
    public static final int CODE_SUCCESS = 0;
    public int code;
    public String msg;
    public T data;

    /**
     * Any code other than 0 counts as failure, not only CODE_FAIL.
     */
    public boolean isOk() {
        return code == CODE_SUCCESS;
    }

    public boolean hasData() {
        return data != null;
    }

    /**
     * A successful response with a null payload still fails this check.
     */
    public boolean dataOk() {
        return isOk() && hasData();
    }

    @Override
    public String toString() {
        return "ResponseData{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                '}';
    }
}
