/*
 * Limits an int to six call-outcome codes numbered 1 to 6; with source-only retention, lint alone
 * checks it and plain ints still compile.
 */
package com.lornevo.type;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({TCConference.NotAnswered,
        TCConference.UserHasRejected,
        TCConference.UserHasHungUp,
        TCConference.TheCallHasEnded,
        TCConference.CallIsNotResponding,
        TCConference.CallCanceled})
//这儿是固定的几个值中取一个
@Retention(RetentionPolicy.SOURCE)
                //注解只保留在源码中，不会编译进class字节码文件
public @interface TCConference {
    // Codes start at 1, so 0 falls outside the annotated set.
    int NotAnswered = 1;
    int UserHasRejected = 2;
    int UserHasHungUp = 3;
    int TheCallHasEnded = 4;
    int CallIsNotResponding = 5;
    int CallCanceled = 6;
}
