/*
 * Holds one place parsed from a JSON search result: id, icon, name, vicinity and a
 * latitude/longitude pair. The two static jsonToPontoReferencia methods build a new Place and need
 * every field present, one for org.json input and one for Gson input. fromJsonObject instead fills
 * an existing instance with whatever keys it finds. Coordinates are boxed Double fields, so a
 * Place whose coordinates were never set still prints through toString.
 */
package com.lornevo.location;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Place implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private static final String FIELD_ID = "id";
	private static final String FIELD_GEOMETRY = "geometry";
	private static final String FIELD_LOCATION = "location";
	private static final String FIELD_LAT = "lat";
	private static final String FIELD_LNG = "lng";
	private static final String FIELD_ICON = "icon";
	private static final String FIELD_NAME = "name";
	private static final String FIELD_VICINITY = "vicinity";
	
	private String id;
	private String icon;
	private String name;
	private String vicinity;
	private Double latitude;
	private Double longitude;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * Unboxes the Double field, so this throws NullPointerException if latitude was never set, as
	 * after fromJsonObject on input without geometry; getLongitude behaves the same.
	 */
	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVicinity() {
		return vicinity;
	}

	public void setVicinity(String vicinity) {
		this.vicinity = vicinity;
	}

	/**
	 * Reads geometry.location.lat/lng plus the four top-level strings; a missing key makes get or
	 * getString throw JSONException, which is logged and turned into a null result. Callers such
	 * as findPlaces must handle that null.
	 */
	static Place jsonToPontoReferencia(JSONObject jsonObject) {
		try {

			Place pontoReferencia = new Place();

			JSONObject googlePlaceJson = jsonObject;
			JSONObject geometry = (JSONObject) googlePlaceJson.get(FIELD_GEOMETRY);

			JSONObject location = (JSONObject) geometry.get(FIELD_LOCATION);
			pontoReferencia.setLatitude((Double) location.get(FIELD_LAT));
			pontoReferencia.setLongitude((Double) location.get(FIELD_LNG));
			pontoReferencia.setIcon(googlePlaceJson.getString(FIELD_ICON));			
			pontoReferencia.setName(googlePlaceJson.getString(FIELD_NAME));
			pontoReferencia.setVicinity(googlePlaceJson.getString(FIELD_VICINITY));
			pontoReferencia.setId(googlePlaceJson.getString(FIELD_ID));

			return pontoReferencia;
		} catch (JSONException e) {
			Log.d(Place.class.getName(), "jsonToPontoReferencia: error == " + e.getMessage());
			return null;
		}

	}

	/**
	 * Nothing is caught here: a missing key makes get return null and the following cast or getAs
	 * call throws to the caller, so input must carry every field.
	 */
	public static Place jsonToPontoReferencia(JsonObject googlePlaceJson) {
		Place pontoReferencia = new Place();

		JsonObject geometry = (JsonObject) googlePlaceJson.get(FIELD_GEOMETRY);

		JsonObject location = (JsonObject) geometry.get(FIELD_LOCATION);
		pontoReferencia.setLatitude(location.get(FIELD_LAT).getAsDouble());
		pontoReferencia.setLongitude(location.get(FIELD_LNG).getAsDouble());
		pontoReferencia.setIcon(googlePlaceJson.get(FIELD_ICON).getAsString());			
		pontoReferencia.setName(googlePlaceJson.get(FIELD_NAME).getAsString());
		pontoReferencia.setVicinity(googlePlaceJson.get(FIELD_VICINITY).getAsString());
		pontoReferencia.setId(googlePlaceJson.get(FIELD_ID).getAsString());

		return pontoReferencia;

	}
	
	/**
	 * Only keys that are present overwrite fields, so earlier values survive; coordinates are read
	 * only when geometry and location are both JSON objects.
	 */
	public void fromJsonObject(JsonObject googlePlaceJson) {
		if (googlePlaceJson == null || !googlePlaceJson.isJsonObject()) {
			return;
		}
		JsonElement temp = googlePlaceJson.get(FIELD_ID);
		if (null != temp) {
			id = temp.getAsString();
		}
		temp = googlePlaceJson.get(FIELD_ICON);
		if (null != temp) {
			icon = temp.getAsString();
		}
		temp = googlePlaceJson.get(FIELD_NAME);
		if (null != temp) {
			name = temp.getAsString();
		}
		temp = googlePlaceJson.get(FIELD_GEOMETRY);
		if (null != temp && temp.isJsonObject()) {
			JsonObject geometry = temp.getAsJsonObject();
			temp = geometry.get(FIELD_LOCATION);
			if (null != temp && temp.isJsonObject()) {
				JsonObject location = temp.getAsJsonObject();
				temp = location.get(FIELD_LAT);
				if (null != temp) {
					latitude = temp.getAsDouble();
				}
				temp = location.get(FIELD_LNG);
				if (null != temp) {
					longitude = temp.getAsDouble();
				}
			}
		}
	}
	
	@Override
	public String toString() {
		return "Place{" +
				"id=" + id + 
				", icon=" + icon + 
				", name=" + name + 
				", latitude=" + latitude + 
				", longitude=" + longitude + 
				"}";
	}
}
