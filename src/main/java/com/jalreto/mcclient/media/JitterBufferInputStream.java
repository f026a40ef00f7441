package com.jalreto.mcclient.media;

import com.jalreto.mcclient.AppConfig;
import com.jalreto.util.CommonUtils;

/**
 * Reads audio samples from the jitter buffer. When no frame is ready, samples
 * from the PCM buffer are returned instead; read frames are passed on as the
 * far-end signal for echo cancellation when it is enabled.
 *
 */
public final class JitterBufferInputStream extends AudioBufferInputStream {

    byte [] byteBuffer = null;

    /**
     * Read once per stream.
     */
    private final boolean aecEnabled = AppConfig.isAecEnabled();

    /**
     * Creates an input stream that uses the given jitter buffer as the
     * data source and keeps the given buffer name.
     */
    public JitterBufferInputStream(AudioBufferSource jb, String name,
                                   int frameSize,
                                   AudioProcessing audioProcessing) {
        super(jb, name, frameSize, audioProcessing);
    }

    /**
     * A null array throws, a negative len throws, and len 0 returns 0 without touching the jitter
     * buffer.
     */
    @Override
    public final synchronized int readSamples(short[] s, int off, int len) throws NullPointerException, IndexOutOfBoundsException
    {

        int readCount = 0;

        if (s == null) {
            if (com.jalreto.stack.gov.nist.a.c.a) CommonUtils.getLogger().log(3, "b is null, throwing exception");
            throw new NullPointerException("b is null ");
        }
        if (len < 0) {
            throw new IndexOutOfBoundsException("len is negative");
        }
        if (len == 0) {
            if (com.jalreto.stack.gov.nist.a.c.a)
                CommonUtils.getLogger().log(0, "len == 0, return 0");
            return readCount;
        } else {

            // Grows to s.length and never shrinks, so it is reused across calls.
            if (byteBuffer == null || byteBuffer.length < s.length) {
                byteBuffer = new byte [s.length];
            }

            // frames in state 1 hold audio that can be read
            AudioFrame audioFrame = jitterBuffer.next();
            // A frame that is not ready is consumed, and at most 160 samples from pcmBuffer are
            // returned instead. For example, len 320 yields 160.
            if (audioFrame.state != 1) {

                len =
                        Math.min(len, 160);
                readCount = pcmBuffer.fill(len);
                System.arraycopy(pcmBuffer.samples, 0, s, off, readCount);
            }
            else {

                // If one frame does not fit in len, 0 is returned and the frame taken from next()
                // is not used.
                if (jitterBuffer.getFrameSize() + readCount <= len) {


                    int index = 0;

                    while (audioFrame.state == 1) {

                        int tempAudioFrameLength = jitterBuffer.getFrameSize();
                        System.arraycopy(audioFrame.data, 0, byteBuffer, index, tempAudioFrameLength);
                        readCount += tempAudioFrameLength;
                        index += tempAudioFrameLength;

                        // Stops when less than one frame of room is left. For example, with frame
                        // size 160, len 480 takes three frames and len 400 takes two.
                        if ((len - readCount) < jitterBuffer.getFrameSize())
                            break;
                        else
                            audioFrame = jitterBuffer.next();
                    }


                    AudioMixer.decode(byteBuffer, s, off, readCount);
                    if (audioProcessing != null && aecEnabled){
                        // Only a multiple of 80 goes to echo cancellation. For example, readCount
                        // 200 gives remainder 40 and aecLength 160.
                        int remainder =  readCount % 80;
                        int aecLength = readCount - remainder;
                        if(aecLength > 0) {
                            audioProcessing.aecFillFarend(s, off, aecLength);
                        }
                    }

                    MicCapture.getInstance().notifyAudioRead();
                }


                }

        }

        return readCount;
    }

    @Override
    protected final void clearBuffer() {

    }

    @Override
    protected final void resize(int len) {
        // Frames queued in the old buffer are not carried over to the new one.
        jitterBuffer = new AudioBufferSource(len, 20);
    }

    @Override
    protected final void flush() {

    }

    @Override
    protected final float getGain() {
        // A constant gain, independent of any setting.
        return 8.0f;
    }

}
