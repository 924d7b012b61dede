/*
 * Reply holder pairing an integer status code with the raw "te" JSON object, left untyped so
 * callers read its members themselves.
 */
package com.lornevo.http.session.resp;

import com.google.gson.JsonObject;

public class GetDetailTeResp {

    private int code;
    private JsonObject te;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public JsonObject getTe() {
        return te;
    }

    public void setTe(JsonObject te) {
        this.te = te;
    }

    @Override
    public String toString() {
        return "GetDetailTeResp{" +
                "code=" + code +
                ", te=" + te +
                '}';
    }
}
