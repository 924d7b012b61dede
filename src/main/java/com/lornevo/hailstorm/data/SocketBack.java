/*
 * Empty common supertype shared by the error and topic reply classes.
 */
package com.lornevo.hailstorm.data;

public class SocketBack {
}
