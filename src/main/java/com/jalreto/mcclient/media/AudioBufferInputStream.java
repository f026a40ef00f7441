package com.jalreto.mcclient.media;

import com.jalreto.util.CommonUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * An <code>InputStream</code> that uses a jitter buffer as its data source.
 */
public abstract class AudioBufferInputStream extends InputStream {

	/**
	 * Subclasses may replace this in resize(), so write() reads the field on every call.
	 */
	protected AudioBufferSource jitterBuffer;

	protected String name;
	
	protected int frameSize;
	
	protected boolean substituteActive = false;
	
	protected AudioProcessing audioProcessing = null;
	
	protected PcmBuffer pcmBuffer;
	
	/** The sole buffer for the read() method. */
	private byte[] singleByte = new byte[1];
	
	
	/**
     * Creates an input stream that uses the given jitter buffer as the 
	 * data source and keeps the given buffer name.  
     */
    public AudioBufferInputStream(AudioBufferSource jb, String name, int frameSize, 
			AudioProcessing audioProcessing) {
		jitterBuffer = jb;
		this.name = name;
		this.frameSize = frameSize;
		this.audioProcessing = audioProcessing;
		pcmBuffer = new PcmBuffer();
	}

	
	/**
     * Prepares the jitter buffer to receive RTP audio data of the given
     * size.
     *  
     * @param len The length of the data (in bytes) of an RTP packet.
     */
    protected abstract void resize(int len);

	
	/**
	 * Adds audio samples from RTP payload to the jitter buffer.
	 * If the payload exceeds the frame size of the jitter buffer,
	 * the buffer is resized first.
	 * 
	 * @param payload RTP payload
	 * @param len length of the RTP payload
	 */
	public final void write(int seqNo, byte[] payload, int len) {
		// A packet longer than the current frame size triggers resize() before put, so the payload
		// fits.
		if (jitterBuffer.getFrameSize() < len) {
			if (com.jalreto.stack.gov.nist.a.c.a)CommonUtils.getLogger().log(2, "AudioBufferInputStream.write(): JitterBuffer frame size too small, must be adjusted.");
			resize(len);	
		}
		jitterBuffer.put(seqNo, payload, len);
	}
	
	
	/**
	 * Set whether the audio processing resource handles the output stream.
	 * 
	 * @param value True to have audio redirected through the audio
	 * processing resource.
	 */
	public final void setSubstitute(boolean value) {
		// Only logs on an actual change; subclasses read substituteActive.
		if (substituteActive != value) {
			substituteActive = value;
			if (substituteActive) {
				if (com.jalreto.stack.gov.nist.a.c.a)CommonUtils.getLogger().log(0, "AudioBufferInputStream: switching to RTP data substitute resource.");
			} else {
				if (com.jalreto.stack.gov.nist.a.c.a)CommonUtils.getLogger().log(0, "AudioBufferInputStream: switching back to comfort noise RTP data substitute");
			}
		}
	}
	
	
	/**
	 * Flush the buffers on the input stream
	 */
	protected abstract void flush();
	
	
	/**
	 * Get the audio gain
	 */
	protected abstract float getGain();
	

	@Override
	public synchronized int read() throws IOException {
		return read(singleByte, 0, 1) == 1 ? singleByte[0] & 0xFF : -1;
	}
	
	
	/**
     * Reads audio samples into the given array.
     * 
     * @return the number of samples read
     */
    public abstract int readSamples(short[] s,int off, int len);

    /**
     * Subclasses may leave this empty.
     */
    protected abstract void clearBuffer();
	
	

}
