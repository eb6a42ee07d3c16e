/*
 * Asks the chat service for the skill groups of the intent's "uid" and "appKey", passing the reply
 * to a load callback on the main thread. A tap on a grid cell returns that group's id and name as
 * RESULT_OK and closes the screen. groupList has to be filled before any cell can be tapped,
 * because the click handler reads it by position.
 */
package com.sobot.chat.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.sobot.chat.adapter.base.SkillGroupAdapter;
import com.sobot.chat.api.ZhiChiApi;
import com.sobot.chat.api.model.ZhiChiGroupBase;
import com.sobot.chat.utils.ResourceUtils;

import java.util.List;

/**
 * Picks the skill group the transfer goes to.
 */
public class SobotSkillGroupActivity extends Activity {

    List<ZhiChiGroupBase> groupList;
    SkillGroupAdapter adapter;
    int adapterMode;
    GridView gridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getIdByName(this, "layout", "sobot_skill_group_activity"));
        gridView = findViewById(ResourceUtils.getIdByName(this, "id", "sobot_group_grid"));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position indexes groupList directly, so the list and the adapter's data
                // must stay in the same order.
                ZhiChiGroupBase group = groupList.get(position);
                // A group with an empty id is ignored, and the screen stays open.
                if (!TextUtils.isEmpty(group.getGroupId())) {
                    setResult(RESULT_OK, new Intent().putExtra("groupId", group.getGroupId()).putExtra("groupName", group.getGroupName()));
                    finish();
                }
            }
        });
        // Sent once per creation; the reply reaches SkillGroupLoadCallback through ZhiChiApi on
        // the main thread.
        new ZhiChiApi(this).groups(getIntent().getStringExtra("uid"), getIntent().getStringExtra("appKey"), new SkillGroupLoadCallback(this));
    }
}
