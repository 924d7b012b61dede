/*
 * Picks a video/avc codec and colour format for encoding or decoding. getCodecProperties walks the
 * platform codec list and skips software codecs and codecs of the other direction. For the first
 * hardware H.264 codec it returns that codec's name with the first format from mSupportedColorList
 * that the codec supports. With hardware disabled, or with no such codec, it returns the Google
 * software codec with planar YUV 4:2:0.
 */
package com.oblerex.conference7.service;

import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecList;
import android.util.Log;

public class CodecProperties {
	protected static final String TAG = "CodecDetect";

	// Color formats supported by QCOM codec, but not declared in MediaCodec.
	private static final int COLOR_QCOM_FORMATYUV420PackedSemiPlanar32m = 0x7FA30C04;
	private static final String SW_DECODER_NAME = "OMX.google.h264.decoder";
	private static final String SW_ENCODER_NAME = "OMX.google.h264.encoder";
	private static final String OMX_SW_CODEC_PREFIX = "OMX.google";
	private static final String VIDEO_MIME = "video/avc";
	/**
	 * These match the values of the platform's COLOR_FormatYUV420Planar and
	 * COLOR_FormatYUV420SemiPlanar constants.
	 */
	private static final int COLOR_FormatYUV420Planar = 19;
	private static final int COLOR_FormatYUV420SemiPlanar = 21;

	// Color formats supported by hardware codec - in order of preference.
	private static final int[] mSupportedColorList = {
		COLOR_FormatYUV420Planar,
		COLOR_FormatYUV420SemiPlanar,
		CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar,
		COLOR_QCOM_FORMATYUV420PackedSemiPlanar32m
	};

	public final String codecName; // OpenMax component name of the codec.
	public final int colorFormat;  // Color format supported by codec.

	/**
	 * Not public, so instances come from code in this package, such as getCodecProperties.
	 */
	CodecProperties(String codecName, int colorFormat) {
		this.codecName = codecName;
		this.colorFormat = colorFormat;
	}

	/**
	 * True for both software fallback names, which share the OMX.google prefix.
	 */
	public boolean isGoogleSwCodec() {
		return codecName.startsWith(OMX_SW_CODEC_PREFIX);
    }


	public static CodecProperties getCodecProperties(boolean encoder, boolean disableHwAcceleration) throws Exception {
		if (!disableHwAcceleration) {
			for (int i = 0; i < MediaCodecList.getCodecCount(); ++i) {
				MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
				if (encoder != info.isEncoder()) {
					continue;
				}
				Log.v(TAG, info.getName());
				// Skip software codecs.
				if (info.getName().startsWith(OMX_SW_CODEC_PREFIX)) {
					continue;
				}

				// Check if codec supports h.264.
				for (String mimeType : info.getSupportedTypes()) {
					if (!mimeType.equalsIgnoreCase(VIDEO_MIME)) {
						continue;
					}

					CodecCapabilities capabilities = info.getCapabilitiesForType(VIDEO_MIME);
					Log.v(TAG, "Found candidate codec " + info.getName());
					for (int color : capabilities.colorFormats) {
						Log.v(TAG, "   Color: 0x" + Integer.toHexString(color));
					}
					// Check supported color formats.
					for (int supportedColor : mSupportedColorList) {
						for (int codecColor : capabilities.colorFormats) {
							if (codecColor == supportedColor) {
								CodecProperties properties = new CodecProperties(info.getName(), codecColor);
								Log.v(TAG, "Found target codec " + properties.codecName + ". Color: 0x" + Integer.toHexString(codecColor));
								return properties;
							}
						}
					}
					// Reached when the first hardware H.264 codec found lists none of the wanted
					// formats; codecs later in the list are not examined.
					throw new RuntimeException("No hw codec with YUV420 or NV12 color formats");
				}
			}
		}

		Log.v(TAG, "Use SW VP8 codec");
		if (encoder) {
			return new CodecProperties(SW_ENCODER_NAME, COLOR_FormatYUV420Planar);
		} else {
			return new CodecProperties(SW_DECODER_NAME, COLOR_FormatYUV420Planar);
        }
	}
}
