/*
 * Holds a Gson-mapped response envelope in which success means code 1 together with non-null data;
 * msg accepts either the "message" key or the "msg" key.
 */
package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class ResponseData<T> {
    @SerializedName("code")
    public int code;

    @SerializedName("data")
    public T data;

    @SerializedName(value = "message", alternate = {"msg"})
    public String msg;

    public boolean isSuccess() {
        return isCodeOk() && hasData();
    }

    public boolean hasData() {
        return this.data != null;
    }

    public boolean isCodeOk() {
        return this.code == 1;
    }

    @Override
    @NonNull
    public String toString() {
        return "ResponseData{code=" + this.code + ", msg='" + this.msg + "', data=" + this.data + '}';
    }
}
