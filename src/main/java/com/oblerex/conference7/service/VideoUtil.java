/*
 * Center-crops a YUV 4:2:0 frame into a smaller buffer for the planar I420/YV12 layouts or NV21.
 * The Y plane is copied row by row from an offset of half the size difference on each axis. The
 * chroma rows are then copied from the matching half-resolution offset.
 */
package com.oblerex.conference7.service;

public class VideoUtil {
    /**
     * Color-space codes understood by CropYUVFrame; VideoSendThread tags every frame with
     * CSP_NV21.
     */
    public static final int CSP_YV12 = 8;
    public static final int CSP_I420 = 7;
    public static final int CSP_NV21 = 10;

    /**
     * Returns true only when a crop was written. It returns false and leaves destBuff untouched
     * for empty buffers, a destination larger on either axis, identical sizes or an unknown color
     * space. Each buffer must hold at least width*height*3/2 bytes for its own size, or
     * System.arraycopy throws.
     */
    public static boolean CropYUVFrame(byte[] srcBuff, int srcWidth, int srcHeight, int colorSpace, byte[] destBuff, int destWidth, int destHeight) {
        boolean res = true;
        int srcBuffLen = srcBuff.length;
        int dstBuffLen = destBuff.length;
        if (srcBuffLen <= 0 || dstBuffLen <= 0) {
            return false;
        }
        if (srcWidth < destWidth || srcHeight < destHeight) {
            //can not zoom it
            return false;
        }
        if (srcWidth == destWidth && srcHeight == destHeight) {
            //no need crop
            return false;
        }

        int offset_width = srcWidth - destWidth;
        int offset_height = srcHeight - destHeight;

        // Both chroma planes are copied the same way into the same positions, so the YV12 plane
        // order of V before U is preserved without special handling.
        if (colorSpace == CSP_I420 || colorSpace == CSP_YV12) {
            int srcLen = srcWidth * srcHeight;
            int srcHalfLen = srcLen >> 1;
            int srcQuarterLen = srcHalfLen >> 1;
            int dstLen = destWidth * destHeight;
            int dstHalfLen = dstLen >> 1;
            int dstQuarterLen = dstHalfLen >> 1;

            // Example, cropping 640x480 to 640x360: srcLen is 307200 and each source chroma plane
            // is 76800 bytes, so the second source plane starts at 384000. The destination chroma
            // planes start at 230400 and 288000.
            int srcStartUIndex = srcLen;
            int srcStartVIndex = srcStartUIndex + srcQuarterLen;
            int destStartUIndex = dstLen;
            int destStartVIndex = destStartUIndex + dstQuarterLen;

            //copy Y data in byte array
            int x = offset_width >> 1;
            int y = offset_height >> 1;

            int x_u = x >> 1;
            int y_u = y >> 1;

            // In that example x is 0 and y is 60, so Y copying starts at 38400 and the first
            // chroma plane at 307200 + 30*320 = 316800.
            int srcStartIndex = x + y * srcWidth;
            int srcStartUVIndex = srcStartUIndex + x_u + y_u * (srcWidth >> 1);
            int destStartIndex = 0;
            for (int i = 0; i < destHeight; i++) {
                //copy Y
                System.arraycopy(srcBuff, srcStartIndex, destBuff, destStartIndex, destWidth);
                //move to next line
                srcStartIndex += srcWidth;
                destStartIndex += destWidth;
            }

            //calculated U
            destStartIndex = destStartUIndex;
            for (int i = 0; i < (destHeight >> 1); i++) {
                //copy U
                System.arraycopy(srcBuff, srcStartUVIndex, destBuff, destStartIndex, (destWidth >> 1));
                //move to next line
                srcStartUVIndex += (srcWidth >> 1);
                destStartIndex += (destWidth >> 1);
            }

            //calculated V
            srcStartUVIndex = srcStartVIndex + x_u + y_u * (srcWidth >> 1);
            destStartIndex = destStartVIndex;
            for (int i = 0; i < (destHeight >> 1); i++) {
                //copy V
                System.arraycopy(srcBuff, srcStartUVIndex, destBuff, destStartIndex, (destWidth >> 1));
                //move to next line
                srcStartUVIndex += (srcWidth >> 1);
                destStartIndex += (destWidth >> 1);
            }
        } else if (colorSpace == CSP_NV21) {
            // NV21 stores one interleaved VU plane after Y, with half the rows at full width.
            int srcLen = srcWidth * srcHeight;
            int dstLen = destWidth * destHeight;
            int srcStartVUIndex = srcLen;
            int destStartVUIndex = dstLen;

            //copy Y data in byte array
            int x = offset_width >> 1;
            int y = offset_height >> 1;
            int srcStartIndex = x + y * srcWidth;
            int destStartIndex = 0;
            for (int i = 0; i < destHeight; i++) {
                //copy Y
                System.arraycopy(srcBuff, srcStartIndex, destBuff, destStartIndex, destWidth);
                //move to next line
                srcStartIndex += srcWidth;
                destStartIndex += destWidth;
            }

            //calculated VU
            int sy = y >> 1;
            // x & ~1 keeps the column even, so each copied row starts on the V byte of a VU pair.
            // For 640x480 to 640x360, sy is 30, giving a start of 307200 + 30*640 = 326400.
            srcStartVUIndex += (x & ~1) + sy * srcWidth;

            destStartIndex = destStartVUIndex;
            // Copies destHeight/2 rows of destWidth bytes each, which is 180 rows of 640 bytes in
            // the example.
            for (int i = 0; i < (destHeight >> 1); i++) {
                //copy VU
                System.arraycopy(srcBuff, srcStartVUIndex, destBuff, destStartIndex, destWidth);
                //move to next line
                srcStartVUIndex += srcWidth;
                destStartIndex += destWidth;
            }
        } else {
            res = false;
        }

        return res;
    }
}
