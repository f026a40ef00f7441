package com.jalreto.stack.a.a.a.a;

/**
 * Stand-in for the SIP response type of the SIP stack that the client was built on; that stack
 * is not to be had.
 */
public class b {

}
