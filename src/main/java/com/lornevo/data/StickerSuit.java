/*
 * Models a downloadable sticker suit and its stickers and converts it to and from Gson JSON.
 * fromJsonObject builds a StickerSortInfo for each element of "stickers", or of "sortList" when
 * "stickers" is absent, and puts each into sortList under its suitId_title key. toJsonObject
 * writes them back under "sortList", so data parsed from either form survives a round trip.
 * progress and stickersJson are not written to JSON.
 */
package com.lornevo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

import org.util.SortedMap;

public class StickerSuit implements Serializable {

	private static final long serialVersionUID = 8055253286261273021L;

    private static final String FIELD_ID = "id";
    private static final String FIELD_THUMBNAIL = "thumbnail";
    private static final String FIELD_TITLE = "name";
    private static final String FIELD_DESC = "desc";
    private static final String FIELD_ZIPRID = "zipResourceId";
    private static final String FIELD_ZIPSIZE = "zipSize";
    private static final String FIELD_MINE = "mine";
    private static final String FIELD_SORTLIST = "sortList";
    private static final String FIELD_STICKERS = "stickers";
    public static final String RECENT_ID = "recent";
    
    private String id;
    private String thumbnail;
    private String title;
    private String desc;
    /**
     * Declared as Long so an unset size stays null and is left out of toJsonObject.
     */
    private Long zipSize;
    private String zipRid;
    private boolean isMine = false;
    /**
     * Raw text of the "stickers" array as received, kept alongside the parsed sortList.
     */
    private String stickersJson;
    // 下载的进度
    private int progress;

    /**
     * Starts empty rather than null, and fromJsonObject adds to it without clearing it first.
     */
    private SortedMap<String, StickerSortInfo> sortList = new SortedMap<String, StickerSortInfo>();

    /**
     * Never returns null; an unset id reads as "".
     */
    public String getId() {
    	if (id == null)
        	return "";
    	return id;
    }
    
    public void setId(String id) {
        this.id = id;
    }
    
    public String getThumbnail() {
        return thumbnail;
    }
    
    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
    
    /**
     * An unset title reads as a single space rather than null or empty.
     */
    public String getTitle() {
    	if(title == null) {
    		return " ";
    	}
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Long getZipSize() {
        return zipSize;
    }

    public void setZipSize(Long zipSize) {
        this.zipSize = zipSize;
    }

    public String getZipRid() {
        return zipRid;
    }

    public void setZipRid(String zipRid) {
        this.zipRid = zipRid;
    }

    public boolean isMine() {
        return isMine;
    }

    public void setMine(boolean isMine) {
        this.isMine = isMine;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public SortedMap<String, StickerSortInfo> getSortList() {
        return sortList;
    }

    public void setSortList(SortedMap<String, StickerSortInfo> sortList) {
        this.sortList = sortList;
    }

    public String getStickersJson() {
        return stickersJson;
    }

    public void setStickersJson(String stickersJson) {
        this.stickersJson = stickersJson;
    }

    /**
     * A null object is ignored, and any absent key leaves its field unchanged. The title is read
     * from the "name" key and zipSize is read as a long.
     */
    public void fromJsonObject(JsonObject jsonObject) {
        if (jsonObject == null)
            return;

        JsonElement je = jsonObject.get(FIELD_ID);
        if (je != null) {
            id = je.getAsString();
        }

        je = jsonObject.get(FIELD_TITLE);
        if (je != null) {
            title = je.getAsString();
        }

        je = jsonObject.get(FIELD_DESC);
        if (je != null) {
            desc = je.getAsString();
        }

        je = jsonObject.get(FIELD_THUMBNAIL);
        if (je != null) {
            thumbnail = je.getAsString();
        }

        je = jsonObject.get(FIELD_ZIPRID);
        if (je != null) {
            zipRid = je.getAsString();
        }

        je = jsonObject.get(FIELD_ZIPSIZE);
        if (je != null) {
            zipSize = je.getAsLong();
        }

        je = jsonObject.get(FIELD_MINE);
        if (je != null) {
            isMine = je.getAsBoolean();
        }

        // The raw array text is saved before parsing. Each element must be a JSON object, since
        // getAsJsonObject is called on it.
        je = jsonObject.get(FIELD_STICKERS);
        if (je != null && je.isJsonArray()) {
            stickersJson = je.toString();
            JsonArray jsonArray = je.getAsJsonArray();
            for(int i = 0; i < jsonArray.size(); i ++) {
                je = jsonArray.get(i);
                StickerSortInfo aSortInfo = new StickerSortInfo();
                aSortInfo.fromJsonObject(je.getAsJsonObject());
                // Entries are keyed by StickerSortInfo.getId, which is suitId plus "_" plus title,
                // not by the element's "id" value.
                sortList.put(aSortInfo.getId(), aSortInfo);
            }
        }

        // je can only still be null here when "stickers" was absent. After the loop above it holds
        // the array or its last element, and a non-array "stickers" value is non-null too, so
        // "sortList" is read only as a fallback.
        if (je == null) {
            je = jsonObject.get(FIELD_SORTLIST);
            if (je != null && je.isJsonArray()) {
                JsonArray jsonArray = je.getAsJsonArray();
                for(int i = 0; i < jsonArray.size(); i ++) {
                    je = jsonArray.get(i);
                    StickerSortInfo aSortInfo = new StickerSortInfo();
                    aSortInfo.fromJsonObject(je.getAsJsonObject());
                    sortList.put(aSortInfo.getId(), aSortInfo);
                }
            }
        } 
    }

    /**
     * Null fields are skipped, the sticker entries are written only when sortList is non-empty,
     * and "mine" is always written.
     */
    public JsonObject toJsonObject() {
        JsonObject jsonObject = new JsonObject();
        if (id != null)
            jsonObject.addProperty(FIELD_ID, id);

        if (title != null)
            jsonObject.addProperty(FIELD_TITLE, title);

        if (desc != null)
            jsonObject.addProperty(FIELD_DESC, desc);

        if (thumbnail != null)
            jsonObject.addProperty(FIELD_THUMBNAIL, thumbnail);

        if (zipRid != null)
            jsonObject.addProperty(FIELD_ZIPRID, zipRid);

        if (zipSize != null)
            jsonObject.addProperty(FIELD_ZIPSIZE, zipSize);

        if (sortList != null && sortList.size() > 0) {
        	JsonArray sortListArray = new JsonArray();
        	for (int i = 0; i < sortList.size(); i++) {
        		sortListArray.add(sortList.get(i).toJsonObject());
        	}
        	jsonObject.add(FIELD_SORTLIST, sortListArray);
        }
        
        jsonObject.addProperty(FIELD_MINE, isMine);
        
        return jsonObject;
    }

    @Override
    public String toString() {
        return "StickerSuit{" +
                "id='" + id + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", zipSize=" + zipSize +
                ", zipRid='" + zipRid + '\'' +
                ", isMine=" + isMine +
                ", stickersJson='" + stickersJson + '\'' +
                ", progress=" + progress +
                ", sortList=" + sortList +
                '}';
    }
}
