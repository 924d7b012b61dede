package com.lornevo.data.demand;

/**
 * Returned by whichDemand for a bare dummy demand in any letter case; it has no fields.
 */
public class DummyDemand extends Demand {

}
