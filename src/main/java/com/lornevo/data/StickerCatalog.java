/*
 * Holds one sticker catalog entry as five strings and fills them from a Gson JsonObject, reading
 * each field under its own key.
 */
package com.lornevo.data;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class StickerCatalog {
    private String title;
    private String path;
    private String provider;
    private String thumbnail;
    private String zipPath;
    /**
     * JSON keys read by fromJsonObject, one per field, each spelled the same as the field it
     * fills.
     */
    private final String STICKER_TITLE = "title";
    private final String STICKER_PATH = "path";
    private final String STICKER_PROVIDER = "provider";
    private final String STICKER_THUMBNAIL = "thumbnail";
    private final String STICKER_ZIPPATH = "zipPath";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    /**
     * Each key is read on its own. A missing key or an explicit JSON null leaves that field at its
     * current value, so on an object that already holds data only the keys present are
     * overwritten. A null argument returns with nothing changed. getAsString accepts any
     * primitive, so a numeric path of 12 is stored as "12".
     */
    public void fromJsonObject(JsonObject jsonObject) {
        if (jsonObject == null || !jsonObject.isJsonObject()) {
            return;
        }
        JsonElement tmpElement = jsonObject.get(STICKER_TITLE);
        if (tmpElement != null && !tmpElement.isJsonNull()) {
            title = tmpElement.getAsString();
        }
        tmpElement = jsonObject.get(STICKER_PATH);
        if (tmpElement != null && !tmpElement.isJsonNull()) {
            path = tmpElement.getAsString();
        }
        tmpElement = jsonObject.get(STICKER_PROVIDER);
        if (tmpElement != null && !tmpElement.isJsonNull()) {
            provider = tmpElement.getAsString();
        }
        tmpElement = jsonObject.get(STICKER_THUMBNAIL);
        if (tmpElement != null && !tmpElement.isJsonNull()) {
            thumbnail = tmpElement.getAsString();
        }
        tmpElement = jsonObject.get(STICKER_ZIPPATH);
        if (tmpElement != null && !tmpElement.isJsonNull()) {
            zipPath = tmpElement.getAsString();
        }
    }
}
