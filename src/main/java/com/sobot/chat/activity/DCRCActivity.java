/*
 * Screen that sends a rating for one chat session, taking cid, uid and current_client_model from
 * the intent's "bundle" extra. A DCRCRatingListener built with this activity is attached to the
 * rating bar. The submit button sends the current score with the two text fields as evaluation
 * type "1". On a reply coded "1" the activity saves the session as evaluated and closes; any other
 * code, or a failure, only shows a toast.
 */
package com.sobot.chat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sobot.chat.api.ResultCallback;
import com.sobot.chat.api.ZhiChiApi;
import com.sobot.chat.api.model.CommonModel;
import com.sobot.chat.utils.ResourceUtils;
import com.sobot.chat.utils.SharedPreferencesUtil;

/**
 * Rates the robot's answers or the agent's service: 5 stars is sent at once, fewer ask for a comment first.
 */
public class DCRCActivity extends Activity {

    float score;
    RatingBar ratingBar;
    View commentLayout;
    private Bundle bundle;

    /**
     * Resolves the view id from its name at run time. The result is cast to whatever type the
     * caller assigns.
     */
    private <T extends View> T find(String name) {
        return findViewById(ResourceUtils.getIdByName(this, "id", name));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdByName(this, "layout", "sobot_dcrc_activity"));
        bundle = getIntent().getBundleExtra("bundle");
        // Uses the robot comment title if present, otherwise the manual one, otherwise an empty
        // string.
        String title = bundle.getString("robotCommentTitle", bundle.getString("manualCommentTitle", ""));
        ((TextView) find("sobot_dcrc_title")).setText(title);
        ratingBar = find("sobot_rating");
        commentLayout = find("sobot_comment_layout");
        ratingBar.setOnRatingBarChangeListener(new DCRCRatingListener(this));
        final EditText problem = find("sobot_problem");
        final EditText suggest = find("sobot_suggest");
        find("sobot_dcrc_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // score + "" gives Float text, so 4 stars is sent as "4.0". isresolve is always 0
                // from this button.
                submitEvaluation("1", score + "", problem.getText().toString(), suggest.getText().toString(), 0);
            }
        });
    }

    void submitEvaluation(String type, String score, String problem, String suggest, int isresolve) {
        // cid is final because the callback uses it for the preference key.
        // SobotChatActivity.onResume reads a key of the same name, sobot_evaluated_<cid>.
        final String cid = bundle.getString("cid");
        new ZhiChiApi(this).evaluate(cid, bundle.getString("uid"), bundle.getString("current_client_model"), type, score,
                problem, suggest, isresolve, new ResultCallback<CommonModel>() {
                    @Override
                    public void onSuccess(CommonModel result) {
                        // Only code "1" counts as success. The screen stays open otherwise, so the
                        // user can submit again.
                        if ("1".equals(result.getCode())) {
                            SharedPreferencesUtil.saveData(DCRCActivity.this, "sobot_evaluated_" + cid, "1");
                            Toast.makeText(DCRCActivity.this, "感谢您的评价", Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            Toast.makeText(DCRCActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Exception e, String msg) {
                        Toast.makeText(DCRCActivity.this, "评价失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }
                });
    }
}
