package com.lornevo.http.country;

/**
 * Where an IP address is: country and region names and codes.
 */
public class CountryLocationResponse {
    private String ip;
    private String country;
    private String country_id;
    private String region;
    private String city;

    public String getIp() { return ip; }

    public String getCountry() { return country; }

    public String getCountryId() { return country_id; }

    public String getRegion() { return region; }

    public String getCity() { return city; }
}
