/*
 * Gson model of an upload reply: a top-level rid plus a nested object under the JSON key "log.zip"
 * that holds the rid of an uploaded log archive. The string getters return "" instead of null, but
 * getLogRid returns null when that key is absent.
 */
package com.lornevo.http.upload;

import com.google.gson.annotations.SerializedName;

public class UpLoadResult {

    private String rid;
    @SerializedName("log.zip")
    private LogRid mLogRid;

    public String getRid() {
        return rid == null ? "" : rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public LogRid getLogRid() {
        return mLogRid;
    }

    public void setLogRid(LogRid mLogRid) {
        this.mLogRid = mLogRid;
    }

    @Override
    public String toString() {
        return "UpLoadResult{"
                + "rid='"
                + rid
                + '\''
                + ", mLogRid="
                + mLogRid
                + '}';
    }

    class LogRid {

        private String rid;

        public String getRid() {
            return rid == null ? "" : rid;
        }

        public void setRid(String rid) {
            this.rid = rid;
        }

        @Override
        public String toString() {
            return "LogRid{" + "rid='" + rid + '\'' + '}';
        }
    }
}
