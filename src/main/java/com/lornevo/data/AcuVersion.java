/*
 * Stores a server version record: download URL, latest version string, minimum version number,
 * release notes, a cache clearing flag, and the local time of the last check. The SerializedName
 * annotations let Gson's reflection fill the object, and fromJsonObject fills it by hand using the
 * same keys. Only checkTime comes from the device clock rather than from the payload. The
 * CLEARNLOCALDB_ constants give the three values clearnLocalDB can take, and ALLOW is the default.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * LorneVo version 信息
 */

public class AcuVersion {

    /**
     * 允许清除本地数据库
     */
    public static final int CLEARNLOCALDB_ALLOW = 1;

    /**
     * 不允许清除本地数据库
     */
    public static final int CLEARNLOCALDB_DENNY = 0;

    /**
     * 允许清除本地数据库 但不清除登陆信息
     */
    public static final int CLEARNLOCALDB_ALLOW_BUTSTAYLOGININFO = 2;

    /**
     * 下载路径
     */
    @SerializedName("download")
    private String downloadUrl;

    /**
     * 最新版本。
     */
    @SerializedName("latestVersion")
    private String latestVersion;
    /**
     * 最小版本。
     */
    @SerializedName("minVersion")
    private int minVersion;
    /**
     * 新版本说明。
     */
    @SerializedName("releaseNotes")
    private String releaseNotes;
    /**
     * 最近一次检测时间
     * Epoch milliseconds - the milliseconds that have passed since January 1, 1970
     */
    private long checkTime = System.currentTimeMillis();

    /**
     *是否允许清除本地库。
     */
    @SerializedName("cleanCache")
    private int clearnLocalDB = CLEARNLOCALDB_ALLOW;

    /**
     * Only an absent key is skipped. A key that is present goes straight to getAsString or
     * getAsInt, and fields whose keys are missing keep their earlier values, including the ALLOW
     * default for clearnLocalDB.
     */
    public void fromJsonObject(JsonObject jVersion) {
        if (jVersion != null && jVersion.isJsonObject()) {

            JsonElement jdownloadUrl = jVersion.get("download");
            if (jdownloadUrl != null) {
                downloadUrl = jdownloadUrl.getAsString();
            }

            JsonElement jlatestVersion = jVersion.get("latestVersion");
            if (jlatestVersion != null) {
                latestVersion = jlatestVersion.getAsString();
            }

            JsonElement jminVersion = jVersion.get("minVersion");
            if (jminVersion != null) {
                minVersion = jminVersion.getAsInt();
            }

            JsonElement jreleaseNotes = jVersion.get("releaseNotes");
            if (jreleaseNotes != null) {
                releaseNotes = jreleaseNotes.getAsString();
            }

            JsonElement jclearnLocalDB= jVersion.get("cleanCache");
            if (jclearnLocalDB != null) {
                clearnLocalDB= jclearnLocalDB.getAsInt();
            }

            // The check time is reset whenever the argument is an object, even if none of its keys
            // matched. A null argument leaves checkTime as it was.
            checkTime = System.currentTimeMillis();
        }
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    /**
     * Unlike latestVersion, which is a string, the minimum version is an int. Any comparison
     * between the two has to convert one of them first.
     */
    public int getMinVersion() {
        return minVersion;
    }

    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    /**
     * Returns 0, 1 or 2 per the CLEARNLOCALDB_ constants when the server sent one of them. Any
     * other integer is stored exactly as received.
     */
    public int getClearnLocalDB() {
        return clearnLocalDB;
    }

    public void setClearnLocalDB(int clearnLocalDB) {
        this.clearnLocalDB = clearnLocalDB;
    }

    @Override
    public String toString() {
        return "AcuVersion{" +
                "downloadUrl='" + downloadUrl + '\'' +
                ", latestVersion='" + latestVersion + '\'' +
                ", minVersion=" + minVersion +
                ", releaseNotes='" + releaseNotes + '\'' +
                ", checkTime=" + checkTime +
                ", clearnLocalDB=" + clearnLocalDB +
                '}';
    }
}
