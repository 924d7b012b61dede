/*
 * Declares a class with no fields, constructors or methods.
 */
package com.oblerex.conference7.util;

public class ConfEventHandler {
   
}
