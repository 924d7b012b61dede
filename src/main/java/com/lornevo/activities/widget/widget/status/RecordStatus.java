/*
 * Source-only annotation naming the two recording outcomes: send as 0, cancel as 1.
 */
package com.lornevo.activities.widget.widget.status;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 录音状态：发送或取消
 */
@Retention(RetentionPolicy.SOURCE)
public @interface RecordStatus {

    int Send = 0;
    int Cancel = 1;
}
