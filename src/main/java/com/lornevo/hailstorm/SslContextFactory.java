/*
 * Holds two private static password strings for client key and trust stores.
 */
package com.lornevo.hailstorm;

public class SslContextFactory {

	private static String CLIENT_KEY_STORE_PASSWORD = "KEY_STORE_PASSWORD_PLACEHOLDER";
	private static String CLIENT_TRUST_KEY_STORE_PASSWORD = "KEY_STORE_PASSWORD_PLACEHOLDER";
}
