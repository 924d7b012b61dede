package com.lornevo.retrofit;

import com.google.gson.JsonArray;

/**
 * A page of the cook list: status, total and the entries.
 */
public class Tngou {
    private boolean status;
    private int total;
    private JsonArray tngou;

    public boolean isStatus() { return status; }

    public int getTotal() { return total; }

    public JsonArray getTngou() { return tngou; }
}
