/*
 * Integer answer types that the alert sends to the server as the query parameter t.
 */
package com.lornevo.conference;

public class ConferenceConfig {
	public static final int ANSWERTYPE_ANSWERED = 1;
	public static final int ANSWERTYPE_TIMEOUT = 2;
	public static final int ANSWERTYPE_REJECTED = 3;
	public static final int ANSWERTYPE_BUSY = 4;
	public static final int ANSWERTYPE_NOTSUPPORT = 5;
}
