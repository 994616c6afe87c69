/*
 * Streams 16-bit samples into a file and, on close, writes a standard 44-byte WAV header over the
 * front. open truncates the file and reserves room for the header. write appends little-endian
 * samples and counts their bytes, and close builds the header from that count. A failed open
 * leaves file null, which makes write and close do nothing.
 */
package com.torrabex.audio.core;

import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes 16-bit mono 44100 Hz PCM as a RIFF WAV file. The sizes in the header are set on close.
 */
public class WavWriter {

    private RandomAccessFile file;
    private int dataSize;

    public void open(String path) {
        try {
            file = new RandomAccessFile(path, "rw");
            file.setLength(0);
            // Zero bytes hold the header's place until close knows the data size.
            file.write(new byte[44]);
            dataSize = 0;
        } catch (IOException e) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), String.format("Error: %s could not open.\n", path));
            file = null;
        }
    }

    public void write(short[] data, int offset, int count) {
        if (file == null) {
            return;
        }
        byte[] bytes = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            // Low byte first, as WAV is little-endian: 0x1234 is stored as 0x34 then 0x12.
            bytes[i * 2] = (byte) data[offset + i];
            bytes[i * 2 + 1] = (byte) (data[offset + i] >> 8);
        }
        try {
            file.write(bytes);
            dataSize += bytes.length;
        } catch (IOException e) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), "Error: wave could not write.\n");
        }
    }

    public void close() {
        if (file == null) {
            return;
        }
        try {
            file.seek(0);
            file.writeBytes("RIFF");
            // RandomAccessFile writes big-endian, hence reverseBytes. The 36 covers "WAVE", the
            // 24-byte fmt chunk and the data chunk's 8-byte header.
            file.writeInt(Integer.reverseBytes(36 + dataSize));
            file.writeBytes("WAVEfmt ");
            file.writeInt(Integer.reverseBytes(16));
            file.writeShort(Short.reverseBytes((short) 1));
            file.writeShort(Short.reverseBytes((short) 1));
            file.writeInt(Integer.reverseBytes(44100));
            file.writeInt(Integer.reverseBytes(44100 * 2));
            file.writeShort(Short.reverseBytes((short) 2));
            file.writeShort(Short.reverseBytes((short) 16));
            file.writeBytes("data");
            file.writeInt(Integer.reverseBytes(dataSize));
            file.close();
        } catch (IOException e) {
            Log.e(new Throwable().getStackTrace()[0].getClassName(), "Error: wave could not close.\n");
        }
        file = null;
    }
}
