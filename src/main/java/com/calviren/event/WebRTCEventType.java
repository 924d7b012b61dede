/*
 * Source-retained annotation holding the int event codes compared against
 * WebRTCConferenceEvent.getEventType; the constants are compile-time ints, and value 6 is not
 * assigned.
 */
package com.calviren.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface WebRTCEventType {
    int SHOW_TIME = 1;
    int EXIT = 2;
    int FRESH_PAGE = 3;
    int ADD_MEM = 4;
    int CALL_FINISH = 5;
    int END_P2P = 7;
    int REJECT = 8;
    int ANSWER = 9;
    int REJECT_ERROR = 10;
    int ANSWER_ERROR = 11;
    int ANSWER_SUCCESS = 12;
}
