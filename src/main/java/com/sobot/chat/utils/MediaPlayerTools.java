package com.sobot.chat.utils;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays one voice message at a time.
 */
public class MediaPlayerTools {
    private static final MediaPlayerTools instance = new MediaPlayerTools();
    private MediaPlayer player;

    public static MediaPlayerTools getInstance() {
        return instance;
    }

    public void play(String path, MediaPlayer.OnCompletionListener onDone) throws IOException {
        stop();
        player = new MediaPlayer();
        player.setDataSource(path);
        player.setOnCompletionListener(onDone);
        player.prepare();
        player.start();
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
