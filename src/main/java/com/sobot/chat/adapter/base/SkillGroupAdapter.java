/*
 * Binds each skill group's name into a grid cell inflated from the "sobot_skill_group_item"
 * layout. Cells are recycled, and the count, items and ids come straight from the list given to
 * the constructor, so changes to that list show after notifyDataSetChanged.
 */
package com.sobot.chat.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sobot.chat.api.model.ZhiChiGroupBase;
import com.sobot.chat.utils.ResourceUtils;

import java.util.List;

/**
 * The skill groups as grid cells; a blank cell pads an odd count.
 */
public class SkillGroupAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, not copied, so the caller's later changes to the list are what the grid
     * shows.
     */
    private final List<ZhiChiGroupBase> groups;

    public SkillGroupAdapter(Context context, List<ZhiChiGroupBase> groups, int mode) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, matching how SobotSkillGroupActivity indexes the same
        // list on a tap.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused cells only get their name text reset, since that is the only view bound here.
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(ResourceUtils.getIdByName(context, "layout", "sobot_skill_group_item"), parent, false);
        ((TextView) cell.findViewById(ResourceUtils.getIdByName(context, "id", "sobot_group_name"))).setText(groups.get(position).getGroupName());
        return cell;
    }
}
