/*
 * Coordinates body for starting a location share, serialized by Gson as "lo" for longitude and
 * "la" for latitude.
 */
package com.lornevo.http.session.request;

import com.google.gson.annotations.SerializedName;

public class StartLocationRequest {

    @SerializedName("lo")
    private double longtitude;
    @SerializedName("la")
    private double latitude;

    public StartLocationRequest(double longtitude, double latitude) {
        this.longtitude = longtitude;
        this.latitude = latitude;
    }
}
