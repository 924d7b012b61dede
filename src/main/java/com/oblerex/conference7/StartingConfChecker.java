/*
 * Records when a conference start began and reports whether at least a given number of
 * milliseconds of wall-clock time has passed since then. No member clears the starting flag.
 */
package com.oblerex.conference7;

public class StartingConfChecker {

    private boolean mStarting = false;
    private long mTimeStamp = 0;

    public void Start()
    {
        mStarting = true;
        mTimeStamp = System.currentTimeMillis();
    }

    public boolean isStarting()
    {
        return mStarting;
    }

    boolean IsGreatThan(int milliseconds)
    {
        long currTimeStamp = System.currentTimeMillis();
        long diff = currTimeStamp - mTimeStamp;
        return diff >= milliseconds;
    }


}
