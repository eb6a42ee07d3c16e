/*
 * Sends a form-encoded POST on OkHttp's background threads and hands the outcome back through a
 * Handler bound to the main looper, so both listener methods run on the main thread. Every path
 * ends in exactly one listener call. A URL the builder rejects, a network error, a non-2xx status,
 * an unreadable body or unparsable JSON all go through fail. Only a 2xx reply whose body parses as
 * a JSON object reaches onSuccess.
 */
package com.taldatec.okhttp;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Form POSTs to the game's servers; the JSON reply goes to the listener on the main thread.
 */
public class HttpUtils {

    /**
     * One client serves every call, so its connection pool and threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void post(Context context, String url, Map<String, String> params, final HttpListener listener) {
        final Handler handler = new Handler(context.getMainLooper());
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null values are sent as empty fields.
            form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
        }
        Request request;
        try {
            request = new Request.Builder().url(url).post(form.build()).build();
        } catch (RuntimeException e) {
            fail(handler, listener, "bad url: " + url);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(handler, listener, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body().string();
                    // The body is read before the status check, so an error reply is consumed too;
                    // its text is dropped and only the code is reported, e.g. "HTTP 500".
                    if (!response.isSuccessful()) {
                        fail(handler, listener, "HTTP " + response.code());
                        return;
                    }
                    final JSONObject data = new JSONObject(body);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(data);
                        }
                    });
                } catch (Exception e) {
                    fail(handler, listener, e.toString());
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void fail(Handler handler, final HttpListener listener, final String error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(error);
            }
        });
    }
}
