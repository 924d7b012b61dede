/*
 * Encodes raw camera preview frames to H.264 with an Android MediaCodec encoder and passes each
 * encoded frame to a ConferenceMediator. Init stores a VideoParam, and Start pads the frame size
 * for some hardware, configures the codec by trying the color formats in ColorFormatList, and
 * launches a worker thread. offerEncoderEx feeds frames through a two-slot queue that the worker
 * polls. The worker converts each frame's color layout through the mediator where needed, queues
 * it with a timestamp from a running frame index, then drains the ready output, splitting SPS and
 * PPS from the first output and prepending them to later keyframes. Stop clears m_bStarted, waits
 * for the worker and then releases the codec.
 */
package com.oblerex.conference7.service;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecCapabilities;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

import static com.oblerex.conference7.util.ConfConstValueDefine.AcuVideoSessionColorSpace.AcuVideoSessionColorSpace_I420;
import static com.oblerex.conference7.util.ConfConstValueDefine.AcuVideoSessionColorSpace.AcuVideoSessionColorSpace_NV12;
import static com.oblerex.conference7.util.ConfConstValueDefine.AcuVideoSessionColorSpace.AcuVideoSessionColorSpace_NV21;
import static com.oblerex.conference7.util.ConfConstValueDefine.AcuVideoSessionColorSpace.AcuVideoSessionColorSpace_YUY2;
import static com.oblerex.conference7.util.ConfConstValueDefine.AcuVideoSessionColorSpace.AcuVideoSessionColorSpace_YV12;

public class ConfVideoEncoder {
    protected final static String TAG = "Encoder info";
    private MediaCodec mMediaCodec = null;
    /**
     * Internal color code (1 to 4) from the first column of the chosen ColorFormatList row, or 0
     * before Start succeeds and after Stop; the worker's conversion choice and GetOutputColorSpace
     * both read it.
     */
    private int mColorFormat = 0;
    /**
     * MediaCodec color constant from the second column of the same row, passed to the codec as
     * KEY_COLOR_FORMAT; the qcom conversion branch switches on it.
     */
    private int mEncoderColorFmt = 0;
    private MediaCodec.BufferInfo mBufferInfo = null;
    private ConferenceMediator mConfSender = null;
    /**
     * Codes for the layout the encoder was configured with; they are not MediaCodec constants and
     * only GetOutputColorSpace maps them to session color spaces.
     */
    private static final int ColorFormat_I420          = 3;
    private static final int ColorFormat_NV21          = 2;
    private static final int ColorFormat_NV12          = 1;
    private static final int ColorFormat_YUY2          = 4;
    private static final int COLOR_QCOM_FORMATYUV420PackedSemiPlanar32m = 2141391876;
  
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    private boolean mIsInitial = false;
    /**
     * Sized width * height * 3 / 2 in Start; its length is the byte count queued for any frame the
     * worker has converted.
     */
    private byte[] yuv420 = null;
    byte[] h264 = null;
    byte[] m_info = null;
    /**
     * Written by Start and Stop on the caller's thread and read by the worker at each loop pass,
     * so it is volatile.
     */
    volatile boolean m_bStarted = false;
    private Thread mWorker = null;
    boolean mIsSamsungDevice = false;
    MediaFormat mMediaFormat = null;
    /**
     * Filled from the codec right after start; the output array is refetched when the codec
     * reports INFO_OUTPUT_BUFFERS_CHANGED, because dequeued indexes refer to the new array.
     */
    ByteBuffer[] mInputBuffers = null;
    ByteBuffer[] mOutputBuffers = null;
	NV21Convertor m_clr_fmt_cvt = null;

    /**
     * Set from the first encoder output while either is null; each keeps its own four-byte start
     * code so the pair can be prepended to keyframes as is.
     */
    private byte[] sps;
    private byte[] pps;
    
    /**
     * Inner (non-static) class, so an instance needs an enclosing encoder, as in encoder.new
     * VideoParam(...); m_strMime is always MIME_TYPE.
     */
    public class VideoParam {
        public int m_fps;
        public int m_bit_rate;
        public int m_key_frame_interval;
        public int m_width;
        public int m_height;
        public String m_strMime;
        public int m_previewFmt;

        public VideoParam(int f, int bit_rate, int key_frame_int, int width, int height, int previewFmt) {
            m_fps = f;
            m_bit_rate = bit_rate;
            m_key_frame_interval = key_frame_int;
            m_width = width;
            m_height = height;
            m_strMime = MIME_TYPE;
            m_previewFmt = previewFmt;
        }
    }

    private VideoParam m_video_param;

	/**
	 * Frame counter for presentation timestamps; it rises only when an input buffer is actually
	 * queued.
	 */
	long generateIndex = 0;
	/**
	 * Wait in microseconds for each dequeueOutputBuffer call, 11 ms here.
	 */
	int mTimeout = 11000;
    boolean mEnableSend = true;
    
    /**
     * Holds at most two pending frames; offerEncoderEx drops the oldest to make room.
     */
    private ArrayBlockingQueue<byte[]> mYUVQueue = new ArrayBlockingQueue<byte[]>(2);
    
    public ConfVideoEncoder(ConferenceMediator sender) {
        mConfSender = sender;
    }
    
    /**
     * Must run before Start, which reads every field of param and, on one encoder branch, rounds
     * down param.m_width in this same object.
     */
    public void Init(VideoParam param) {
        m_video_param = param;
    }

    public VideoParam getVideoParam() {
        return m_video_param;
    }
  
    /**
     * Returns true at once if already running, false if the encoder cannot be created or no color
     * format configures. Otherwise it sizes and configures the codec, starts it, and launches the
     * worker thread that does all feeding and draining until Stop.
     */
    @SuppressLint("NewApi")
    public boolean Start() {
        if (m_bStarted) return true;

        // The codec's frame size may be padded below, while m_video_param keeps the camera size
        // used for conversion and sending.
        int targetW = m_video_param.m_width;
        int targetH = m_video_param.m_height;
        String model = Build.HARDWARE;
        
		// On qcom hardware the width is rounded up to a multiple of 32 and the height to 16, e.g.
		// 1920x1080 becomes 1920x1088.
		if (model.toLowerCase().contains("Qualcomm") || model.toLowerCase().contains("qcom")) {
			targetW = TILE_ALIGN(m_video_param.m_width, 32);
			targetH = TILE_ALIGN(m_video_param.m_height, 16);
		} else if (VideoConfig.GetEncoderName().startsWith("OMX.Nvidia")) {
			targetW += 15;
			targetW = (targetW / 16) * 16;
			targetH += 15;
			targetH = (targetH / 16) * 16;
		} else if (VideoConfig.GetEncoderName().startsWith("OMX.TI.DUCATI1.VIDEO.H264E")) {
			m_video_param.m_width &= ~15;
			targetW = m_video_param.m_width;
		}

        mBufferInfo = new MediaCodec.BufferInfo();
        
        try {
            mMediaCodec = MediaCodec.createEncoderByType(m_video_param.m_strMime);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
                    
        mMediaFormat = MediaFormat.createVideoFormat(m_video_param.m_strMime, targetW, targetH);

        // Only when padding changed the size off qcom hardware does the format announce the padded
        // stride and slice height.
        if (!model.toLowerCase().contains("Qualcomm") && !model.toLowerCase().contains("qcom")) {
	        if (m_video_param.m_width != targetW || m_video_param.m_height != targetH) {
		        mMediaFormat.setInteger(MediaFormat.KEY_STRIDE, targetW);
		        mMediaFormat.setInteger(MediaFormat.KEY_SLICE_HEIGHT, targetH);
	        }
        }
        mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, m_video_param.m_bit_rate);
        mMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, m_video_param.m_fps);
        mMediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        mMediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, m_video_param.m_key_frame_interval);

        // The loop does not break on success, so later rows are tried as well; colFmt and
        // mEncoderColorFmt keep the values of the last row whose configure call returned without
        // throwing. If none succeeds colFmt stays -1.
        int colFmt = -1;
        for (int[] fmt: ColorFormatList) {
            try {
                mMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, fmt[1]);
                mMediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                colFmt = fmt[0];
                mEncoderColorFmt = fmt[1];
            } catch (Exception e) {
                continue;
            }
        }
        
        // No row configured, so the codec is released and Start reports failure with m_bStarted
        // still false.
        if (colFmt < 0) {
            mMediaCodec.release();
            return false;
        }
        
        mColorFormat = colFmt;
        
        // Sizes follow the 4:2:0 layout, 1.5 bytes per pixel: 640x480 gives 460800 bytes.
        yuv420 = new byte[m_video_param.m_width * m_video_param.m_height * 3 / 2];
        h264 = new byte[m_video_param.m_width * m_video_param.m_height * 3 / 2];
                
        // The buffer arrays are fetched only after start, as the codec provides them from then on.
        mMediaCodec.start();
        mInputBuffers = mMediaCodec.getInputBuffers();
        mOutputBuffers = mMediaCodec.getOutputBuffers();
        
        m_bStarted = true;

        // mIsSamsungDevice is set when the hardware string contains smdk or the encoder name has
        // the checked prefix.
        String hardware = Build.MANUFACTURER;
        mIsSamsungDevice = false;
        if (Build.HARDWARE.toLowerCase().contains("smdk")) {
            mIsSamsungDevice = true;
		} else if (VideoConfig.GetEncoderName().startsWith("OMX.Exynos")) {
     		mIsSamsungDevice = true;
		}
      
        // The worker owns all codec calls between start and Stop: it takes one frame, converts it,
        // queues it, then drains every output that is ready.
        mWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                while (m_bStarted) {
                    try {
	                    if (!m_bStarted) return;
                        // Non-blocking take; with nothing queued the worker sleeps 10 ms and
                        // checks m_bStarted again.
                        byte[] sendBuf = mYUVQueue.poll();
                        if (null == sendBuf || sendBuf.length <= 0) {
                            Thread.sleep(10);
                            continue;
                        }

						// The conversion is picked from the preview format and the codec's format.
						// On qcom hardware it switches on the MediaCodec constant; elsewhere it
						// uses the internal code, and unmatched pairs pass the frame through
						// unchanged with bConverted false.
						boolean bConverted = false;

        				// NV21 previews become NV12 for semi-planar encoder formats and I420 for
        				// planar ones; preview format 3 is treated as an I420 source and becomes
        				// NV12 for semi-planar formats.
        				if (Build.HARDWARE.toLowerCase().contains("qcom")) {
							if (ImageFormat.NV21 == m_video_param.m_previewFmt) {
								switch (mEncoderColorFmt) {
									case CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
									case CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
									case CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar:
									case CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
										sendBuf = mConfSender.ColorFmtConvert(sendBuf, sendBuf.length, m_video_param.m_width,
												m_video_param.m_height, AcuVideoSessionColorSpace_NV21, AcuVideoSessionColorSpace_NV12, m_video_param.m_width, m_video_param.m_height);
										bConverted = true;
										break;
									case CodecCapabilities.COLOR_FormatYUV420Planar:
									case CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
										sendBuf = mConfSender.ColorFmtConvert(sendBuf, sendBuf.length, m_video_param.m_width,
												m_video_param.m_height, AcuVideoSessionColorSpace_NV21, AcuVideoSessionColorSpace_I420, m_video_param.m_width, m_video_param.m_height);
										bConverted = true;
										break;
								}
							} else if (3 == m_video_param.m_previewFmt) {
								switch (mEncoderColorFmt) {
									case CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
									case CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
									case CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
									case CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar:
										sendBuf = mConfSender.ColorFmtConvert(sendBuf, sendBuf.length, m_video_param.m_width,
												m_video_param.m_height, AcuVideoSessionColorSpace_I420, AcuVideoSessionColorSpace_NV12, m_video_param.m_width, m_video_param.m_height);
										bConverted = true;
										break;
								}
							}
        				}

						else if (ImageFormat.NV21 == m_video_param.m_previewFmt && mColorFormat == ColorFormat_NV12) {
                            sendBuf = mConfSender.ColorFmtConvert(sendBuf, sendBuf.length, m_video_param.m_width,
                                    m_video_param.m_height, AcuVideoSessionColorSpace_NV21, AcuVideoSessionColorSpace_NV12, m_video_param.m_width, m_video_param.m_height);
                            bConverted = true;
                        } else if (ImageFormat.YV12 == m_video_param.m_previewFmt && mColorFormat == ColorFormat_I420) {
                            sendBuf = mConfSender.ColorFmtConvert(sendBuf, sendBuf.length, m_video_param.m_width,
                                    m_video_param.m_height, AcuVideoSessionColorSpace_YV12, AcuVideoSessionColorSpace_I420, m_video_param.m_width, m_video_param.m_height);
                            bConverted = true;
                        } else if (ImageFormat.YUY2 == m_video_param.m_previewFmt && mColorFormat == ColorFormat_I420) {
                            sendBuf = mConfSender.ColorFmtConvert(sendBuf, sendBuf.length, m_video_param.m_width,
                                    m_video_param.m_height, AcuVideoSessionColorSpace_YUY2, AcuVideoSessionColorSpace_I420, m_video_param.m_width, m_video_param.m_height);
                            bConverted = true;
                        } else if (ImageFormat.NV21 == m_video_param.m_previewFmt && mColorFormat == ColorFormat_I420) {
                            sendBuf = mConfSender.ColorFmtConvert(sendBuf, sendBuf.length, m_video_param.m_width,
                                    m_video_param.m_height, AcuVideoSessionColorSpace_NV21, AcuVideoSessionColorSpace_I420, m_video_param.m_width, m_video_param.m_height);
                            bConverted = true;
                        } else if (3 == m_video_param.m_previewFmt && mColorFormat != ColorFormat_I420) {
                            sendBuf = mConfSender.ColorFmtConvert(sendBuf, sendBuf.length, m_video_param.m_width,
                                    m_video_param.m_height, AcuVideoSessionColorSpace_I420, GetOutputColorSpace(), m_video_param.m_width, m_video_param.m_height);
                            bConverted = true;
                        }

                        // A timeout of -1 blocks until the codec frees an input buffer.
                        int inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
                        if (inputBufferIndex >= 0) {
                            long presentationTimeUs = computePresentationTime(generateIndex);
                            // The frame is copied from its start into the cleared codec buffer,
                            // and rewind resets the position before the buffer is handed back.
                            ByteBuffer inputBuffer = ByteBuffer.wrap(sendBuf);
                            mInputBuffers[inputBufferIndex].clear();
                            mInputBuffers[inputBufferIndex].put(inputBuffer);
                            mInputBuffers[inputBufferIndex].rewind();

                            // Converted frames are queued as exactly width * height * 3 / 2 bytes;
                            // unconverted ones use the caller's array length.
                            int sendSz = 0;
                            if (bConverted) {
                                sendSz = yuv420.length;
                            } else {
                                sendSz = sendBuf.length;
                            }

                            mMediaCodec.queueInputBuffer(inputBufferIndex, 0, sendSz, presentationTimeUs, 0);
                            generateIndex++;
                        }

                        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                        // Drains until the codec has nothing ready within mTimeout; each branch
                        // dequeues again so that status codes and data keep being consumed in one
                        // loop.
                        int res = mMediaCodec.dequeueOutputBuffer(bufferInfo, mTimeout);
                        while (res != MediaCodec.INFO_TRY_AGAIN_LATER) {
                            // Reads the codec's new format, taking missing stride and slice height
                            // as 0, and logs them before and after raising them to at least the
                            // frame size.
                            if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                mMediaFormat = mMediaCodec.getOutputFormat();
                                int Width = mMediaFormat.getInteger(MediaFormat.KEY_WIDTH);
                                int Height = mMediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
                                int colorFormat = mEncoderColorFmt;
                                if (mMediaFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
                                    colorFormat = mMediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
                                }
                                int realStride = 0;
                                if (mMediaFormat.containsKey(MediaFormat.KEY_STRIDE)) {
                                    realStride = mMediaFormat.getInteger(MediaFormat.KEY_STRIDE);
                                }
                                int realsliceHeight = 0;
                                if (mMediaFormat.containsKey(MediaFormat.KEY_SLICE_HEIGHT)) {
                                    realsliceHeight = mMediaFormat.getInteger(MediaFormat.KEY_SLICE_HEIGHT);
                                }
                                Log.d(TAG, "Frame stride and slice height: " + realStride + " x " + realsliceHeight);
                                realStride = Math.max(m_video_param.m_width, realStride);
                                realsliceHeight = Math.max(m_video_param.m_height, realsliceHeight);
                                Log.d(TAG, "Frame stride and slice height: " + realStride + " x " + realsliceHeight);
                                res = mMediaCodec.dequeueOutputBuffer(bufferInfo, mTimeout);
                            } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                mOutputBuffers = mMediaCodec.getOutputBuffers();
                                res = mMediaCodec.dequeueOutputBuffer(bufferInfo, mTimeout);
                            } else if (res >= 0) {
                                // Copies the payload out so the codec buffer can be released
                                // before the data is sent.
                                byte[] outData = new byte[bufferInfo.size];
                                mOutputBuffers[res].position(bufferInfo.offset);
                                mOutputBuffers[res].get(outData, 0, bufferInfo.size);
                                // Whatever output arrives while sps or pps is null is taken as the
                                // codec config. Skipping the leading start code, the scan stops
                                // just past the next 00 00 00 01, e.g. a 14-byte SPS with its
                                // start code leaves position 18. With no second start code get()
                                // throws, the catch ends the pass and both stay null.
                                if (sps == null || pps == null) {
                                    // First output holds SPS and PPS: split them at the second start code
                                    ByteBuffer spsPpsBuffer = ByteBuffer.wrap(outData);
                                    spsPpsBuffer.getInt();
                                    while (true) {
                                        byte b = spsPpsBuffer.get();
                                        if (b == 0) {
                                            b = spsPpsBuffer.get();
                                            if (b == 0 && spsPpsBuffer.get() == 0 && spsPpsBuffer.get() == 1)
                                                break;
                                        }
                                    }

                                    // size - 4 backs up over the second start code, so sps keeps
                                    // bytes 0 to 13 in that example and pps keeps the rest with
                                    // its own start code.
                                    int size = spsPpsBuffer.position();
                                    sps = new byte[size - 4];
                                    System.arraycopy(outData, 0, sps, 0, sps.length);
                                    pps = new byte[outData.length - sps.length];
                                    System.arraycopy(outData, sps.length, pps, 0, pps.length);
                                } else {
                                    // Keyframes are sent as SPS + PPS + frame in one array so a
                                    // receiver can begin decoding there; other frames go out as
                                    // produced.
                                    boolean keyframe = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
                                    if (keyframe) {
                                        ByteBuffer keyframeBuffer = ByteBuffer.allocate(sps.length + pps.length + outData.length);
                                        keyframeBuffer.put(sps);
                                        keyframeBuffer.put(pps);
                                        keyframeBuffer.put(outData);
                                        byte[] realOutData = new byte[keyframeBuffer.position()];
                                        keyframeBuffer.flip();
                                        keyframeBuffer.get(realOutData);
                                        // Held on the encoder's lock, so EnableSendVideo waits
                                        // until a send in progress has finished.
                                        synchronized (ConfVideoEncoder.this) {
                                            if (mEnableSend)
                                                mConfSender.SendEncodedVideo(realOutData, realOutData.length,
                                                        m_video_param.m_width, m_video_param.m_height, 7, true);
                                        }
                                    } else {
                                        synchronized (ConfVideoEncoder.this) {
                                            if (mEnableSend)
                                                mConfSender.SendEncodedVideo(outData, outData.length,
                                                        m_video_param.m_width, m_video_param.m_height, 7, false);
                                        }
                                    }
                                }
                                // Each output buffer is returned to the codec after use, or the
                                // codec would run out of output buffers.
                                mMediaCodec.releaseOutputBuffer(res, false);
                                res = mMediaCodec.dequeueOutputBuffer(bufferInfo, mTimeout);
                            }
                        }
                    } catch (Throwable t) {
                        // Any failure ends only this pass; the loop goes on while m_bStarted is
                        // true.
                        t.printStackTrace();
                    }
                }
            }
        });
        mWorker.start();

        return true;
    }

    /**
     * Does nothing unless started. The codec is stopped and released only after join returns, so
     * it is never released while the worker is still using it.
     */
    public void Stop() {
        if(!m_bStarted) return;

        // The worker thread stops at its next loop check. The codec is stopped and released here
        // on the calling thread once the worker has ended.
        m_bStarted = false;
        if (mWorker != null) {
            try {
                mWorker.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, since the wait is abandoned without the worker
                // being known to have ended.
                Thread.currentThread().interrupt();
            }
            mWorker = null;
        }

        if(mMediaCodec != null) {
    		mMediaCodec.stop();
    		mMediaCodec.release();
        }
    	
    	mMediaCodec = null;
    	mColorFormat = 0;
        m_bStarted = false;
    }

    /**
     * Ignores null input and drops frames when not started. A full queue loses its oldest frame so
     * the newest is kept; the result of the second offer is not checked.
     */
    public void offerEncoderEx(byte[] input) {
        if(null == input) return;

        synchronized (this) {
            if(!m_bStarted) return;
        }
        
        if (false == mYUVQueue.offer(input)) {
            mYUVQueue.poll();
            mYUVQueue.offer(input);
        }
    }

    public int getColorFormat() {
        return mColorFormat;
    }

    /**
     * Multiplies before dividing in long arithmetic; m_fps must be nonzero. At 15 fps, frame 30
     * gives 132 + 30000000 / 15 = 2000132 microseconds.
     */
    private long computePresentationTime(long frameIndex) {
        return 132 + frameIndex * 1000000 / m_video_param.m_fps;
    }
    
    /**
     * Rows pair an internal code with a MediaCodec color constant and are tried in this order by
     * Start.
     */
    @SuppressLint("InlinedApi")
    private static final int[][] ColorFormatList = {
        {ColorFormat_NV12,   MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar},
        {ColorFormat_NV12,   MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar},
        {ColorFormat_I420,   MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar},
        {ColorFormat_NV21,   MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar},
        {ColorFormat_NV12,   MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar},
        {ColorFormat_YUY2,   MediaCodecInfo.CodecCapabilities.COLOR_FormatYCbYCr},
        {ColorFormat_NV12,   COLOR_QCOM_FORMATYUV420PackedSemiPlanar32m},
    };
    
    /**
     * Returns the first encoder, in MediaCodecList order, that lists mimeType ignoring case, or
     * null if there is none.
     */
    private static MediaCodecInfo selectCodec(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder())
                continue;

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType))
                    return codecInfo;
            }
        }
        return null;
    }
    
    /**
     * Derives a size, frame rate and bit rate cap from the highest AVC level the first AVC encoder
     * advertises; returns null when capabilities are missing or the level is 2 or lower.
     */
    private static CodecInfo getAvcSupportedFormatInfo() {
        MediaCodecInfo mediaCodecInfo = selectCodec(MIME_TYPE);
        MediaCodecInfo.CodecCapabilities capabilities = 
            mediaCodecInfo.getCapabilitiesForType(MIME_TYPE);
        if (capabilities == null) {
            return null;
        }
        
        CodecInfo info = new CodecInfo();
        int maxLevel = 0;
        // The AVC level constants grow with the level, so the largest value is the highest level
        // advertised; with no entries maxLevel stays 0.
        for (MediaCodecInfo.CodecProfileLevel lvl : capabilities.profileLevels) {
            if (lvl.level > maxLevel) 
                maxLevel = lvl.level;
        }
        
        // Start values that a level case may keep: level 2.2 only changes width, fps and bit rate,
        // so its height stays 480.
        int maxWidth = 1280;
        int maxHeight = 480;
        int bitRate = 20000000;
        int fps = 30;
        
        switch (maxLevel) {
            case MediaCodecInfo.CodecProfileLevel.AVCLevel1:
            case MediaCodecInfo.CodecProfileLevel.AVCLevel11:
            case MediaCodecInfo.CodecProfileLevel.AVCLevel12:
            case MediaCodecInfo.CodecProfileLevel.AVCLevel13:
            case MediaCodecInfo.CodecProfileLevel.AVCLevel1b:
            case MediaCodecInfo.CodecProfileLevel.AVCLevel2:
                return null;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel21: {
                maxWidth = 352;
                maxHeight = 576;
                fps = 25;
                bitRate = 4000000;
            }
            break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel22: {
                maxWidth = 720;
                fps = 15;
                bitRate = 4000000;
            }
            break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel3: {
                maxWidth = 720;
                maxHeight = 480;
                bitRate = 10000000;
            }
            break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel31: {
                maxWidth = 1280;
                maxHeight = 720;
                bitRate = 14000000;
            }
            break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel32: {
                maxWidth = 1280;
                maxHeight = 720;
                fps = 60;
                bitRate = 20000000;
            }
            break;
            case MediaCodecInfo.CodecProfileLevel.AVCLevel4:
            case MediaCodecInfo.CodecProfileLevel.AVCLevel41:
            case MediaCodecInfo.CodecProfileLevel.AVCLevel42:
            case MediaCodecInfo.CodecProfileLevel.AVCLevel5:
            case MediaCodecInfo.CodecProfileLevel.AVCLevel51:
            // Levels 4 and up, and 0 when no level is listed, allow 1920x1080 and keep 30 fps and
            // 20000000 bit/s.
            default:
                maxWidth = 1920;
                maxHeight = 1080;
                break;
        }
        
        info.mMaxW = maxWidth;
        info.mMaxH = maxHeight;
        info.mFps = fps;
        info.mBitRate = bitRate;
        Log.i(TAG, "AVC Level 0x" + Integer.toHexString(maxLevel) + " bit rate " + bitRate + " fps " + info.mFps + " w " + maxWidth + " h " + maxHeight);
        
        return info;
    }

    /**
     * Holds the limits returned by getAvcSupportedFormatInfo.
     */
    private static class CodecInfo {
        public int mBitRate;
        public int mFps;
        public int mMaxW;
        public int mMaxH;
    }

    /**
     * Toggles sending under the same lock the worker holds while sending, so a change never splits
     * a send in progress.
     */
    public void EnableSendVideo(boolean enable) {
        synchronized (this) {
            mEnableSend = enable;
        }
    }

    /**
     * Maps the internal code to a session color space; 0 and the I420 code both give I420. The
     * worker uses it as the target when converting preview format 3.
     */
    public int GetOutputColorSpace() {
        int ret;
        switch(mColorFormat) {
            case ColorFormat_NV12:
                ret = AcuVideoSessionColorSpace_NV12;
                break;
            case ColorFormat_NV21:
                ret = AcuVideoSessionColorSpace_NV21;
                break;
            case ColorFormat_YUY2:
                ret = AcuVideoSessionColorSpace_YUY2;
                break;
            default:
                ret = AcuVideoSessionColorSpace_I420;
                break;
        }
        return ret;
    }

    /**
     * Maps the preview format to the code ColorFmtConvert uses as a source: 8 for YV12, 10 for
     * NV21, 20 for YUY2 and 7 for anything else.
     */
    public int GetInputColorSpace() {
        int ret;
        switch(m_video_param.m_previewFmt) {
            case ImageFormat.YV12:
                ret = AcuVideoSessionColorSpace_YV12;
                break;
            case ImageFormat.NV21:
                ret = AcuVideoSessionColorSpace_NV21;
                break;
            case ImageFormat.YUY2:
                ret = AcuVideoSessionColorSpace_YUY2;
                break;
            default:
                ret = AcuVideoSessionColorSpace_I420;
                break;
        }
        return ret;
    }

    /**
     * Reads the flag without the lock, so a change made on another thread may not be seen at once.
     */
    public boolean isEnableSending() {
        return mEnableSend;
    }

	// Rounds x up to a multiple of bound (bound must be a power of two)
	public static int TILE_ALIGN(int x, int bound) {
		// ALGN is bound - 1; adding it and masking it off rounds up. For 1080 and bound 32: 1111 &
		// ~31 = 1088; 480 and bound 16 stays 480.
		int ALGN = (bound) - 1;
		return ((x + ALGN) & (~ALGN));
	}
}
