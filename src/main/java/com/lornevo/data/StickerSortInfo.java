/*
 * Describes one sticker in a suit, holding its title, resource id, suit id and a two-number array,
 * and reads and writes it as JSON; StickerSuit stores these keyed by getId.
 */
package com.lornevo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;

public class StickerSortInfo implements Serializable {
	
    private static final String FIELD_TITLE = "title";
    private static final String FIELD_RID = "rid";
    private static final String FIELD_S = "s";
    private static final String FIELD_ID= "id";
    private static final String FIELD_SUITID = "suitid";
    private String rid;
    private String title;
    private String suitId;
    private Integer[] s;
    private String id;
    /**
     * Not part of the JSON; it is derived from the title's last dot, so "wave.gif" gives ".gif".
     */
    private String suffix;
    
	/**
	 * jsonObject must be non-null, since it is dereferenced at once.
	 */
	public void fromJsonObject(JsonObject jsonObject) {
		
		JsonElement je = jsonObject.get(FIELD_TITLE);
		if(je != null) {
			title = je.getAsString();
			// lastIndexOf keeps only the final extension, so "a.b.png" yields ".png". A title
			// without a dot leaves suffix as it was.
			if(title != null && title.contains(".")) {
                suffix = title.substring(title.lastIndexOf("."),title.length());
            }
        }
		
		je = jsonObject.get(FIELD_RID);
		if (je != null) {
			rid = je.getAsString();
		}
		
		je = jsonObject.get(FIELD_S);
		if (je != null && je.isJsonArray()) {
			JsonArray array = je.getAsJsonArray();
			// Exactly the first two elements are read. [64, 48, 5] stores 64 and 48, while an
			// array with fewer than two elements makes array.get throw.
			s = new Integer[2];
			for (int i = 0; i < 2; i ++) {
				JsonElement e = array.get(i);
				s[i] = e.getAsInt();
			}
		}
		
		je = jsonObject.get(FIELD_SUITID);
		if (je != null) {
			suitId = je.getAsString();
		}
		
		je = jsonObject.get(FIELD_ID);
		if (je != null) {
            id = je.getAsString();
        }
	}
	
	public JsonObject toJsonObject() {
		JsonObject jsonObject = new JsonObject();
		
		if (id!= null) 
            jsonObject.addProperty(FIELD_ID, id);
		
		if (suitId != null)
			jsonObject.addProperty(FIELD_SUITID, suitId);
		
		if (title != null)
			jsonObject.addProperty(FIELD_TITLE, title);
		
		if (rid != null)
			jsonObject.addProperty(FIELD_RID, rid);
		
		// s is written only when it has exactly two entries, and each int is turned back into a
		// JSON number by parsing its decimal text.
		if (s != null && s.length == 2) {
			JsonArray jsonArray = new JsonArray();
            JsonParser jsonParser = new JsonParser();
			for (int i : s) {
				jsonArray.add(jsonParser.parse("" + i));
			}
			jsonObject.add(FIELD_S, jsonArray);
		}
		
		return jsonObject;
	}

	/**
	 * Returns a composite key rather than the stored id field. suitId "7" and title "hi.png" give
	 * "7_hi.png", and a null suitId gives "null_hi.png".
	 */
	public String getId() {
        return suitId + '_' + title;
    }
    public void setId(String id) {
        this.id = id;
    }

	public String getSuitId() {
		return suitId;
	}

	public void setSuitId(String suitId) {
		this.suitId = suitId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getSuffix() {
        // Derives the suffix lazily when it is unset or empty, for example on objects built
        // through setters.
        if (suffix == null || "".equals(suffix)) {
            if (title != null && title.contains(".")) {
                suffix = title.substring(title.lastIndexOf("."), title.length());
            }
        }
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public Integer[] getS() {
		return s;
	}

	public void setS(Integer[] s) {
		this.s = s;
	}
}
