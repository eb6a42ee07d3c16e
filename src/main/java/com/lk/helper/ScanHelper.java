/*
 * Posts JSON strings to a caller-given URL through one shared OkHttpClient and hands the response
 * body back on the main thread. Both public send methods go through post, which enqueues the call,
 * and answer, which moves the result onto the main looper; they differ only in which listener they
 * wrap. The result is null when the URL is rejected, the call fails, the status is not successful
 * or the body cannot be read. getImei separately picks a device id string.
 */
package com.lk.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Talks to the PC side of the scan login: JSON POSTs off the main thread, the reply (null on any error)
 * handed back on the main thread.
 */
public class ScanHelper {

    public interface ScanLoginListener {
        void ScanLoginFinish(String result);
    }

    public interface ScanLoginOKListener {
        void ScanLoginOKFinish(String result);
    }

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One static client, so all instances share its connections and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Every result passes through this main-looper Handler, so listeners run on the main thread
     * whichever thread OkHttp used.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /** The device id the PC side knows this phone by: the IMEI where readable, else ANDROID_ID, never null. */
    public static String getImei(Context context) {
        String id = null;
        // Any RuntimeException from the lookup, such as a SecurityException or a null service,
        // leaves id null, so the ANDROID_ID fallback is used.
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (RuntimeException e) {
            // no phone permission, or no telephony
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // The result is never null: it is an empty string when neither id is available.
        return id == null ? "" : id;
    }

    public void ScanFinishWithHttps(String url, String json, final ScanLoginListener listener) {
        post(url, json, new Reply() {
            @Override
            public void on(String result) {
                listener.ScanLoginFinish(result);
            }
        });
    }

    public void LoginOKWithHttps(String url, String json, final ScanLoginOKListener listener) {
        post(url, json, new Reply() {
            @Override
            public void on(String result) {
                listener.ScanLoginOKFinish(result);
            }
        });
    }

    private interface Reply {
        void on(String result);
    }

    private void post(String url, String json, final Reply reply) {
        Request request;
        try {
            // An invalid URL makes the builder throw. This is reported as a null result through
            // the same main-thread path instead of reaching the caller.
            request = new Request.Builder().url(url).post(RequestBody.create(JSON, json)).build();
        } catch (RuntimeException e) {
            answer(reply, null);
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(reply, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body = null;
                try {
                    // A non-2xx response yields null without reading the body.
                    if (response.isSuccessful()) {
                        body = response.body().string();
                    }
                } catch (IOException e) {
                    body = null;
                } finally {
                    // Closing in finally releases the response even when reading the body throws.
                    response.close();
                }
                answer(reply, body);
            }
        });
    }

    private void answer(final Reply reply, final String result) {
        main.post(new Runnable() {
            @Override
            public void run() {
                reply.on(result);
            }
        });
    }
}
