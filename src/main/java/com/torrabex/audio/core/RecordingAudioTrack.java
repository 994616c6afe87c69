package com.torrabex.audio.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import java.io.File;

/**
 * An AudioTrack that can copy every write into a WAV file. It also builds a second internal
 * AudioTrack with the same settings, released with this one.
 */
public class RecordingAudioTrack extends AudioTrack {

    private AudioTrack track;

    private Context context;
    private String fileName = "record.txt";
    private String filePath;
    private boolean recording = false;
    private int bufferSize = 0;
    private int writtenFrames = 0;

    private WavWriter wavWriter = null;

    public RecordingAudioTrack(Context context, int streamType, int sampleRateInHz,
                               int channelConfig, int audioFormat, int bufferSizeInBytes, int mode) {
        super(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
        this.context = context;
        this.bufferSize = bufferSizeInBytes;

        track = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes, mode);
    }

    @SuppressLint("NewApi")
    public void startRecording() {
        // getExternalFilesDirs needs API 19; on earlier versions recording never starts.
        if (Build.VERSION.SDK_INT >= 19) {
            if(wavWriter == null) {
                File[] dirs;
                String dirPath;
                dirs = context.getExternalFilesDirs(null);
                // The last external files directory is used, which is secondary storage if one
                // exists; while that volume is unavailable its entry is null and recording does not
                // start.
                if (dirs[dirs.length - 1] == null) {
                    return;
                }
                dirPath = dirs[dirs.length - 1].getAbsolutePath();
                new File(dirPath).mkdirs();
                File file = new File(dirPath, fileName);
                filePath = file.getAbsolutePath();

                StackTraceElement[] stackElem = new Throwable().getStackTrace();
                Log.i(stackElem[0].getClassName(), String.format("wave file %s", filePath));
                wavWriter = new WavWriter();
                wavWriter.open(filePath);
                recording = true;
            }
        }
    }

    public void stopRecording() {
        if(wavWriter != null) {
            wavWriter.close();
            recording = false;
            wavWriter = null;
        }
    }

    @Override
    public int write(short[] audioData, int offsetInShorts, int sizeInShorts) {
        writtenFrames += sizeInShorts;
        // The counter resets only on an exact match with bufferSize, so a total that jumps past it
        // is never reset.
        if(writtenFrames == bufferSize) {
            writtenFrames = 0;
        }

        // The copy is written before playback; write returns whatever the AudioTrack base write
        // returns.
        if(recording) {
            wavWriter.write(audioData, offsetInShorts, sizeInShorts);
        }

        return super.write(audioData, offsetInShorts, sizeInShorts);
    }

    @Override
    public void release() {
        track.release();
        super.release();
    }
}
