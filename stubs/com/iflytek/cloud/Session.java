/**
 * Stand-in for iFlytek's MSC SDK (see README): the session that the three stand-in services share. No speech engine
 * runs here, so the bytes of audio are taken as the UTF-8 text of the words said, and zero bytes are silence.
 * Audio comes from the microphone (AudioRecord, 100 ms a read) or, with audio_source "-1", from writeAudio.
 */
package com.iflytek.cloud;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class Session<L extends Session.Listener> {
    /** The callbacks that the three services' listeners share. */
    interface Listener {
        void onVolumeChanged(int volume, byte[] data);
        void onBeginOfSpeech();
        void onEndOfSpeech();
        void onError(SpeechError error);
        void onEvent(int eventType, int arg1, int arg2, Bundle obj);
    }

    static final int NO_SPEECH = 10118, NO_MATCH = 20005, BUSY = 10132, INVALID = 10109;

    final Map<String, String> params = new HashMap<>();
    private final String audioPathKey;
    L listener;
    private ByteArrayOutputStream audio;
    private boolean heard, sound;

    Session(String audioPathKey) {
        this.audioPathKey = audioPathKey;
    }

    /** The session has ended with these words heard (none: silence). */
    abstract void end(List<String> heard);

    public boolean setParameter(String key, String value) {
        if (value != null) {
            params.put(key, value);
        } else if (SpeechConstant.PARAMS.equals(key)) {
            params.clear();
        } else {
            params.remove(key);
        }
        return true;
    }

    synchronized boolean isOpen() {
        return audio != null;
    }

    /** Opens a session; one from the microphone runs to its end here. */
    synchronized int open(L listener) {
        if (audio != null) {
            return BUSY;
        }
        this.listener = listener;
        audio = new ByteArrayOutputStream();
        heard = false;
        String source = params.getOrDefault(SpeechConstant.AUDIO_SOURCE, "1");
        if (!source.equals("-1")) {
            record(Integer.parseInt(source));
        }
        return ErrorCode.SUCCESS;
    }

    public synchronized boolean writeAudio(byte[] data, int offset, int length) {
        if (audio == null) {
            return false;
        }
        audio.write(data, offset, length);
        double squares = 0;
        sound = false;
        for (int i = offset; i < offset + length; i++) {
            sound |= data[i] != 0;
            if (i % 2 == offset % 2 && i + 1 < offset + length) {
                squares += Math.pow((short) ((data[i] & 0xff) | data[i + 1] << 8), 2);
            }
        }
        listener.onVolumeChanged((int) Math.min(30, 30 * Math.sqrt(squares / Math.max(1, length / 2)) / 32768), data);
        if (sound && !heard) {
            listener.onBeginOfSpeech();
        }
        heard |= sound;
        return true;
    }

    synchronized void stop() {
        if (audio != null) {
            close();
        }
    }

    public synchronized void cancel() {
        audio = null;
    }

    private void record(int source) {
        int rate = Integer.parseInt(params.getOrDefault(SpeechConstant.SAMPLE_RATE, "16000"));
        byte[] buffer = new byte[rate / 10 * 2];
        AudioRecord recorder = new AudioRecord(source, rate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, buffer.length);
        recorder.startRecording();
        int silence = 0;
        while (silence < Integer.parseInt(heard ? params.getOrDefault("vad_eos", "1000")
                : params.getOrDefault("vad_bos", "5000"))) {
            Arrays.fill(buffer, (byte) 0);
            writeAudio(buffer, 0, Math.max(0, recorder.read(buffer, 0, buffer.length)));
            silence = sound ? 0 : silence + 100;
        }
        recorder.release();
        close();
    }

    private void close() {
        byte[] data = audio.toByteArray();
        audio = null;
        String path = params.get(audioPathKey);
        if (path != null) {
            File file = new File(path).getAbsoluteFile();
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                Log.w("Session", "audio not saved: " + e);
            }
        }
        listener.onEndOfSpeech();
        end(words(data));
    }

    /** The words in a text or in audio: lower case, split on spaces; zero bytes are silence. */
    static List<String> words(byte[] data) {
        String text = new String(data, StandardCharsets.UTF_8).replace("\0", "").trim().toLowerCase();
        return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split("\\s+")));
    }
}
