/*
 * Source-only marker annotation with no members, discarded after compilation.
 */
package com.lornevo.activities.widget.widget.Event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MotionEventActionType {

}
