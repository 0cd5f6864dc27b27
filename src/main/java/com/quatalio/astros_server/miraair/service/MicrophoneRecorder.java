/*
 * Records mono 16-bit PCM at 44100 Hz from the microphone on a background thread and hands each
 * chunk to an IDataHandler as little-endian bytes. Each chunk comes with an AudioHeader. Start()
 * creates and starts a RecordThread, and Stop() sets a volatile flag that the thread checks
 * between reads. When the loop ends, the thread stops and releases the single AudioRecord made
 * when the object was built. Sequence numbers restart from 1 on each run.
 */
package com.quatalio.astros_server.miraair.service;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MicrophoneRecorder {

    public static class AudioProperty{
        public int encoding;
        public int channels;
        public int sampleRate;
        public int framesPerPeriod;
    }

    /**
     * Computed once per class load and given in bytes; the AudioRecord below gets twice this as
     * its internal buffer.
     */
    public final static int minBufferSize = AudioRecord.getMinBufferSize(
            44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
    public AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, minBufferSize * 2);
    public RecordThread recordThread;
    /**
     * Volatile so that a Stop() call from another thread is seen by the recording loop on its next
     * check.
     */
    public volatile boolean stopped = false;
    public long sequenceNumber = 0;
    public IDataHandler dataHandler;

    public MicrophoneRecorder(IDataHandler uh){
        dataHandler = uh;
    }
    public static AudioProperty GetAudioProperty() {
        AudioProperty prop = new AudioProperty();
        prop.encoding = AudioFormat.ENCODING_PCM_16BIT;
        prop.channels = 1;//1:mono
        prop.sampleRate = 44100;
        // Each mono 16-bit frame takes 2 bytes, so frames equal bytes divided by 2; for example,
        // if minBufferSize were 4096, framesPerPeriod would be 2048.
        prop.framesPerPeriod = minBufferSize/2;
        return prop;
    }

    public class RecordThread extends Thread{
        @Override
        public void run() {
            audioRecord.startRecording();
            int bufferReadResult;
            // The buffer holds shorts, so minBufferSize/2 samples make one read cover
            // minBufferSize bytes.
            int sz = getBufferSize()/2;
            short[] byteBuffer = new short[sz];
            // Reset to 0 so that nextSequenceNumber's pre-increment gives this run's first chunk
            // sn 1.
            setSequenceNumber(0);
            IDataHandler dh;
            try {
            while(!isStopped()){
                // read returns the number of shorts filled, or a negative error code that ends the
                // loop.
                bufferReadResult = getAudioRecord().read(byteBuffer, 0, sz);
                if (bufferReadResult < 0)
                    break;
                dh = getDataHandler();
                // A read of zero samples, or no handler set, sends nothing and does not use up a
                // sequence number.
                if(dh!=null && bufferReadResult > 0){
                    IDataHandler.AudioHeader ah = new IDataHandler.AudioHeader();
                    ah.bitsPerSample = 16;
                    ah.channels = 1;//mono
                    ah.codec = IDataHandler.AudioCodec.eAudio_PCM;
                    ah.secure = false;
                    // Bytes equal samples times 2; for example, 2048 samples give dataSize 4096.
                    ah.dataSize = bufferReadResult * 2;
                    ah.sn = nextSequenceNumber();
                    ah.framesPerSecond = sz/ah.channels;
                    ah.timestamp = SystemClock.elapsedRealtime();
                    ByteBuffer bf = ByteBuffer.allocate(ah.dataSize);
                    // Little-endian order puts each sample's low byte first in the array sent to
                    // the handler.
                    bf.order(ByteOrder.LITTLE_ENDIAN);
                    int i = 0;
                    // Only the samples filled by this read are copied, so the byte array is
                    // exactly dataSize long.
                    while(i!=bufferReadResult){
                        bf.putShort(byteBuffer[i]);
                        i++;
                    }
                    byte[] byteBuffer2 = bf.array();
                    dh.onDataReady(ah, byteBuffer2);
                }
            }
            } finally {
            // The recorder is stopped and released only here, after the loop sees the stop flag
            // or ends with an error, so this happens after the current read returns.
            getAudioRecord().stop();
            getAudioRecord().release();
            }
        }
    }

    public void Start(){
        recordThread = new RecordThread();
        recordThread.start();
    }

    public void Stop(){
        stopped = true;
    }

    private long setSequenceNumber(long t){
        sequenceNumber = t;
        return sequenceNumber;
    }

    private long nextSequenceNumber(){
        return ++sequenceNumber;
    }

    private static int getBufferSize(){ return minBufferSize; }

    private boolean isStopped(){return stopped;}

    private IDataHandler getDataHandler(){ return dataHandler; }

    private AudioRecord getAudioRecord(){ return audioRecord; }
}
