/*
 * Collects a title and a body for the agents and posts them through ZhiChiApi.postMsg with the
 * intent's "uid". checkInput keeps the submit button enabled only while both fields hold non-blank
 * text, and text watchers are attached to both fields. A reply with code "1" shows a toast and
 * sends empty message 1 to the handler. Any other reply, and any error, shows a failure toast and
 * runs checkInput again. close() finishes the screen and can first set RESULT_CLOSE_CHAT.
 */
package com.sobot.chat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sobot.chat.api.ResultCallback;
import com.sobot.chat.api.ZhiChiApi;
import com.sobot.chat.api.model.CommonModel;
import com.sobot.chat.utils.ResourceUtils;

/**
 * Leaves a message for the agents. exitType 1 closes the chat too, 2 returns 200 to the chat.
 */
public class SobotPostMsgActivity extends Activity {

    /** The result that asks the chat to close as well. */
    static final int RESULT_CLOSE_CHAT = 201;

    /**
     * Default to 0 and false when the intent lacks "exitType" or "exitFlag".
     */
    int exitType;
    boolean exitFlag;
    Handler handler;
    private EditText title;
    private EditText content;
    private View submit;

    /**
     * The cast to T is unchecked, so asking for the wrong view type fails with ClassCastException
     * where the result is assigned.
     */
    private <T extends View> T find(String name) {
        return findViewById(ResourceUtils.getIdByName(this, "id", name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdByName(this, "layout", "sobot_post_msg_activity"));
        exitType = getIntent().getIntExtra("exitType", 0);
        exitFlag = getIntent().getBooleanExtra("exitFlag", false);
        handler = new PostMsgHandler(this);
        title = find("sobot_post_title");
        content = find("sobot_post_content");
        submit = find("sobot_post_submit");
        title.addTextChangedListener(new PostMsgTitleWatcher(this));
        content.addTextChangedListener(new PostMsgContentWatcher(this));
        // Runs once before any typing, so submit starts disabled when the fields are empty.
        checkInput();
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                post();
            }
        });
    }

    void checkInput() {
        // Trimming means whitespace-only input does not count; a title of "  " keeps the button
        // off.
        submit.setEnabled(title.getText().toString().trim().length() > 0 && content.getText().toString().trim().length() > 0);
    }

    private void post() {
        // Disabled first, so a second tap cannot post again while the request is pending; only
        // checkInput in the failure path turns it back on.
        submit.setEnabled(false);
        new ZhiChiApi(this).postMsg(getIntent().getStringExtra("uid"), title.getText().toString().trim(),
                content.getText().toString().trim(), new ResultCallback<CommonModel>() {
                    @Override
                    public void onSuccess(CommonModel result) {
                        if ("1".equals(result.getCode())) {
                            Toast.makeText(SobotPostMsgActivity.this, "留言成功", Toast.LENGTH_SHORT).show();
                            handler.sendEmptyMessage(1);
                        } else {
                            // Other codes reuse the failure path, with a null exception and the
                            // code as the message.
                            onFailure(null, result.getCode());
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String msg) {
                        Toast.makeText(SobotPostMsgActivity.this, "留言失败", Toast.LENGTH_SHORT).show();
                        // Re-checks the fields rather than simply re-enabling, so the button stays
                        // off if a field was emptied while the request was pending.
                        checkInput();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }
                });
    }

    /** Closes this screen; closeChat closes the chat behind it as well. */
    static void close(SobotPostMsgActivity a, boolean closeChat) {
        // Without closeChat the result stays whatever was set before, which is RESULT_CANCELED
        // unless something else set one.
        if (closeChat) {
            a.setResult(RESULT_CLOSE_CHAT);
        }
        a.finish();
    }
}
