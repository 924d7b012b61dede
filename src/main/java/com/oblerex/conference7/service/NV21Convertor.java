package com.oblerex.conference7.service;

/**
 * The NV21 colour converter the video encoder holds; the conversions are those of
 * ColorFormatConvertor.
 */
public class NV21Convertor extends ColorFormatConvertor {
}
