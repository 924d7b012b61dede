/*
 * Groups handler message codes; SOURCE retention means the compiler discards the annotation.
 */
package com.lornevo.activities.widget.record.messagetype;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface HandlerMessageType {

    int UPDATE_VOICE_CHANGE = 10;
}
