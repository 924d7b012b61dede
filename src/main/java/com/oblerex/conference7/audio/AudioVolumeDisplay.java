/*
 * Declares a callback that takes two short volume values for display.
 */
package com.oblerex.conference7.audio;

public interface AudioVolumeDisplay {
    public void AudioVolumeDisplay(short vryvolume, short vryaudiovolume);
}
