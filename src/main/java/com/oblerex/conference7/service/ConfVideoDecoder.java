/*
 * Feeds H.264 frames to an Android MediaCodec decoder and passes each decoded YUV frame to a
 * ConferenceMediator, together with its dimensions and a color-space code. offerDecoder is the
 * entry point. It first lets checkVideoSize and checkConsistency clear the initialized flag when
 * the frame size or the user id changes. While the codec is uninitialized, it waits for a key
 * frame, uses StripHeader and getNextNALUnit to split off the SPS and PPS, builds the codec
 * through initialize and initiateDecoder, and passes the remaining bytes to decode. decode queues
 * one input buffer and drains output without blocking; format changes update the shared stride,
 * slice-height and color-format fields, and a failed decode only clears the flag, so the codec is
 * rebuilt from the next key frame.
 */
package com.oblerex.conference7.service;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import static com.oblerex.conference7.util.ConfConstValueDefine.AcuVideoSessionColorSpace.AcuVideoSessionColorSpace_I420;
import static com.oblerex.conference7.util.ConfConstValueDefine.AcuVideoSessionColorSpace.AcuVideoSessionColorSpace_NV12;
import static com.oblerex.conference7.util.ConfConstValueDefine.AcuVideoSessionColorSpace.AcuVideoSessionColorSpace_NV21;

/**
 * Holds one MediaCodec at a time, plus the parameter sets, sizes and output layout of the stream
 * it is decoding; mIsCodecInitialized is the switch that makes offerDecoder rebuild that codec.
 */
public class ConfVideoDecoder {
	//tag
	private static final String TAG = "conference test";
	// hardware
	private static final String HARDWARE_NAME = Build.HARDWARE;
	// codec data
	private byte[] mSPS = null;
	/**
	 * Together with mSPS, this holds parameter-set bytes that keep their leading start code, and
	 * both are joined into csd-0. StripHeader fills each one only while it is null, so
	 * offerDecoder clears both before a rebuild, and a key frame on a running codec leaves them
	 * unchanged.
	 */
	private byte[] mPPS = null;
	// video type
	public static final int NORMAL_VIDEO = 0;
	public static final int SCREEN_SHARE_VIDEO = 1;
	public static final int APP_SHARE_VIDEO = 2;
	public static final int SECOND_VIDEO = 3;
	//解码器的mime type
	private final String  CODEC_MIME_TYPE = "video/avc";
	// decoder
	private MediaCodec mCodec = null;
	// decode input buffer
	private ByteBuffer[] mDecoderInputBuffers = null;
	// decode output buffer
	private ByteBuffer[] mDecoderOutputBuffers = null;
	//buffer info
	private MediaCodec.BufferInfo mBufferInfo = null;
	// media format
	private MediaFormat mMediaFormat = null;
	// result buffer
	private ByteBuffer mResultBuffer = null;
	// codec is ready decode video
	private boolean mIsCodecInitialized = false;
	//video width
	private int mVideoWidth = 0;
	// video height
	private int mVideoHeight = 0;
	//frame stride
	private int mFrameStride = 0;
	//slice height
	private int mSliceHeight = 0;
	//frame color format
	private int mFrameColorFmt = 0;
	//the time of input buffer offered to decoder
	private long mOfferVideoTime = 0;
	// video user id
	private int mUserId = -1;
	//last out buffer index
	private int mLast_out_buf_index = -1;

	/**
	 * Sets the codec, buffer, size, layout and user fields to their declared defaults, so a new
	 * instance starts uninitialized and its first accepted offer must carry a key frame.
	 */
	public ConfVideoDecoder() {
		mCodec = null;
		mDecoderInputBuffers = null;
		mDecoderOutputBuffers = null;
		mBufferInfo = null;
		mMediaFormat = null;
		mResultBuffer = null;
		mIsCodecInitialized = false;
		mVideoWidth = 0;
		mVideoHeight = 0;
		mFrameStride = 0;
		mSliceHeight = 0;
		mFrameColorFmt = 0;
		mOfferVideoTime = 0;
		mUserId = -1;
		mLast_out_buf_index = -1;

	}

	// offer decoder
	public boolean offerDecoder(byte[] data, int width, int height, boolean bkey, int frameIndex, int userId, int screenshareflag, ConferenceMediator mConferenceMediator)  {

		if(mOfferVideoTime == 0 ) {
			mOfferVideoTime = SystemClock.uptimeMillis();
		}else {

			mOfferVideoTime = SystemClock.uptimeMillis();
		}

		//check video size changed
		checkVideoSize(width,height);
		// The size and user checks run before the initialized test, so a change in either clears
		// the flag and this same frame takes the rebuild path below.
		checkConsistency(userId,screenshareflag);

		if(!IsInitialized())
		{
			// The codec needs SPS and PPS as csd-0, and only a key frame carries them, so other
			// frames are dropped until one arrives.
			if(!bkey)
				return false;

			// Cleared so that StripHeader stores the parameter sets of this key frame instead of
			// keeping those of an earlier stream.
			mSPS = null;
			mPPS = null;

			byte[] Valid_data = null;
			Valid_data = StripHeader(data);
			//get codec data
			if(Valid_data == null)
				return false;

			// csd-0 is mSPS followed by mPPS, each with its start code; for example, 9 and 8 bytes
			// give a 17-byte array.
			ByteBuffer codec_data = ByteBuffer.allocate(mSPS.length+mPPS.length);
			codec_data.put(mSPS);
			codec_data.put(mPPS);
			((Buffer) codec_data).flip();

			byte[] csd = new byte[codec_data.limit()];
			codec_data.get(csd);
			boolean ret = initialize(CODEC_MIME_TYPE,width,height,csd);

			if(ret == false)
				return false;

			// The result of this first decode is not checked; the call reports true once the codec
			// is built.
			decode(Valid_data,frameIndex,userId,screenshareflag,mConferenceMediator);

		}else
		{
			// On a running codec, key frames still pass through StripHeader so that the parameter
			// sets are removed from the input; mSPS and mPPS are not null here, so they stay as
			// they are.
			if(bkey)
			{
				byte[] Valid_data = null;
				Valid_data = StripHeader(data);
				if(Valid_data == null)
				{
					// A key frame whose header cannot be parsed forces a rebuild at the next key
					// frame.
					mIsCodecInitialized = false;
					return false;
				}

				// decode returns false when no input buffer is free, when an output buffer is
				// empty, when end of stream is seen, or when the codec throws. Each case only
				// clears the flag, so the codec is rebuilt at the next key frame while this call
				// still returns true.
				if(decode(Valid_data,frameIndex,userId,screenshareflag,mConferenceMediator) == false )
				{
					mIsCodecInitialized = false;
				}
			}else
			{
				//decoder
				if(decode(data,frameIndex,userId,screenshareflag,mConferenceMediator) == false )
				{
					mIsCodecInitialized = false;
				}

			}
		}

		// True only means the frame was accepted; false covers a non-key frame before
		// initialization, an unparsable key frame and a failed codec build.
		return true;
	}


	// add video to decoder
	protected boolean decode(byte[] data,int frameIndex, int userId,int screenshareflag, ConferenceMediator mConferenceMediator) {
		// measure time when start_decode
		long startdecodetime;
		startdecodetime = SystemClock.uptimeMillis();
		// decode result
		boolean decoder_result = false;
		// buffer info
		MediaCodec.BufferInfo bufInfo = new MediaCodec.BufferInfo();
		// A timeout of 0 makes the call non-blocking: if the codec holds every input buffer, the
		// frame is dropped and false is returned.
		int index = mCodec.dequeueInputBuffer(0);
		if (index >= 0) {
			// 清空里面的内容
			((Buffer) mDecoderInputBuffers[index]).clear();
			// 将数据放进去
			mDecoderInputBuffers[index].put(data);
			// fill queue with data
			mCodec.queueInputBuffer(index, 0, data.length, 0, 0);
			// The loop pulls every output the codec has ready. decoder_result ends true only when
			// the loop stops on INFO_TRY_AGAIN_LATER, so an empty buffer, end of stream or an
			// unexpected code leaves it false.
			boolean isDrained = false;
			while (!isDrained) {
				// get decoder out index
				try {
					int out_buf_index = mCodec.dequeueOutputBuffer(bufInfo, 0);
					if (out_buf_index == MediaCodec.INFO_TRY_AGAIN_LATER) {

						isDrained = true;
						decoder_result = true;
					} else if (out_buf_index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
						// The cached array must be refreshed, otherwise out_buf_index would
						// address the old buffers.
						mDecoderOutputBuffers = mCodec.getOutputBuffers();
					}else if (out_buf_index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
						// video decodec info changed
						mMediaFormat = mCodec.getOutputFormat();
		 				int Color;
		 				Color = mMediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);//最后这里是调用到硬件才能获取帧类型，颜色格式
		 				Log.d(TAG, "Found target decoder . Color: 0x" + Integer.toHexString(Color));
						mFrameColorFmt = Color;
						int width = mMediaFormat.getInteger(MediaFormat.KEY_WIDTH);
						int height = mMediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
						// Stride and slice height describe the padded plane layout; if a decoder
						// does not report them, rows are assumed to be packed at the frame width
						// and height.
						if(mMediaFormat.containsKey("stride"))
							mFrameStride = mMediaFormat.getInteger("stride");
						else{
							mFrameStride = width;
						}
						if(mMediaFormat.containsKey("slice-height"))
							mSliceHeight = mMediaFormat.getInteger("slice-height");
						else{
							mSliceHeight = height;
						}
						Log.w(TAG, "<-----Hardware decode Fmt changed : stride = " + mFrameStride + " video width = " +mVideoWidth
								+ " slice-height= " +mSliceHeight + "------->");

					} else if(out_buf_index >= 0) {
						mLast_out_buf_index = out_buf_index;
						ByteBuffer outBuffer = mDecoderOutputBuffers[out_buf_index];
						int flags = bufInfo.flags;
						((Buffer) outBuffer).position(bufInfo.offset);		//设置此缓冲区的位置
						((Buffer) outBuffer).limit(bufInfo.offset + bufInfo.size);		//设置此缓冲区的限制
						// The decoded bytes are copied out before releaseOutputBuffer hands the
						// buffer back to the codec.
						byte[] decodedateByte = new byte[bufInfo.size];
						outBuffer.get(decodedateByte);
						if (bufInfo.size == 0) {
							isDrained = true;
							decoder_result = false;
						}else {
							// Width and height come from the last output format, which can exceed
							// the session size when the decoder pads the frame.
							int decodewidth = mMediaFormat.getInteger(MediaFormat.KEY_WIDTH);
							// On hardware whose name contains qcom, non-planar output is converted
							// to I420 and committed with stride and slice height as its
							// dimensions, so the padded layout is passed on. Other hardware takes
							// the size and color-format choice below.
							int decodeheight = mMediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
							
							// commit decode node and video type
							if(HARDWARE_NAME.toLowerCase().contains("qcom"))
							{
								//颜色格式不是YUV420Planar时转换成YUV420
								if(mFrameColorFmt != MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
									decodedateByte = ColorFormatConvertor.NV12ToYUV420(decodewidth, decodeheight, mFrameStride, mSliceHeight, decodedateByte);
								// 给mediator提交解码帧的数据，帧信息，用户id等
								mConferenceMediator.CommitHardwareDecodeResult(decodedateByte, bufInfo.size, mFrameStride, mSliceHeight, AcuVideoSessionColorSpace_I420, userId, screenshareflag);
								
								Log.w(TAG, "<-----Hardware decode Size Changed : padding width = " + decodewidth + " padding height = " + decodeheight + " width = " + mVideoWidth + " height = " + mVideoHeight+ "------->");
							}
							else
							{
								// Example: a 640x360 session gives videosize 345600, and a decoder
								// reporting 640x368 gives decodesize 353280. A buffer of 353280
								// bytes keeps 640x368, while 345600 bytes, or any other size,
								// falls back to 640x360.
								if(decodewidth != mVideoWidth || decodeheight != mVideoHeight) {
									int videosize = mVideoWidth * mVideoHeight * 3 / 2;
									int decodesize = decodewidth * decodeheight* 3/2;
									// keep the decoded size only if the output matches it and not the video size
									if(bufInfo.size == videosize || decodesize != bufInfo.size) {
										decodewidth = mVideoWidth;
										decodeheight = mVideoHeight;
									}
								}else{
									decodewidth = mVideoWidth;
									decodeheight = mVideoHeight;
								}
								//判断当前帧的颜色格式并赋值colorformat（mediator的颜色格式代码：7、9、10）
								int colorFormat = mMediaFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
								// I420 stays for any format code not listed below.
								int colorformat = AcuVideoSessionColorSpace_I420;
								switch (colorFormat)
								{
			 
								case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
									colorformat = AcuVideoSessionColorSpace_NV21;
									break;
			 
								// Each of these codes is treated as NV12 semi-planar output.
								case 25:
								case MediaCodecInfo.CodecCapabilities.COLOR_TI_FormatYUV420PackedSemiPlanar:
								case MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar:
								case 2141391875:
								case 2141391876:
									colorformat = AcuVideoSessionColorSpace_NV12;
									break;
								default:
			 
									break;
								}
								// 给mediator提交解码帧的数据，帧信息，用户id等
								if(colorformat == AcuVideoSessionColorSpace_NV21 )
								{
									// Output labelled NV21 is committed as NV12 on the device and
									// decoder-name matches tested below, and as NV21 everywhere
									// else.
									if (VideoConfig.isSamsungDevice())
									{
										mConferenceMediator.CommitHardwareDecodeResult(decodedateByte, bufInfo.size, decodewidth, decodeheight, AcuVideoSessionColorSpace_NV12,userId,screenshareflag);
									}
									else
									{
										String decodername = VideoConfig.GetDecoderName();
										if(decodername.startsWith("OMX.Nvidia"))
										{
											mConferenceMediator.CommitHardwareDecodeResult(decodedateByte, bufInfo.size, decodewidth, decodeheight, AcuVideoSessionColorSpace_NV12,userId,screenshareflag);
										}else
										{
											mConferenceMediator.CommitHardwareDecodeResult(decodedateByte, bufInfo.size, decodewidth, decodeheight, AcuVideoSessionColorSpace_NV21,userId,screenshareflag);
										}
									}	
								}else if(colorformat == AcuVideoSessionColorSpace_NV12){
									mConferenceMediator.CommitHardwareDecodeResult(decodedateByte, bufInfo.size, decodewidth, decodeheight, colorformat,userId,screenshareflag);
								}else
								{
									mConferenceMediator.CommitHardwareDecodeResult(decodedateByte, bufInfo.size, decodewidth, decodeheight, colorformat,userId,screenshareflag);
								}
							}
							Log.w(TAG, "<-----Decode videos time duration -->  " + (SystemClock.uptimeMillis() - startdecodetime) );
							// The offer time is refreshed after each committed frame as well as at
							// the end of decode.
							mOfferVideoTime = SystemClock.uptimeMillis();
						}

						// End of stream ends the drain and reports failure, which makes
						// offerDecoder mark the codec for rebuild.
						if((bufInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
							Log.w(TAG, "output EOS");
							isDrained = true;
							decoder_result = false;
						}
						// release output buffer
						mCodec.releaseOutputBuffer(out_buf_index, false);
					} else {
						// Any other negative code stops draining without setting the result, so
						// decode returns false.
						Log.w(TAG, "unexpected result from deocder.dequeueOutputBuffer: " + out_buf_index);
						isDrained = true;
					}

				} catch (IllegalStateException ex)
				{
					// A codec that is not in the executing state throws here; returning false lets
					// offerDecoder mark it for rebuild.
					Log.e(TAG, "dequeueOutputBuffer failed", ex);
					return false;
				}
			}
		} else {
			// no input buffer available
			return false;
		}

		// measure time when decode complete
		if(decoder_result) {
			// Both outcomes refresh the offer time; only the log text differs.
			Log.w(TAG,"Decode videos time duration -->" + (SystemClock.uptimeMillis() - startdecodetime));
			mOfferVideoTime = SystemClock.uptimeMillis();
		}else {
			Log.w(TAG,"Skip decode videos time duration --> " + (SystemClock.uptimeMillis() - startdecodetime));
			mOfferVideoTime = SystemClock.uptimeMillis();
		}
		return decoder_result;
	}

	//check video size
	protected void checkVideoSize(int videoWidth,int videoHeight) {

		// Both fields at zero means no frame has been seen yet, so the size is adopted and the
		// flag cleared. Later, 640x360 followed by 1280x720 clears the flag, and the codec is
		// rebuilt at the new size on the next key frame.
		if(mVideoWidth == 0 && mVideoHeight == 0) {

			mVideoWidth = videoWidth;
			mVideoHeight = videoHeight;
			mIsCodecInitialized = false;
			return;
		}

		//video changed
		if(mVideoWidth != videoWidth || mVideoHeight != videoHeight) {
			mIsCodecInitialized = false;
			mVideoWidth = videoWidth;
			mVideoHeight = videoHeight;
		}
	}

	//check user id , main video to screen sharing
	protected void checkConsistency(int userId,int videoType) {


		//codec not Init
		if(!IsInitialized()) {
			// Before initialization the id is only recorded, because the next build serves
			// whichever user sends the key frame.
			mUserId = userId;
			return ;
		}

		// A running codec bound to no user or to another user is marked for rebuild, so a new
		// user's frames are not fed into a codec configured with the previous user's parameter
		// sets.
		if(mUserId == -1) {
			mIsCodecInitialized = false;
			mUserId = userId;
		}else if(mUserId != userId){
			mIsCodecInitialized = false;
			mUserId = userId;
		}
	}

	//Is codec initialized
	boolean IsInitialized() {
		return mIsCodecInitialized;
	}

	boolean initialize(String mime,int width, int height, byte[] csd) {

		// An existing codec is reused after flush and stop, which return it to a state where it
		// can be configured again.
		if(mCodec != null) {
			try {
				mCodec.flush();
				mCodec.stop();
			} catch (IllegalStateException e) {
				// A codec in the error state cannot be flushed or stopped, so it is replaced below.
				Log.e(TAG, "codec stop failed, recreating decoder", e);
				mCodec.release();
				mCodec = null;
			}
		}
		if (mCodec == null) {
			try {
				// When no decoder for the mime type can be made, this throws IOException; mCodec
				// then stays null and false is returned.
				mCodec = MediaCodec.createDecoderByType(mime);
			}
			catch (IOException x) {
				x.printStackTrace();
			}
			if (mCodec == null) {
				//Error: fail to create decoder
				return false;
			}
		}
		// The flag is set only after configure and start have run.
		if(initiateDecoder(mime, width, height, csd) == false){
			return false;
		}

		mIsCodecInitialized = true;
		return true;
	}

	public boolean initiateDecoder(String mime, int width, int height, byte[] csd) {
		mMediaFormat = null;
		mMediaFormat = MediaFormat.createVideoFormat(mime, width, height);

		if (mMediaFormat == null)
			return false;
		try{
			// The requested color format comes from CodecProperties. If obtaining it throws, the
			// format is configured without KEY_COLOR_FORMAT and the layout fields keep their
			// previous values.
			CodecProperties codecproperties = CodecProperties.getCodecProperties(false,false);
			int COLOR = codecproperties.colorFormat;
			mMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, COLOR);
			mFrameColorFmt = COLOR;
			// Stride and slice height start at the frame size until decode sees
			// INFO_OUTPUT_FORMAT_CHANGED.
			mFrameStride = width;
			mSliceHeight = height;
		}catch(Exception e)
		{
			e.printStackTrace();
		}

		mMediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(csd));
		// 1920*1080 gives 2073600 bytes, which bounds the compressed frame size decode can copy
		// into an input buffer.
		mMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1920*1080);
		// No output surface is given, so decoded frames arrive in ByteBuffers that decode copies
		// out.
		mCodec.configure(mMediaFormat, null, null, 0);
		mCodec.start();
		// These arrays are indexed by the buffer indices that the dequeue calls return in decode.
		mDecoderInputBuffers = mCodec.getInputBuffers();
		mDecoderOutputBuffers = mCodec.getOutputBuffers();
		return true;
	}

	//去除头的数据
	protected byte[] StripHeader(byte[] data){
		byte[] StripHeader = null;

		if(data == null )
			return null;

		// Each buffer is sized to the whole input, the most that getNextNALUnit can put into it.
		ByteBuffer nal = ByteBuffer.allocate(data.length);
		ByteBuffer nal_header = ByteBuffer.allocate(data.length);
		ByteBuffer nal_unit = ByteBuffer.allocate(data.length);

		//判断获取到的数据包含不包含包的头
		if(getNextNALUnit(data, nal_unit, nal_header, nal, false))// 如果获取到了Nal，并且头信息里面存在SPS，PPS，继续验证是否有IDR信息
		{
			// The first unit becomes mSPS: its start code from nal, followed by its payload from
			// nal_header.
			if(mSPS == null) {
				mSPS = new byte[nal_header.limit()+nal.limit()];
				System.arraycopy(nal.array(), 0, mSPS, 0, nal.limit());
				System.arraycopy(nal_header.array(), 0, mSPS, nal.limit(), nal_header.limit());
			}

			((Buffer) nal_header).clear();
			((Buffer) nal).clear();

			// The remainder is copied so the next parse can reuse nal_unit as its output.
			byte[] rest_data = nal_unit.array().clone();			//重新申请一个新的字节数组，把它的内容复制到这个新建的字节数组里。
			((Buffer) nal_unit).clear();

			// The second unit becomes mPPS, and the bytes after it, starting at the next start
			// code, are returned as the frame data.
			if (getNextNALUnit(rest_data, nal_unit, nal_header, nal, false))// 如果获取到了Nal，并且头信息里面存在SPS，PPS，继续验证是否有IDR信息
			{
				if(mPPS == null) {
					mPPS = new byte[nal_header.limit()+nal.limit()];
					System.arraycopy(nal.array(), 0, mPPS, 0, nal.limit());
					System.arraycopy(nal_header.array(), 0, mPPS, nal.limit(), nal_header.limit());
				}
				return nal_unit.array();
			}
		}
		//手动去除头
		int start = 0;
		// This fallback runs when either parse fails. The first start code needs at least two
		// zeros followed by 1, and the first unit runs up to the next 00 00 00 01.
		ByteBuffer nalbuf = ByteBuffer.wrap(data);

		//判断nal包的头中是否包含0
		while(start < data.length && data[start] == 0) {
			++start;
		}

		//全是0
		if(start == data.length ) {
			return null;
		}

		//包不包含头
		if(start < 2 || data[start] != 1 )
			return null;

		start += 1; // skip 000001
		//因为之前把头0001都去掉了，下面遍历寻找下一个0001
		((Buffer) nalbuf).position(start);
		// The short-circuited gets advance one byte per mismatch and stop right after a 00 00 00
		// 01 sequence; reading past the end throws, which is treated as no header.
		try {
			while( (nalbuf.get() != 0 || nalbuf.get() != 0 || nalbuf.get() != 0 || nalbuf.get() != 1) && nalbuf.position() < data.length);
		} catch (BufferUnderflowException e) {
			return null;
		}

		int end = nalbuf.position();

		if(end >= data.length)
			return null;

		// end now points at the first zero of that start code, so data[0, end), leading start code
		// included, becomes mSPS.
		end = end - 4;

		if(end < 0 || end + 8 > data.length)
			return null;

		if(mSPS == null) {
			mSPS = new byte[end];
			System.arraycopy(data, 0, mSPS, 0, mSPS.length);
		}

		// The eight bytes from end are taken as mPPS, and the frame data is everything after them.
		// Example: a 100-byte key frame whose second start code begins at 20 gives a 20-byte mSPS,
		// an mPPS from bytes 20 to 27, and 72 returned bytes.
		if(mPPS == null) {
			int len = 8;
			mPPS = new byte[len];
			System.arraycopy(data, end, mPPS, 0, mPPS.length);
		}
		int length = end + 8;
		int rest_length = data.length - length;//这里的end相当于第一个SPS的最后一位，+8就进入了IDR帧的第一位
		StripHeader = new byte[rest_length];
		System.arraycopy(data, length, StripHeader, 0, StripHeader.length);
		return StripHeader;	//去掉数据的0001头信息和SPS_PPS信息
	}

	// nalUnit: data after this NAL unit, header: NAL payload, rest: leading start code
	public boolean getNextNALUnit(byte[]  in, ByteBuffer nalUnit, ByteBuffer header, ByteBuffer rest, boolean endOfBuffer) {

		// Callers pass buffers in write mode with room for in.length bytes. On success all three
		// are flipped for reading; every failure returns before any of them is written.
		int len = in.length;

		if (len == 0) {
			return false;
		}
		//跳过开头的0
		int start = 0;
		while ( start < len && in[start] == 0) {
			++start;
		}

		if (start == len) {
			return false;
		}

		//检查起始码0001
		if (start < 2 || in[start] != 1) {
			// A start code needs at least two zeros before the 1, so input such as 00 01 is
			// rejected.
			return false;
		}

		++start; // skip 000001
		int end = start;
		//寻找下一个起始码：前面有两个0的1
		while (end < len && (in[end] != 0x1 || in[end-1] != 0 || in[end-2] != 0)) {
			// end stops on the 1 of the next 00 00 01, which also matches the tail of a four-byte
			// 00 00 00 01. Example: 00 00 00 01 X Y 00 00 01 Z W gives start 4, end 8 and dataEnd
			// 6, so header gets X Y, rest gets 00 00 00 01, and nalUnit gets the five bytes from
			// index 6.
			++end;
		}

		if (end == len) {
			if (endOfBuffer) {
				end = len + 2;
			} else {
				return false;
			}
		}

		int dataEnd = end - 2;
		// Steps back over zeros before the next start code, such as the extra zero of a four-byte
		// code, so they stay out of header.
		while (in[dataEnd-1] == 0) {
			--dataEnd;
		}

		int nalLen = dataEnd - start;

		// At least two bytes must follow the 1 of the next start code, otherwise nothing is
		// extracted.
		if (end  + 2 >= len) {
			return false;
		}

		nalUnit.put(in, dataEnd, len - dataEnd);
		((Buffer) nalUnit).flip();

		int pos = start;
		header.put(in, pos , nalLen);
		((Buffer) header).flip();

		rest.put(in, 0, start);
		((Buffer) rest).flip();

		return true;
	}


	//release codec
	public void releaseCodec() {
		// mCodec must not be null here. Clearing it and the flag makes the next key frame create a
		// fresh decoder in initialize.
		mCodec.stop();
		mCodec.release();
		mCodec = null;
		mIsCodecInitialized = false;
		mMediaFormat = null;

		mLast_out_buf_index = -1;
	}

	//get data
	public byte[] getData() {
	
		return null;
	}

}
