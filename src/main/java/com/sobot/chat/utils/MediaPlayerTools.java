package com.sobot.chat.utils;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice message at a time.
 */
public class MediaPlayerTools {
    private static final MediaPlayerTools instance = new MediaPlayerTools();
    private MediaPlayer player;
    private MediaPlayer.OnCompletionListener playing;

    public static MediaPlayerTools getInstance() {
        return instance;
    }

    /** A voice still playing ends as at its completion before the next one starts. */
    public void play(String path, MediaPlayer.OnCompletionListener onDone) throws IOException {
        if (player != null && playing != null) {
            playing.onCompletion(player);
        }
        stop();
        player = new MediaPlayer();
        player.setDataSource(path);
        player.setOnCompletionListener(onDone);
        player.prepare();
        player.start();
        playing = onDone;
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
            playing = null;
        }
    }
}
