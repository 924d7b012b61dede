/*
 * Source-only int states for a push thread; each value is a separate bit (1, 2, 4), so they can be
 * combined in a mask.
 */
package com.lornevo.new_im;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PushThreadStatus {
    int STATUS_IDLE = 1;
    int STATUS_STARTED = 1 << 1;
    int STATUS_TERMINATED = 1 << 2;
}
