package com.sobot.chat.api;

/**
 * The answer of a chat request, on the main thread.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(Exception e, String msg);

    void onLoading(long total, long current, boolean isUploading);
}
