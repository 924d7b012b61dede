/*
 * Reads one ICE server entry (URL, username and credential) from a JSON object. There is no
 * writer, so the values are read out only through the getters.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

public class IceServerConfig implements Serializable {
    /**
     * These constants are the exact JSON keys that fromJsonObject reads.
     */
    public static final String FIELD_CREDENTIAL = "credential";
    public static final String FIELD_URLS = "urls";
    public static final String FIELD_USERNAME = "username";
    public static final String FIELD_URL = "url";

    private String userName;
    private String credential;
    private String url;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCredential() {
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String urls) {
        this.url = urls;
    }

    public void fromJsonObject(JsonObject json) {
        if (json != null && json.isJsonObject()) {
            // "urls" is read first. "url" is used only when the url field is still null
            // afterwards, and a value left over from an earlier call also counts as set.
            JsonElement elUrl = json.get(FIELD_URLS);
            if (elUrl != null) {
                url = elUrl.getAsString();
            }
            if (url == null) {
                JsonElement elUrl_ = json.get(FIELD_URL);
                if (elUrl_ != null) {
                    url = elUrl_.getAsString();
                }
            }
            // A missing key leaves username or credential at its previous value.
            JsonElement elUserName = json.get(FIELD_USERNAME);
            if (elUserName != null) {
                userName = elUserName.getAsString();
            }
            JsonElement elCredential = json.get(FIELD_CREDENTIAL);
            if (elCredential != null) {
                credential = elCredential.getAsString();
            }
        }
    }
}
