/*
 * Contract for starting, cancelling or stopping an audio recording, querying its state,
 * registering an OnRecordChangeListener and resolving record file paths.
 */
package com.lornevo.activities.widget.record;

import android.media.MediaRecorder;

public interface RecordControlListener {
	
	void startRecording();
	void cancelRecording();

	int stopRecording();

	MediaRecorder getMediaRecorder();

	boolean isRecording();

	void setOnRecordChangeListener(OnRecordChangeListener onRecordChangeListener);

	String getRecordFilePath(String recordFileName);

	String getRecordFileName();
}
