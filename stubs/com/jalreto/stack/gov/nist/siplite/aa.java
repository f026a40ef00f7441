package com.jalreto.stack.gov.nist.siplite;

/**
 * Stand-in for the timeout event type of the SIP stack that the client was built on; that stack
 * is not to be had.
 */
public class aa {

}
