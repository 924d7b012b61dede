/*
 * Three load states: running, success and failed.
 */
package com.lornevo.activities.manager.dummy;

public enum  NetStatus {
    RUNNING,
    SUCCESS,
    FAILED
}
