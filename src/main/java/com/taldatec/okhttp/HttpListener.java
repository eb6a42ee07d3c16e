package com.taldatec.okhttp;

import org.json.JSONObject;

/**
 * The reply of an HttpUtils request, on the main thread.
 */
public interface HttpListener {
    void onSuccess(JSONObject data);

    void onFailure(String error);
}
