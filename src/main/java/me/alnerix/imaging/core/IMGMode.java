package me.alnerix.imaging.core;

/**
 * What a touch on the editor canvas does: nothing, draw a line, paint mosaic, or move the clip frame.
 */
public enum IMGMode {
    NONE, DOODLE, MOSAIC, CLIP
}
