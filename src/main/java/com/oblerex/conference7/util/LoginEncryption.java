/*
 * Native login string transforms, backed by util_jni, which is loaded when the class initialises.
 */
package com.oblerex.conference7.util;

public class LoginEncryption {
	static {
        System.loadLibrary("util_jni");
    }
	
	public native static String LoginEncrypt(String password);
	public native static String LoginDecrypt(String password);
}
