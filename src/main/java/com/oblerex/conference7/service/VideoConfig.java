/*
 * Chooses video encoding parameters and probes the device's codecs. Callers pick a profile and a
 * quality level through getVideoProp, which hands a fresh VideoProperty to one of five tier
 * helpers. Each helper grants the 960x544 tier only when the static encoding flag set by
 * EnableEncoding is on. To16_9_AspectRatio reshapes a chosen size, and the bitrate and frame-rate
 * helpers derive values from any size. The enable flags must be set before isSupportHardwareEncode
 * or isSupportHardwareDecode runs, because those probes return false at once while their flag is
 * off and only on a match record the codec name read by GetEncoderName and GetDecoderName.
 */
package com.oblerex.conference7.service;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Log;

public class VideoConfig {
    /**
     * MIME type matched case-insensitively against each codec's supported types in both hardware
     * probes.
     */
    private static final String AVC_MIME_TYPE = "video/avc";

    /**
     * Color formats a codec must offer to pass the probes. The decoder probe accepts only entries
     * 0, 1 and 2 and the encoder probe only entries 0, 2 and 5, so the order of this array
     * matters.
     */
    private static final int[] supportedColorList = {
            //YUV super set
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar,
            MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar,
    };

    /**
     * Plain holder for one encoding setup. Because it is a non-static inner class, every instance
     * here is made through a throwaway VideoConfig, as in new VideoConfig().new VideoProperty().
     */
    public class VideoProperty {
        public int width;
        public int height;
        public int kbps;
        public int frame_per_second;
        public int i_frame_interval_second;
    }

    private static boolean mIsDynamicChangeVideoSize = false;
    /**
     * Gates both isSupportHardwareEncode and the 960x544 tier in the quality helpers; it stays off
     * until EnableEncoding(true).
     */
    private static boolean mIsEncodingEnabled = false;
    /**
     * Gates isSupportHardwareDecode; it stays off until EnableDecoding(true).
     */
    private static boolean mIsDecodingEnabled = false;
    private static boolean mIsSupportedPreviewSize = true;
    /**
     * Written by the matching probe with the codec's name. It stays empty until a probe succeeds
     * and keeps an earlier name when a later probe finds nothing.
     */
    private static String ENCODER_NAME = "";
    private static String DECODER_NAME = "";

    /**
     * Maps profiles 0 to 4 to a tier helper that fills vProp from the quality level; any other
     * profile gets 640x360 at 256 kbps. Example: profile 3 with quality 6 gives 960x544 at 1024
     * kbps if encoding is enabled and 640x360 at 256 kbps otherwise, while quality 2 gives 320x180
     * at 128 kbps.
     */
    public static VideoProperty getVideoProp(int video_quality, int video_prof) {
        VideoProperty vProp = new VideoConfig().new VideoProperty();
        if (video_prof == 0) {
            return new LowVideoQualityProp(video_quality, vProp).invoke();
        } else if (video_prof == 1) {
            return new StdVideoQualityProp(video_quality, vProp).invoke();
        } else if (video_prof == 2) {
            return new BetterVideoQualityProp(video_quality, vProp).invoke();
        } else if (video_prof == 3) {
            return new HDVideoQualityProp(video_quality, vProp).invoke();
        } else if (video_prof == 4) {
            return new HD1080VideoProp(video_quality, vProp).invoke();
        } else {
            vProp.width = 640;
            vProp.height = 360;
            vProp.kbps = 256;
            vProp.frame_per_second = 30;
            vProp.i_frame_interval_second = 2;
        }
        return vProp;
    }

    /**
     * Selects by two flags without the tier helpers. Dynamic-size mode forces 1280x720 at 2000
     * kbps with a 5-second key-frame interval. Otherwise is_hd_prof with is_low_bandwidth true
     * gives that same 1280x720 setup, is_hd_prof alone gives 640x480 at 384 kbps, and without
     * is_hd_prof the result is 320x240 at 128 kbps.
     */
    public static VideoProperty getVideoProp(boolean is_low_bandwidth, boolean is_hd_prof) {
        VideoProperty vProp = new VideoConfig().new VideoProperty();
        if (mIsDynamicChangeVideoSize) {
            vProp.width = 1280;
            vProp.height = 720;
            vProp.kbps = 2000;
            vProp.frame_per_second = 30;
            vProp.i_frame_interval_second = 5;
        } else if (is_hd_prof) {
            if (is_low_bandwidth) {
                //HD
                vProp.width = 1280;
                vProp.height = 720;
                vProp.kbps = 2000;
                vProp.frame_per_second = 30;
                vProp.i_frame_interval_second = 5;
            } else {
                //Better prof
                vProp.width = 640;
                vProp.height = 480;
                vProp.kbps = 384;
                vProp.frame_per_second = 30;
                vProp.i_frame_interval_second = 2;
            }
        } else {
            vProp.width = 320;
            vProp.height = 240;
            vProp.kbps = 128;
            vProp.frame_per_second = 30;
            vProp.i_frame_interval_second = 2;
        }
        return vProp;
    }

    /**
     * Returns a new VideoProperty and never alters cfg_prop. Only the three listed sizes change,
     * and kbps, frame rate and key-frame interval are always copied unchanged. Any other size,
     * such as 640x360, comes back as an exact copy.
     */
    public static VideoProperty To16_9_AspectRatio(VideoProperty cfg_prop) {
        /*
            320x240  ==>  320x180
            640x480  ==>  640x360
            1280x720 ==>  960x544
         */
        VideoProperty vProp = new VideoConfig().new VideoProperty();

        if ((cfg_prop.width == 320) && (cfg_prop.height == 240)) {
            vProp.width = 320;
            vProp.height = 180;
            vProp.kbps = cfg_prop.kbps;
            vProp.frame_per_second = cfg_prop.frame_per_second;
            vProp.i_frame_interval_second = cfg_prop.i_frame_interval_second;
            return vProp;
        } else if ((cfg_prop.width == 640) && (cfg_prop.height == 480)) {
            vProp.width = 640;
            vProp.height = 360;
            vProp.kbps = cfg_prop.kbps;
            vProp.frame_per_second = cfg_prop.frame_per_second;
            vProp.i_frame_interval_second = cfg_prop.i_frame_interval_second;
            return vProp;
        } else if ((cfg_prop.width == 1280) && (cfg_prop.height == 720)) {
            // 960 and 544 are both multiples of 16 (60 and 34 times 16).
            vProp.width = 960;
            vProp.height = 544;
            vProp.kbps = cfg_prop.kbps;
            vProp.frame_per_second = cfg_prop.frame_per_second;
            vProp.i_frame_interval_second = cfg_prop.i_frame_interval_second;
            return vProp;
        }
        vProp.width = cfg_prop.width;
        vProp.height = cfg_prop.height;
        vProp.kbps = cfg_prop.kbps;
        vProp.frame_per_second = cfg_prop.frame_per_second;
        vProp.i_frame_interval_second = cfg_prop.i_frame_interval_second;
        return vProp;
    }

    /**
     * Tier helper for profile 4. Like the other helpers, it writes into the vProp passed in and
     * returns that same object. Qualities 5, 6 and 7 get 960x544 when encoding is enabled;
     * qualities 3, 5, 6, 7, 8 and 14 otherwise get 640x360; every other value gets 320x180.
     */
    private static class HD1080VideoProp {
        private int video_quality;
        private VideoProperty vProp;

        public HD1080VideoProp(int video_quality, VideoProperty vProp) {
            this.video_quality = video_quality;
            this.vProp = vProp;
        }

        public VideoProperty invoke() {
            if (video_quality == 6 || video_quality == 7 || video_quality == 5) {
                // Reads only the flag set by EnableEncoding; it does not run the codec probe.
                if (isHardwareEncodeEnabled()) {
                    /* 960x544 video quality with 1024kbps bw */
                    vProp.width = 960;
                    vProp.height = 544;
                    vProp.kbps = 1024;
                    vProp.frame_per_second = 30;
                    vProp.i_frame_interval_second = 2;
                    return vProp;
                }
            }

            // Qualities 5, 6 and 7 reach this test only when encoding is disabled, because with it
            // enabled they already returned above.
            if ((video_quality == 6) || (video_quality == 7) || (video_quality == 5) || (video_quality == 8) || (video_quality == 14) || (video_quality == 3)) {
                /* 640x360 video quality with 256kbps bw */
                vProp.width = 640;
                vProp.height = 360;
                vProp.kbps = 256;
                vProp.frame_per_second = 30;
                vProp.i_frame_interval_second = 2;
                return vProp;
            }

            /* <= 320x240 video quality with <= 128kbps bw */
            vProp.width = 320;
            // The height is 180, giving the 16:9 form at width 320, so To16_9_AspectRatio leaves
            // this size unchanged.
            vProp.height = 180;
            vProp.kbps = 128;
            vProp.frame_per_second = 30;
            vProp.i_frame_interval_second = 2;
            return vProp;
        }
    }

    /**
     * Tier helper for profile 3, with the same cascade as profile 4 except that only qualities 6
     * and 7 can reach 960x544. Quality 5 goes to 640x360 even with encoding enabled.
     */
    private static class HDVideoQualityProp {
        private int video_quality;
        private VideoProperty vProp;

        public HDVideoQualityProp(int video_quality, VideoProperty vProp) {
            this.video_quality = video_quality;
            this.vProp = vProp;
        }

        public VideoProperty invoke() {
            //HD prof
            if (video_quality == 6 || video_quality == 7) {
                if (isHardwareEncodeEnabled()) {
                    /* 960x544 video quality with 1024kbps bw */
                    vProp.width = 960;
                    vProp.height = 544;
                    vProp.kbps = 1024;
                    vProp.frame_per_second = 30;
                    vProp.i_frame_interval_second = 2;
                    return vProp;
                }
            }

            if ((video_quality == 6) || (video_quality == 7) || (video_quality == 5) || (video_quality == 8) || (video_quality == 14) || (video_quality == 3)) {
                /* 640x360 video quality with 256kbps bw */
                vProp.width = 640;
                vProp.height = 360;
                vProp.kbps = 256;
                vProp.frame_per_second = 30;
                vProp.i_frame_interval_second = 2;
                return vProp;
            }

            /* <= 320x240 video quality with <= 128kbps bw */
            vProp.width = 320;
            vProp.height = 180;
            vProp.kbps = 128;
            vProp.frame_per_second = 30;
            vProp.i_frame_interval_second = 2;
            return vProp;
        }
    }

    /**
     * Tier helper for profile 2. Only quality 6 can reach 960x544, and only qualities 5, 6 and 7
     * get 640x360, so 3, 8 and 14 drop to 320x180 here, unlike in profiles 3 and 4.
     */
    private static class BetterVideoQualityProp {
        private int video_quality;
        private VideoProperty vProp;

        public BetterVideoQualityProp(int video_quality, VideoProperty vProp) {
            this.video_quality = video_quality;
            this.vProp = vProp;
        }

        public VideoProperty invoke() {
            if (video_quality == 6) {
                if (isHardwareEncodeEnabled()) {
                    /* 960x544 video quality with 1024kbps bw */
                    vProp.width = 960;
                    vProp.height = 544;
                    vProp.kbps = 1024;
                    vProp.frame_per_second = 30;
                    vProp.i_frame_interval_second = 2;
                    return vProp;
                }
            }

            if ((video_quality == 6) || (video_quality == 5) || (video_quality == 7)) {
                /* 640x360 video quality with 256kbps bw */
                vProp.width = 640;
                vProp.height = 360;
                vProp.kbps = 256;
                vProp.frame_per_second = 30;
                vProp.i_frame_interval_second = 2;
                return vProp;
            }

            /* <= 320x240 video quality with <= 128kbps bw */
            vProp.width = 320;
            vProp.height = 180;
            vProp.kbps = 128;
            vProp.frame_per_second = 30;
            vProp.i_frame_interval_second = 2;
            return vProp;
        }
    }

    /**
     * Tier helper for profile 1. Quality 6 reaches 960x544 with encoding enabled, qualities 6 or 7
     * otherwise get 640x360, and all other values get 320x180.
     */
    private static class StdVideoQualityProp {
        private int video_quality;
        private VideoProperty vProp;

        public StdVideoQualityProp(int video_quality, VideoProperty vProp) {
            this.video_quality = video_quality;
            this.vProp = vProp;
        }

        public VideoProperty invoke() {
            //SD prof
            if (video_quality == 6) {
                if (isHardwareEncodeEnabled()) {
                    /* 960x544 video quality with 1024kbps bw */
                    vProp.width = 960;
                    vProp.height = 544;
                    vProp.kbps = 1024;
                    vProp.frame_per_second = 30;
                    vProp.i_frame_interval_second = 2;
                    return vProp;
                }
            }

            if ((video_quality == 6) || (video_quality == 7)) {
                /* 640x360 video quality with 256kbps bw */
                vProp.width = 640;
                vProp.height = 360;
                vProp.kbps = 256;
                vProp.frame_per_second = 30;
                vProp.i_frame_interval_second = 2;
                return vProp;
            }

            /* <= 320x240 video quality with <= 128kbps bw */
            vProp.width = 320;
            vProp.height = 180;
            vProp.kbps = 128;
            vProp.frame_per_second = 30;
            vProp.i_frame_interval_second = 2;
            return vProp;
        }
    }

    /**
     * Tier helper for profile 0. It never checks the encoding flag, so its ceiling is 640x360,
     * reached only by quality 6; every other quality gets 320x180.
     */
    private static class LowVideoQualityProp {
        private int video_quality;
        private VideoProperty vProp;

        public LowVideoQualityProp(int video_quality, VideoProperty vProp) {
            this.video_quality = video_quality;
            this.vProp = vProp;
        }

        public VideoProperty invoke() {
            if (video_quality == 6) {
                /* 640x360 video quality with 256kbps bw */
                vProp.width = 640;
                vProp.height = 360;
                vProp.kbps = 256;
                vProp.frame_per_second = 30;
                vProp.i_frame_interval_second = 2;
                return vProp;
            }
            /* <= 320x240 video quality with <= 128kbps bw */
            vProp.width = 320;
            vProp.height = 180;
            vProp.kbps = 128;
            vProp.frame_per_second = 30;
            vProp.i_frame_interval_second = 2;
            return vProp;
        }
    }

    /**
     * Walks MediaCodecList in order and stops at the first decoder that lists video/avc and offers
     * planar, packed planar or semi-planar YUV 4:2:0, storing its name in DECODER_NAME. It returns
     * false without probing when decoding is disabled or the API level is below 16, where
     * MediaCodecList does not exist, and false when no codec qualifies.
     */
    public static boolean isSupportHardwareDecode() {
        boolean recognized;

        if (!mIsDecodingEnabled) {
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        }

        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder())
                continue;

            // Find a color profile that the codec supports
            recognized = false;
            String codecName = null;
            // recognized and codecName are reset for each codec, so a match on an earlier codec
            // cannot carry over to this one.
            for (String type : codecInfo.getSupportedTypes()) {
                if (type.equalsIgnoreCase(AVC_MIME_TYPE)) {
                    recognized = true;
                    codecName = codecInfo.getName();
                    break;
                }
            }

            if (!recognized)
                continue;

            // Capabilities are requested only after this codec has been shown to list the AVC
            // type.
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(AVC_MIME_TYPE);
            //detect
            for (int colorFormat : capabilities.colorFormats) {
                // Logs every offered format in hex for each AVC decoder reached, including those
                // that then fail the format check.
                Log.d("DECODE detect", "  Color: 0x" + Integer.toHexString(colorFormat));
            }
            for (int colorFormat : capabilities.colorFormats) {
                if (colorFormat == supportedColorList[0]
                        || colorFormat == supportedColorList[1]
                        || colorFormat == supportedColorList[2]
                        ) {
                    DECODER_NAME = codecName;
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Mirrors the decoder probe for encoders: the first AVC encoder offering planar, semi-planar
     * or the sixth listed format wins, and its name goes to ENCODER_NAME. Its accepted set differs
     * from the decoder's.
     */
    public static boolean isSupportHardwareEncode() {

        boolean recognized;

        if (!mIsEncodingEnabled) {
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return false;
        }

        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder())
                continue;

            // Find a color profile that the codec supports
            recognized = false;
            String codecName = null;
            for (String type : codecInfo.getSupportedTypes()) {
                if (type.equalsIgnoreCase(AVC_MIME_TYPE)) {
                    recognized = true;
                    codecName = codecInfo.getName();
                    break;
                }
            }
            if (!recognized)
                continue;

            MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(AVC_MIME_TYPE);
            //detect
            for (int colorFormat : capabilities.colorFormats) {
                Log.d("encode detect", "   Color: 0x" + Integer.toHexString(colorFormat));
            }

            for (int colorFormat : capabilities.colorFormats) {
                if (colorFormat == supportedColorList[0] ||
                        colorFormat == supportedColorList[2] ||
                        colorFormat == supportedColorList[5]
                        ) {
                    ENCODER_NAME = codecName;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stores the flag returned by isSupportPreviwSize, which is true until this is called.
     */
    public static void EnablePreviewSize(boolean supported_cap) {
        mIsSupportedPreviewSize = supported_cap;
    }

    /**
     * Lower-cases the manufacturer string and tests it for a fixed substring.
     */
    public static boolean isSamsungDevice() {
        return android.os.Build.MANUFACTURER.toLowerCase().contains("samsung");
    }

    public static boolean isSupportPreviwSize() {
        return mIsSupportedPreviewSize;
    }

    public static String GetEncoderName() {
        return ENCODER_NAME;
    }

    public static String GetDecoderName() {
        return DECODER_NAME;
    }

    /**
     * Returns the enable flag alone. Unlike isSupportHardwareEncode, it never inspects codecs and
     * never sets ENCODER_NAME.
     */
    public static boolean isHardwareEncodeEnabled() {
        return mIsEncodingEnabled;
    }

    public static void EnableEncoding(boolean enable) {
        mIsEncodingEnabled = enable;
    }

    public static void EnableDecoding(boolean enable) {
        mIsDecodingEnabled = enable;
    }

    public static boolean IsSupportDynamicVideoSize() {
        return mIsDynamicChangeVideoSize;
    }

    /**
     * Returns 2 for every bit rate, the same interval every tier helper uses.
     */
    public static int getIFrameIntervalSecond(int bit_rate) {
        return 2;
    }

    /**
     * Returns 256 whenever higher is false. With higher set, both dimensions must reach each pair:
     * 1920x1080 gives 2048, 1280x720 gives 1024, 640x480 gives 512 with highest or 256 without,
     * and 320x240 gives 128. Example: 640x360 fails the 640x480 test on height and returns 128,
     * while a mixed size such as 400x200 matches no branch and returns 256.
     */
    public static int getKbpsByVideoSize(int video_width, int video_height, boolean higher, boolean highest) {
        //formats supported by the YUVImage from 320x180 to 1920x1080
        if (higher) {
            if ((video_width >= 1920) && (video_height >= 1080)) {
                return 2048;
            } else if ((video_width >= 1280) && (video_height >= 720)) {
                return 1024;
            } else if ((video_width >= 640) && (video_height >= 480)) {
                return (highest) ? 512 : 256;
            } else if ((video_width >= 320) && (video_height >= 240)) {
                return 128;
            } else if ((video_width < 320) && (video_height < 240)) {
                return 128;
            }
        }
        return 256;
    }

    /**
     * With higher set, any size of at least 320x240 gets 30 fps and sizes below both 320 and 240
     * get 15; without it, all three branches return 15. A size large on one axis and small on the
     * other, such as 200x300, matches no branch and reaches the 30 fps default in either mode.
     */
    public static int getFrameRateByVideoSize(int video_width, int video_height, boolean higher, boolean high) {
        //formats supported by the YUVImage from 320x180 to 1920x1080
        if (higher) {
            if ((video_width >= 640) && (video_height >= 480)) {
                return 30;
            } else if ((video_width >= 320) && (video_height >= 240)) {
                return 30;
            } else if ((video_width < 320) && (video_height < 240)) {
                return 15;
            }
        } else {
            if ((video_width >= 640) && (video_height >= 480)) {
                return 15;
            } else if ((video_width >= 320) && (video_height >= 240)) {
                return 15;
            } else if ((video_width < 320) && (video_height < 240)) {
                return 15;
            }
        }
        //default is 30 fps
        return 30;
    }
}
