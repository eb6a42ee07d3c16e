/*
 * Demo screen whose single button starts a chat through CustomerService with a fixed JSON profile.
 */
package com.lk.service;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        findViewById(R.id.btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Only appKey, userId and nickname are set, so callService leaves phone and email empty.
        JSONObject sobotInfo = new JSONObject();

        try {
            sobotInfo.put("appKey","YOUR_SOBOT_APP_KEY");
            sobotInfo.put("userId","dafdfasfadfa");
            sobotInfo.put("nickname","大神F1");


            CustomerService.getInstance().callService(this, sobotInfo.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
