package com.calviren.views.type;

import androidx.annotation.IntDef;

@IntDef({RingerMode.SILENT, RingerMode.VIBRATE, RingerMode.NORMAL})
public @interface RingerMode {
	/**
	 * Silent mode (will not ring when there is an incoming call).
	 * @constant
	 */
	int SILENT = 0;

	/**
	 * Vibrate mode (will vibrate when there is an incoming call).
	 * @constant
	 */
	int VIBRATE = 1;

	/**
	 * Normal mode (will play a sound to indicate an incoming call, but no
	 * vibration).
	 * @constant
	 */
	int NORMAL = 2;
}
