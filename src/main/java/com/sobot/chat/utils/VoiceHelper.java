package com.sobot.chat.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice message from the microphone into a file.
 */
public class VoiceHelper {

    /** Told on the main thread when a recording has ended or was cancelled. */
    public interface Callback {
        void onComplete();

        void onCancel();
    }

    private MediaRecorder recorder;
    private File file;
    private Callback callback;
    private boolean failed;

    public void start(File into, Callback whenEnded) throws IOException {
        file = into;
        callback = whenEnded;
        failed = false;
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(into.getPath());
        recorder.prepare();
        recorder.start();
    }

    /** Stops the microphone; the recording waits for end. */
    public void stop() {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                failed = true;
            }
            recorder.release();
            recorder = null;
        }
    }

    /** Ends the recording and tells the callback; returns its file, or null when cancelled or failed. */
    public File end(boolean cancel) {
        stop();
        File recorded = cancel || failed ? null : file;
        Callback whenEnded = callback;
        file = null;
        callback = null;
        if (whenEnded != null) {
            if (cancel) {
                whenEnded.onCancel();
            } else {
                whenEnded.onComplete();
            }
        }
        return recorded;
    }
}
