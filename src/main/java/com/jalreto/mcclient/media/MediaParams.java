/*
 * Declares no members; RtpSession only stores and passes an instance.
 */
package com.jalreto.mcclient.media;

public class MediaParams {

}
