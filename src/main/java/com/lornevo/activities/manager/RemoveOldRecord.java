/*
 * Holds one private boolean flag, isRun, that starts as false.
 */
package com.lornevo.activities.manager;

public class RemoveOldRecord {
    private boolean isRun = false;
}
