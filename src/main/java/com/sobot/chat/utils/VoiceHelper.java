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

    public void start(File into) throws IOException {
        file = into;
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(into.getPath());
        recorder.prepare();
        recorder.start();
    }

    /** Stops the recording and returns its file, or null when none was running. */
    public File stop(Callback callback, boolean cancel) {
        File recorded = file;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                recorded = null;
            }
            recorder.release();
            recorder = null;
        }
        file = null;
        if (cancel) {
            callback.onCancel();
        } else {
            callback.onComplete();
        }
        return cancel ? null : recorded;
    }

    public boolean isRecording() {
        return recorder != null;
    }
}
