/*
 * Static routines convert frame buffers between YUV 4:2:0 layouts (planar, interleaved chroma in
 * either order, and packed 4:2:2 input). Most copy the width*height luma block unchanged and then
 * rearrange the chroma after it, sized frameSize/4 per plane, which fits even dimensions. None
 * keeps state. Callers supply output buffers of at least width*height*3/2 unless the method
 * allocates its own.
 */
package com.oblerex.conference7.service;

public class ColorFormatConvertor {
	// conversion from one to another
	public static byte[] YV12toYUV420PackedSemiPlanar(final byte[] input,final byte[] output, final int width,final int height) {
		final int frameSize = width * height;
		final int qFrameSize = frameSize / 4;

		System.arraycopy(input, 0, output, 0, frameSize);
		// Interleaves the V-first YV12 planes as U then V. For 4x4, frameSize is 16 and qFrameSize
		// is 4, so output[16]=input[20] (U) and output[17]=input[16] (V).
		for (int i = 0; i < qFrameSize; i++) {
			output[frameSize + i * 2] = input[frameSize + i + qFrameSize];
			output[frameSize + i * 2 + 1] = input[frameSize + i];
		}
		return output;
	}

	public static byte[] NV21toYUV420SemiPlanar(final byte[] input,final byte[] output, final int width,final int height) {
		final int frameSize = width * height;
		final int qFrameSize = frameSize / 4;

		// copy y
		System.arraycopy(input, 0, output, 0, frameSize);

		// Swaps each interleaved VU pair into UV order; input and output offsets advance together.
		for (int i = 0; i < qFrameSize; i++) {
			output[frameSize + i * 2] = input[frameSize + i * 2 + 1];
			output[frameSize + i * 2 + 1] = input[frameSize + i * 2];
		}
		return output;
	}

	public static int  nv21_to_i420(byte[] pSrc, byte[] pDst, int mWidth, int mHeight)
	{
		// Null buffers give -1 instead of an exception; success returns 0.
		if ((pDst == null) || (pSrc == null))
			return -1;

		int frameSize = mWidth * mHeight;
		int qFrameSize = frameSize / 4;

		int iPos = 0;

		int U = iPos + frameSize;
		int V = U + qFrameSize;

		System.arraycopy(pSrc, 0, pDst, 0, frameSize);

		int i = 0;
		for(i = 0; i < qFrameSize; i++)
		{
			// In NV21 the odd chroma bytes are U and the even ones are V, so they split into the U
			// plane at frameSize and the V plane at frameSize+qFrameSize.
			pDst[U + i] = pSrc[frameSize + i * 2 + 1];
			pDst[V + i] = pSrc[frameSize + i * 2];
		}

		return 0;
	}

	public static int  yv12_to_i420(byte[] pSrc, byte[] pDst, int mWidth, int mHeight)
	{
		int frameSize = mWidth * mHeight;
		int qFrameSize = frameSize / 4;

		// YV12 stores V before U, I420 stores U before V
		int V = frameSize;
		int U = frameSize + qFrameSize;

		System.arraycopy(pSrc, 0, pDst, 0, frameSize);

		// The source plane at offset U goes to the first chroma slot, so the names U and V
		// describe source offsets.
		System.arraycopy(pSrc, U, pDst, V, qFrameSize);
		System.arraycopy(pSrc, V, pDst, U, qFrameSize);

		return 0;
	}

	// Swaps the interleaved chroma bytes; returns the index of the last byte written.
	public static int  samsungDeviceNV21Convert(byte[] pSrc, byte[] pDst, int mWidth, int mHeight)
	{
		int frameSize = mWidth * mHeight;
		int qFrameSize = frameSize / 4;

		int iPos = 0;
		int mPos = 0;

		int i = 0;

		int U = iPos + frameSize;
		int iPos2 = 0;

		System.arraycopy(pSrc, 0, pDst, 0, frameSize);

		for(i = 0; i < qFrameSize; i++)
		{
			mPos = U + 2 * i;
			iPos2 = mPos + 1;
			pDst[mPos] = pSrc[iPos2];
			pDst[iPos2] = pSrc[mPos];
		}

		// After the loop iPos2 is frameSize+2*qFrameSize-1, for example 16+8-1=23 for 4x4. With
		// qFrameSize 0 it stays 0.
		return iPos2;
	}


	public static void yuv422_to_yuv420(byte[] pSrc, byte[] pDst, int mWidth, int mHeight)
	{
		int Y1 = 0;

		int Y2 = 0;
		byte U2 = 0;
		byte V2 = 0;

		int y420index = 0;

		int frameSize = mWidth * mHeight;
		int qFrameSize = frameSize / 4;

		int Y = 0;
		int U = frameSize;
		int V = U + qFrameSize;

		int line = 0;
		int col = 0;
		// Each pass reads two packed rows (2 bytes per pixel, laid out Y U Y V per pixel pair) and
		// writes two luma rows. For each pixel pair it writes one U and one V sample, averaged
		// over the two rows for vertical subsampling.
		for(line=0; line < mHeight; line+=2)
		{
			Y1 = line * mWidth * 2;
			Y2 = (line + 1) * mWidth * 2;

			y420index=line * mWidth;
			Y=y420index+mWidth;
			for(col=0;col<mWidth*2;col+=4)
			{

				pDst[y420index+0] = pSrc[Y1+0];
				pDst[y420index+1] = pSrc[Y1+2];
				pDst[Y+0] = pSrc[Y2 + 0];
				pDst[Y+1] = pSrc[Y2+2];

				// Masking with 0xFF treats bytes as unsigned before averaging, so bytes 200 and
				// 100 average to 150, where signed values would give 22.
				U2 = (byte)(((pSrc[Y1 + 1] & 0xFF) + (pSrc[Y2 + 1] & 0xFF))/2);
				V2 = (byte)(((pSrc[Y1 + 3] & 0xFF) + (pSrc[Y2 + 3] & 0xFF))/2);

				pDst[U] = U2;
				pDst[V] = V2;

				U += 1;
				V += 1;
				Y1 += 4;
				Y2 += 4;
				y420index+=2;
				Y+=2;
			}
		}//for line
	}

	public static int nv12_to_i420(byte[] pSrc, byte[] pDst, int mWidth, int mHeight)
	{
		int frameSize = mWidth * mHeight;
		int qFrameSize = frameSize / 4;

		int iPos = 0;

		int U = iPos + frameSize;
		int V = iPos + frameSize + qFrameSize;

		System.arraycopy(pSrc, 0, pDst, 0, frameSize);

		for(int i = 0; i < qFrameSize; i++)
		{
			// NV12 interleaves U first, so even bytes fill the U plane and odd bytes fill the V
			// plane.
			pDst[U + i] = pSrc[frameSize + i * 2];
			pDst[V + i] = pSrc[frameSize + i * 2 + 1];
		}

		return 0;
	}

	public static byte[] NV12ToYUV420(int width, int height, int strideWidth, int sliceHeight, byte[] data) {
		byte[] ret = new byte[width * height * 3 / 2];
		int pos = width * height;
		for (int i = 0; i < height; i++) {
			System.arraycopy(data, i * strideWidth, ret, i * width, width);
		}
		int pos1 = width * height / 4 + width * height;
		for (int i = 0; i < height / 2; i++) {
			// Chroma rows start at sliceHeight*strideWidth. For example, stride 704 and slice
			// height 480 put chroma row 0 at 337920, and the padding past width in each row is
			// skipped.
			int rpos = (sliceHeight + i) * strideWidth;
			for (int j = 0; j < width / 2; j++) {
			ret[pos++] = data[rpos++];
			ret[pos1++] = data[rpos++];
			}
		}
		return ret;
	}

	public static void NV21ToNV12(byte[] nv21,byte[] nv12,int width,int height){
		if(nv21==null||nv12==null)return;
		int framesize = width*height;
		int i = 0, j = 0;
		System.arraycopy(nv21, 0, nv12, 0, framesize);
		for (i = 0; i < framesize; i++) {
			nv12[i] = nv21[i];
		}
		// Each pass writes one VU pair into UV order in nv12.
		for (j = 0; j < framesize/2; j+=2) { 
			nv12[framesize + j] = nv21[j+framesize+1]; 
		}
		for (j = 0; j < framesize/2; j+=2) {
			nv12[framesize + j+1] = nv21[j+framesize];
		}
	}

	public static byte[] YUV420ToNV(int width, int height, byte[] data, boolean is_nv21) {
		byte[] ret = new byte[data.length];
		int pos = width * height;
		System.arraycopy(data, 0, ret, 0, pos);
		int pos1 = width * height / 4 + width * height;
		// For NV21 it writes V (read from the V plane at pos1) and then U; for NV12 it writes U
		// and then V. ret has data's length, so any bytes past the 4:2:0 frame stay zero.
		if (is_nv21) {
		    int start1 = width * height;
		    int start2 = pos1;
		    for (int i = 0; i < width * height / 4; i++) {
		        ret[pos++] = data[start2++];
		        ret[pos++] = data[start1++];
		    }
		} else {
		    int start1 = width * height;
		    int start2 = pos1;
		    for (int i = 0; i < width * height / 4; i++) {
		        ret[pos++] = data[start1++];
		        ret[pos++] = data[start2++];
		    }
		}
		return ret;
	}
}
