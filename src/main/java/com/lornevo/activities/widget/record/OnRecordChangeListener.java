/*
 * Callbacks for recording volume, elapsed time with file path, and too-short recordings.
 */
package com.lornevo.activities.widget.record;

public interface OnRecordChangeListener {
	public void onVolumChanged(int value);
	
	public void onRecordTimeChanged(int recordTime, String localPath);

	public void onRecordTimeShort();

}
