package com.jalreto.stack.gov.nist.a;

/**
 * Stand-in for the log switches of the SIP stack that the client was built on: a for debug
 * output, e for trace output. That stack is not to be had.
 */
public class c {

	public static boolean a;

	public static boolean e;
}
