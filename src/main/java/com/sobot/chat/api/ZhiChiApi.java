/*
 * Builds form-encoded POSTs to baseUrl plus an operation name, with baseUrl read from the
 * "sobot_chat_url" manifest meta-data. The asynchronous operations go through call(): it enqueues
 * on one shared OkHttpClient, parses the JSON reply with that operation's Parser on OkHttp's
 * thread, and posts onSuccess or onFailure to the main looper. sendText and poll share request()
 * but run through execute(), which blocks and throws. uploadVoice reads its file on its own thread
 * before handing the request to call().
 */
package com.sobot.chat.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.sobot.chat.api.model.ChatJson;
import com.sobot.chat.api.model.CommonModel;
import com.sobot.chat.api.model.Information;
import com.sobot.chat.api.model.ZhiChiGroup;
import com.sobot.chat.api.model.ZhiChiHistoryMessage;
import com.sobot.chat.api.model.ZhiChiInitModel;
import com.sobot.chat.api.model.ZhiChiMessage;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The chat service's client: form POSTs to the service at the manifest's "sobot_chat_url". Replies go to the
 * callbacks on the main thread; sendText and poll block and are for worker threads.
 */
public class ZhiChiApi {

    /**
     * Runs on OkHttp's callback thread before anything reaches the main thread; any exception it
     * throws turns into onFailure.
     */
    private interface Parser<T> {
        T parse(JSONObject json);
    }

    /**
     * Static, so every instance shares one client and its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Every callback in this class, success, failure or progress, is posted through this handler.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String baseUrl;

    public ZhiChiApi(Context context) {
        String url = null;
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            url = app.metaData == null ? null : app.metaData.getString("sobot_chat_url");
        } catch (PackageManager.NameNotFoundException e) {
            url = null;
        }
        // A missing meta-data entry or a failed package lookup leaves baseUrl empty. The request
        // URL is then only the operation name, which Request.Builder rejects: call() reports this
        // as onFailure, while in sendText and poll the exception reaches the caller unchanged.
        baseUrl = url == null ? "" : url;
    }

    /**
     * Reads the arguments as key/value pairs: a trailing key without a value is dropped, and null
     * values are sent as "". For example, form("a", null, "b") gives {a=""}. LinkedHashMap keeps
     * the field order, and a repeated key keeps its first place but takes the last value.
     */
    private static Map<String, String> form(String... pairs) {
        Map<String, String> form = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            form.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return form;
    }

    private Request request(String op, Map<String, String> params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.add(entry.getKey(), entry.getValue());
        }
        // No separator is added, so baseUrl needs to end with "/" for the operation to form its
        // own path segment.
        return new Request.Builder().url(baseUrl + op).post(body.build()).build();
    }

    private JSONObject execute(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            // A non-2xx status and a JSON parse error both come out as IOException, so the
            // blocking callers catch one type. try-with-resources closes the response on every
            // path.
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return new JSONObject(response.body().string());
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private <T> void call(String op, Map<String, String> params, final Parser<T> parser, final ResultCallback<T> callback) {
        final Request request;
        try {
            // Built inside the try because a malformed URL makes the builder throw, and that
            // failure should reach the callback rather than the caller.
            request = request(op, params);
        } catch (RuntimeException e) {
            fail(callback, new IOException("bad chat url: " + baseUrl, e));
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Re-wrapped in try-with-resources so the body is closed whether parsing succeeds
                // or throws.
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code());
                    }
                    // The parser runs here, off the main thread; only its result is posted.
                    final T result = parser.parse(new JSONObject(r.body().string()));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (Exception e) {
                    // HTTP errors, bad JSON and any exception from the parser all end in
                    // onFailure.
                    fail(callback, e);
                }
            }
        });
    }

    private void fail(final ResultCallback<?> callback, final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // String.valueOf turns a null message into "null", so callbacks reached through
                // this path never get a null msg.
                callback.onFailure(e, String.valueOf(e.getMessage()));
            }
        });
    }

    public void init(Information info, ResultCallback<ZhiChiInitModel> callback) {
        // Any null field of Information is sent as an empty string by form().
        call("init", form("appKey", info.getAppKey(), "uid", info.getUid(), "uname", info.getUname(),
                "realname", info.getRealname(), "phone", info.getPhone(), "email", info.getEmail()), new Parser<ZhiChiInitModel>() {
            @Override
            public ZhiChiInitModel parse(JSONObject json) {
                return ChatJson.initModel(json);
            }
        }, callback);
    }

    public void transfer(String uid, String cid, String groupId, String groupName, int type, ResultCallback<ZhiChiMessage> callback) {
        // type is sent as its decimal text, for example 2 becomes "2".
        call("transfer", form("uid", uid, "cid", cid, "groupId", groupId, "groupName", groupName, "type", String.valueOf(type)),
                new Parser<ZhiChiMessage>() {
                    @Override
                    public ZhiChiMessage parse(JSONObject json) {
                        return ChatJson.message(json);
                    }
                }, callback);
    }

    public void history(String uid, String cid, String cursor, ResultCallback<ZhiChiHistoryMessage> callback) {
        call("history", form("uid", uid, "cid", cid, "cursor", cursor), new Parser<ZhiChiHistoryMessage>() {
            @Override
            public ZhiChiHistoryMessage parse(JSONObject json) {
                return ChatJson.history(json);
            }
        }, callback);
    }

    public void groups(String uid, String appKey, ResultCallback<ZhiChiGroup> callback) {
        call("groups", form("uid", uid, "appKey", appKey), new Parser<ZhiChiGroup>() {
            @Override
            public ZhiChiGroup parse(JSONObject json) {
                return ChatJson.groups(json);
            }
        }, callback);
    }

    /**
     * The parser keeps no state, so one instance serves both evaluate and postMsg.
     */
    private static final Parser<CommonModel> COMMON = new Parser<CommonModel>() {
        @Override
        public CommonModel parse(JSONObject json) {
            return ChatJson.common(json);
        }
    };

    public void evaluate(String cid, String uid, String clientModel, String type, String score, String problem,
                         String suggest, int isresolve, ResultCallback<CommonModel> callback) {
        call("evaluate", form("cid", cid, "uid", uid, "model", clientModel, "type", type, "score", score,
                "problem", problem, "suggest", suggest, "isresolve", String.valueOf(isresolve)), COMMON, callback);
    }

    public void postMsg(String uid, String title, String content, ResultCallback<CommonModel> callback) {
        call("postmsg", form("uid", uid, "title", title, "content", content), COMMON, callback);
    }

    /** Uploads a recorded voice message; the callback hears the bytes sent, then the reply. */
    public void uploadVoice(final String id, final File file, final int duration, final String uid, final String cid,
                            final ResultCallback<CommonModel> callback) {
        // Reading the whole file blocks, so it runs on its own thread. A missing file sends zero
        // bytes, which Base64 encodes as an empty field. A read error ends in onFailure and no
        // request is made.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final byte[] bytes;
                try {
                    bytes = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
                } catch (IOException e) {
                    fail(callback, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The order seen on the main thread for a 4000-byte file is
                        // onLoading(4000, 0), then onLoading(4000, 4000) once the reply parses,
                        // then onSuccess. Both are posted to the same handler, so they cannot
                        // swap. If the request fails, the second progress call never comes.
                        callback.onLoading(bytes.length, 0, true);
                    }
                });
                call("voice", form("id", id, "uid", uid, "cid", cid, "duration", String.valueOf(duration),
                        "file", Base64.encodeToString(bytes, Base64.NO_WRAP)), new Parser<CommonModel>() {
                    @Override
                    public CommonModel parse(JSONObject json) {
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoading(bytes.length, bytes.length, true);
                            }
                        });
                        return ChatJson.common(json);
                    }
                }, callback);
            }
        }, "sobot-voice").start();
    }

    /** Sends a text; blocks. mode 301 asks the robot (the reply carries its answer), 302 goes to the agent. */
    public JSONObject sendText(String uid, String cid, String id, String text, int mode) throws IOException {
        // Throws IOException on network, HTTP or JSON errors. Android refuses network calls on the
        // main thread, so callers must run this on a worker thread. mode is sent as given.
        return execute(request("send", form("uid", uid, "cid", cid, "id", id, "text", text, "mode", String.valueOf(mode))));
    }

    /** What the agent did since the last poll; blocks. */
    public JSONObject poll(String uid, String cid) throws IOException {
        // Same blocking contract as sendText; the raw JSON reply is returned for the caller to
        // read.
        return execute(request("poll", form("uid", uid, "cid", cid)));
    }
}
