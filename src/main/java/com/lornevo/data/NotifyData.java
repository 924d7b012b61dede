/*
 * Holds notification preferences with built-in defaults and copies them to and from a Gson
 * JsonObject keyed by the field_ constants. fromJsonObject overwrites only the keys present, so a
 * new instance followed by one parse gives the defaults merged with the given values. toJsonObject
 * always writes every boolean and both times, and writes the week list only when it has entries.
 */
package com.lornevo.data;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class NotifyData {

	public static final String field_isNotifyOn = "isNotifyOn";
	public static final String field_isVivrate = "isVivrate";
	public static final String field_isSound = "isSound";
	public static final String field_isNoteNotify = "isNoteNotify";
	public static final String field_isDoNotDisturbOn = "isDoNotDisturbOn";
	public static final String field_doNotdisturbWeekList = "doNotdisturbWeekList";
	public static final String field_isNotifyAllDayOn = "isNotifyAllDayOn";
	public static final String field_startTime = "startTime";
	public static final String field_endTime = "endTime";

	private boolean isNotifyOn = true;
	private boolean isVivrate = true;
	private boolean isSound = true;
	/**
	 * Serialized under the key isNoteNotify, not under a key matching this field's name.
	 */
	private boolean isNoteCommentNotify = true;//isNoteNotify
	private boolean isDoNotDisturbOn = false;
	private List<Integer> doNotdisturbWeekList = new ArrayList<Integer>();
	private boolean isNotifyAllDayOn = false;
	/**
	 * Millisecond defaults, kept unless a parsed startTime or endTime key or a setter replaces
	 * them.
	 */
	private long startTime = 1402912800410L;
	private long endTime = 1402880400141L;

	/**
	 * A null or non-object argument is ignored, and each key that is absent leaves its field as it
	 * was.
	 */
	public void fromJsonObject(JsonObject jObject) {
		if (jObject != null && jObject.isJsonObject()) {
			JsonElement element = jObject.get(field_isNotifyOn);
			if (element != null) {
				this.isNotifyOn = element.getAsBoolean();
			}
			element = jObject.get(field_isVivrate);
			if (element != null) {
				this.isVivrate = element.getAsBoolean();
			}
			element = jObject.get(field_isSound);
			if (element != null) {
				this.isSound = element.getAsBoolean();
			}
			element = jObject.get(field_isNoteNotify);
			if (element != null) {
				this.isNoteCommentNotify = element.getAsBoolean();
			}
			element = jObject.get(field_isDoNotDisturbOn);
			if (element != null) {
				this.isDoNotDisturbOn = element.getAsBoolean();
			}
			// Entries are appended to the existing list rather than replacing it, so parsing [1,2]
			// twice into one instance leaves [1,2,1,2]; a value that is not an array is skipped.
			element = jObject.get(field_doNotdisturbWeekList);
			if (element != null && element.isJsonArray()) {
				JsonArray jarray = element.getAsJsonArray();
				for (int i = 0; i < jarray.size(); i++) {
					JsonElement elt = jarray.get(i);
					if (elt != null) {
						doNotdisturbWeekList.add(elt.getAsInt());
					}
				}
			}
			element = jObject.get(field_isNotifyAllDayOn);
			if (element != null) {
				this.isNotifyAllDayOn = element.getAsBoolean();
			}
			element = jObject.get(field_startTime);
			if (element != null) {
				this.startTime = element.getAsLong();
			}
			element = jObject.get(field_endTime);
			if (element != null) {
				this.endTime = element.getAsLong();
			}
		}
	}

	public JsonObject toJsonObject() {
		JsonObject jo = new JsonObject();
		jo.addProperty(field_isNotifyOn, isNotifyOn);
		jo.addProperty(field_isVivrate, isVivrate);
		jo.addProperty(field_isSound, isSound);
		jo.addProperty(field_isNoteNotify, isNoteCommentNotify);
		jo.addProperty(field_isDoNotDisturbOn, isDoNotDisturbOn);
		jo.addProperty(field_isNotifyAllDayOn, isNotifyAllDayOn);

		// An empty or null list omits the key entirely; reading such output back adds nothing,
		// leaving the list as it was.
		if (doNotdisturbWeekList != null && doNotdisturbWeekList.size() > 0) {
			JsonArray jarray = new JsonArray();
			JsonParser jparser = new JsonParser();
			for (Integer elt : doNotdisturbWeekList) {
				// Each Integer becomes a JSON number by parsing its decimal text, e.g. 5 becomes
				// "5" and then the number 5.
				JsonElement element = jparser.parse(String.valueOf(elt));
				jarray.add(element);
			}
			jo.add(field_doNotdisturbWeekList, jarray);
		}

		jo.addProperty(field_startTime, startTime);
		jo.addProperty(field_endTime, endTime);

		return jo;
	}

	public boolean isNotifyOn() {
		return isNotifyOn;
	}

	public void setNotifyOn(boolean isNotifyOn) {
		this.isNotifyOn = isNotifyOn;
	}

	public boolean isVivrate() {
		return isVivrate;
	}

	public void setVivrate(boolean isVivrate) {
		this.isVivrate = isVivrate;
	}

	public boolean isSound() {
		return isSound;
	}

	public void setSound(boolean isSound) {
		this.isSound = isSound;
	}

	public boolean isNoteCommentNotify() {
		return isNoteCommentNotify;
	}

	public void setNoteCommentNotify(boolean isNoteCommentNotify) {
		this.isNoteCommentNotify = isNoteCommentNotify;
	}

	public boolean isDoNotDisturbOn() {
		return isDoNotDisturbOn;
	}

	public void setDoNotDisturbOn(boolean isDoNotDisturbOn) {
		this.isDoNotDisturbOn = isDoNotDisturbOn;
	}

	/**
	 * Returns the stored list itself, so changes made by the caller show up in later toJsonObject
	 * output.
	 */
	public List<Integer> getDoNotdisturbWeekList() {
		return doNotdisturbWeekList;
	}

	/**
	 * Stores the given reference as is; a null list is skipped by toJsonObject.
	 */
	public void setDoNotdisturbWeekList(List<Integer> doNotdisturbWeekList) {
		this.doNotdisturbWeekList = doNotdisturbWeekList;
	}

	public boolean isNotifyAllDayOn() {
		return isNotifyAllDayOn;
	}

	public void setNotifyAllDayOn(boolean isNotifyAllDayOn) {
		this.isNotifyAllDayOn = isNotifyAllDayOn;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

}
