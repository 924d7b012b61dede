package com.oblerex.conference7.util;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Unit quad spanning clip space from -1 to 1, drawn as a two-triangle strip.
 */
public class Rectangle
{

    private static float[] mVertices = {
         -1.0f,  1.0f, 
          1.0f,  1.0f, 
         -1.0f, -1.0f,
          1.0f, -1.0f
    };

    /**
     * Texture v is 0 at the top vertices, so the first image row appears at the top of the quad.
     */
    private static float[] mTexcoords = {
          0.0f, 0.0f, 
          1.0f, 0.0f,
          0.0f, 1.0f,
          1.0f, 1.0f
    }; 

    /**
     * Strip order is top-left, bottom-left, top-right, bottom-right, giving triangles 0-2-1 and
     * 2-1-3.
     */
    private static byte[] mIndices  = {0, 2, 1, 3};



    public FloatBuffer mVB,mTB;
    protected ByteBuffer mIB;

    public Rectangle()
    {
        ByteBuffer vbb = ByteBuffer.allocateDirect(mVertices.length*4); 
        // Native order is required so that GL reads the floats correctly.
        vbb.order(ByteOrder.nativeOrder());
        mVB = vbb.asFloatBuffer();
        mVB.put(mVertices);
        mVB.position(0);
        

        // a float has 4 bytes so we allocate for each coordinate 4 bytes
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(mTexcoords.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
       
        // allocates the memory from the byte buffer
        mTB = byteBuffer.asFloatBuffer();
        
        // fill the buffer with the texture coordinates
        mTB.put(mTexcoords);
        
        // set the cursor position to the beginning of the buffer
        mTB.position(0);


        // One byte per index, matching GL_UNSIGNED_BYTE in the draw calls.
        mIB = ByteBuffer.allocateDirect(mIndices.length);
        mIB.put(mIndices);
        mIB.position(0);

    }



    public void draw( GL10 gl )
    {
        gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, mIndices.length, GLES20.GL_UNSIGNED_BYTE, mIB);
    }

    public void draw20()
    {
        GLES20.glDrawElements( GLES20.GL_TRIANGLE_STRIP, mIndices.length, GLES20.GL_UNSIGNED_BYTE, mIB);
    }





}
