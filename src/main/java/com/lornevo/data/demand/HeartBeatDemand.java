package com.lornevo.data.demand;

/**
 * Returned by whichDemand for a bare zzzz demand; nothing is parsed from it.
 */
public class HeartBeatDemand extends Demand {

}
