package com.lornevo.data.demand;

/**
 * Returned by whichDemand for a bare uploadcontacts demand; it has no parameters.
 */
public class UploadContactsDemand extends Demand {
}
