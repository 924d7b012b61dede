/*
 * Holds a location request. fromJsonObject reads the shared Event fields and then parses a
 * LocationEntity from the same top-level JSON object, not from a nested key.
 */
package com.lornevo.messagecenter.event;

import com.lornevo.data.LocationEntity;
import com.google.gson.JsonObject;

public class RequestLocationEvent extends Event{

	private static final long serialVersionUID = 4171417252467194498L;

	@Override
	public void fromJsonObject(JsonObject jobject) {
		if (jobject == null || !jobject.isJsonObject()) {
			return;
		}
		super.fromJsonObject(jobject);
		// Each call builds a new entity that replaces any earlier one.
		LocationEntity entity = new LocationEntity();
		entity.fromJsonObject(jobject);
		locationEntity = entity;
	}

	private LocationEntity locationEntity;
	
	public LocationEntity getLocationEntity() {
		return locationEntity;
	}


	public void setLocationEntity(LocationEntity locationEntity) {
		this.locationEntity = locationEntity;
	}
}
