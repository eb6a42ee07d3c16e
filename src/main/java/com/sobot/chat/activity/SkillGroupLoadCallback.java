/*
 * Fills the skill group grid once the group list loads. It pads the list to an even size, builds
 * the adapter, sets the grid height from one measured item and the column count, then attaches the
 * adapter. A null response, an empty list or a failure leaves the grid untouched.
 */
package com.sobot.chat.activity;

import android.view.View;
import android.widget.LinearLayout;

import com.sobot.chat.adapter.base.SkillGroupAdapter;
import com.sobot.chat.api.ResultCallback;
import com.sobot.chat.api.model.ZhiChiGroup;
import com.sobot.chat.api.model.ZhiChiGroupBase;
import com.sobot.chat.utils.ScreenUtils;

class SkillGroupLoadCallback implements ResultCallback<ZhiChiGroup> {
		final SobotSkillGroupActivity activity;

		SkillGroupLoadCallback(SobotSkillGroupActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLoading(long count, long current,
				boolean done) {
		}

		@Override
		public void onSuccess(ZhiChiGroup response) {
			if (response != null) {
			activity.groupList = response.getData();
			if (activity.groupList != null
					&& activity.groupList.size() > 0) {
				// 补齐为偶数个
				if (activity.groupList.size() % 2 != 0) {
					// A blank group pads an odd list, so 3 groups become 4, and the blank entry
					// stays in the activity's groupList.
					activity.groupList.add(new ZhiChiGroupBase("", ""));
				}
				activity.adapter = new SkillGroupAdapter(
						activity.getApplicationContext(),
						activity.groupList, activity.adapterMode);
				int groupCount = activity.groupList.size();
				if (groupCount > 0) {
					// The padded size picks the value: 2 gives 1, 4 gives 2, and 6 or more gives
					// 3; the height below multiplies it with the item height.
					int numColumns = 2;
					if (groupCount <= 2) {
						numColumns = 1;
					} else if (groupCount > 4) {
						numColumns = 3;
					}

					float gridViewMargin = ScreenUtils.dpToPx(
							activity.getApplicationContext(),
							1);
					View listItem = activity.adapter.getView(
							0, null, activity.gridView);
					// measure(0, 0) passes unspecified specs on both axes, so the first item
					// reports its natural height, which is used for every row.
					listItem.measure(0, 0);
					int itemHeight = listItem.getMeasuredHeight();

					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activity.gridView
							.getLayoutParams();
					// The height is itemHeight times n plus n margins of 1dp; for example, n of 3
					// with 100px items and a 3px margin gives 300 + 6 + 3 = 309.
					layoutParams.height = (int) (itemHeight * numColumns
							+ (numColumns - 1)
							* gridViewMargin + gridViewMargin);
					activity.gridView.setLayoutParams(layoutParams);
				}

				activity.gridView.setAdapter(activity.adapter);
			}
			}
		}

		@Override
		public void onFailure(Exception e, String msg) {
			
		}
	}
