package com.jalreto.mcclient.media;

import com.jalreto.mcclient.AppConfig;
import com.jalreto.util.CommonUtils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * <p/>
 * Base output stream that receives captured microphone audio and stores it
 * in a ring buffer for later processing.
 * </p>
 *
 */
public abstract class MicRecorderOutputStream extends OutputStream {

    /**
     * True while the output stream is paused.
     */
    protected volatile boolean paused = false;

    /* A ring buffer for the captured audio data. */
    protected RingBuffer ringBuffer;

    /* A sole buffer for the write method. */
    protected byte[] singleByte;
    protected PcmBuffer audioBuffer;

    protected AudioProcessing audioProcessing = null;

    protected int bufferSize;
    protected int defaultFrame;

    /**
     * Instance of the gain controller
     */
    protected MicGainControl gainControl;

    /**
     * Create a new instance.
     *
     * @param size            The size of the requested ring buffer.
     * @param audioProcessing The audioProcessing we're expected to route audio is to; can be null.
     */
    public MicRecorderOutputStream(int size, AudioProcessing audioProcessing) {
        this.bufferSize = size;
        this.singleByte = new byte[1];
        this.audioBuffer = new PcmBuffer();
        // Read once at construction.
        this.defaultFrame = AppConfig.getDefaultFrame();
        this.audioProcessing = audioProcessing;
        this.gainControl = new MicGainControl();
        // Capacity comes from the size argument; resetBuffer reuses the same size.
        this.ringBuffer = new RingBuffer(this.bufferSize);

    }

    /**
     * Pushes audio into the ring buffer. No processing is done on the sample
     * data at this point.
     *
     * @param audio  The audio buffer to process.
     * @param offset The offset of the processing.
     * @param length The length of the processed buffer.
     */
    private void pushAudio(byte[] audio, int offset, int length) {
        if (com.jalreto.stack.gov.nist.a.c.e) {
            CommonUtils.getLogger().debug(this.getClass().getName() + " write() pushing audio");
        }

        // Writes lock the ring buffer object, so readers using getBuffer() must lock the same
        // object.
        synchronized (this.ringBuffer) {
            this.ringBuffer.write(audio, offset, length);
        }
    }

    /**
     * Swaps in a new, empty buffer; anyone holding the old reference from getBuffer() keeps the
     * old one.
     */
    private void resetBuffer() {

        this.ringBuffer = new RingBuffer(this.bufferSize);
    }

    /**
     * Call this method to get a reference to the RingBuffer where writing to the
     * output stream is actually performed.
     */
    public final RingBuffer getBuffer() {

        return this.ringBuffer;
    }

    public abstract void processSamples(short[] output, int offset, int length);

    /**
     * Marks the output stream as paused.
     */
    public final void pause() {

        // Only sets the flag; write() in this class still pushes audio while paused.
        this.paused = true;
    }

    /**
     * Clears the paused flag.
     */
    public final void resume() {

        this.paused = false;
    }

    @Override
    public void close() throws IOException {
        if (com.jalreto.stack.gov.nist.a.c.a) {
            CommonUtils.getLogger().log(0, this.getClass().getName() + " close() called");
        }
        super.close();
    }

    /**
     * Test to see if the recorder output is paused.
     *
     * @return True if paused.
     */
    public final boolean isPaused() {

        return this.paused;
    }

    //------------------------ Convenience routines (write array etc)

    @Override
    public void write(int oneByte) {
        // Reuses singleByte instead of allocating for every byte.
        this.singleByte[0] = (byte) oneByte;
        write(this.singleByte);
    }

    /* Overridden write routines to send the buffer to the ring buffer
       * for later processing.
       */
    @Override
    public void write(byte[] buffer) {
        // A null buffer throws here, before the catch in write(byte[], int, int).
        write(buffer, 0, buffer.length);
    }


    @Override
    public void write(byte[] buffer, int offset, int length) {
        // RuntimeExceptions from the ring buffer are logged and swallowed, so the recorder's write
        // never fails; that chunk of audio is lost.
        try {
            if (com.jalreto.stack.gov.nist.a.c.e) {
                CommonUtils.getLogger().debug("MicRecorderOutputStream write() called by recorder.  off: " + offset + ", len: " + length);
            }

            pushAudio(buffer, offset, length);

        } catch (RuntimeException ex) {
            if (com.jalreto.stack.gov.nist.a.c.a) {
                CommonUtils.getLogger().log(4, "Exception in MicRecorderOutputStream write(): " + ex.toString());
            }
        }
    }


}
