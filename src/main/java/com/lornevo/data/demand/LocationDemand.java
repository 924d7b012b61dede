package com.lornevo.data.demand;

/**
 * The "location" demand of the push channel; it carries nothing beyond its name.
 */
public class LocationDemand extends Demand {

}
