/*
 * Empty class that declares no fields and no methods.
 */
package com.lornevo.http.location;

public class LocatonRequestBody {

}
