/*
 * Single callback for reporting a recording failure, carrying no error details.
 */
package com.lornevo.activities.widget.record.messagetype;

public interface RecordError {

    void onRecordError();
}
