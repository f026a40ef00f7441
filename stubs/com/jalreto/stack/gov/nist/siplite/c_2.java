package com.jalreto.stack.gov.nist.siplite;

import javax.sdp.MediaDescription;
import javax.sdp.SdpParseException;

/**
 * Stand-in for the SDP parameters type of the SIP stack that the client was built on; that stack
 * is not to be had. It holds the media description of a call's SDP (its m= line and attributes)
 * and that of the other side's SDP, as JAIN-SIP's javax.sdp parses them.
 */
public class c_2 {

	private final MediaDescription media;

	private final MediaDescription remote;

	public c_2(MediaDescription media, MediaDescription remote) {
		this.media = media;
		this.remote = remote;
	}

	/**
	 * The media type of the m= line, e.g. "audio": the parameter part of an RTP connection URL.
	 */
	public String b() {
		try {
			return media.getMedia().getMediaType();
		} catch (SdpParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The value of the first crypto attribute, e.g. "1 AES_CM_128_HMAC_SHA1_80 inline:...", or
	 * null when the media description has none.
	 */
	public String getCryptoKey() throws SdpParseException {
		return media.getAttribute("crypto");
	}

	/**
	 * The value of the other side's first crypto attribute, or null when it has none.
	 */
	public String getRemoteCryptoKey() throws SdpParseException {
		return remote.getAttribute("crypto");
	}
}
