/*
 * Receives the result of a shortcut data load and prepares it for the manager. On success it
 * caches the raw list, sorts it, keeps at most maxCount items and builds each item's intent, then
 * posts a task through ThreadUtils.runOnUiThread. On failure it posts LoadFailedTask the same way.
 * ShortcutsManager.onShortcutsDataLoaded is the one manager call made directly on whatever thread
 * delivers the result, before the list is even checked.
 */
package com.vivo.unionsdk.shortcuts;

import android.content.Context;

import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.data.DataLoadError;
import com.vivo.unionsdk.data.DataLoadListener;
import com.vivo.unionsdk.data.DataResult;
import com.vivo.unionsdk.data.ShortcutIntentBuilder;
import com.vivo.unionsdk.shortcutdata.ShortcutCache;
import com.vivo.unionsdk.shortcutdata.ShortcutItem;
import com.vivo.unionsdk.utils.ThreadUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

class ShortcutsDataListener implements DataLoadListener {
	final Context context;
	final DynamicShortcutsCallback callback;
	final int maxCount;
	final ShortcutsManager owner;

	ShortcutsDataListener(ShortcutsManager shortcutsManager, Context context, DynamicShortcutsCallback dynamicShortcutsCallback, int maxCount) {
		this.owner = shortcutsManager;
		this.context = context;
		this.callback = dynamicShortcutsCallback;
		this.maxCount = maxCount;
	}

	@Override
	public void onDataLoadFailed(DataLoadError dataLoadError) {
		ThreadUtils.runOnUiThread(new LoadFailedTask(this, dataLoadError));
	}

	@Override
	public void onDataLoadSucceeded(DataResult dataResult) {
		ShortcutsManager.onShortcutsDataLoaded(this.owner, this.context);
		
		List list = (List) dataResult.getData();
		if (list == null || list.isEmpty()) {
			ThreadUtils.runOnUiThread(new NoDataTask(this));
			return;
		}

		// The cache receives the full list as delivered, before it is sorted or trimmed.
		ShortcutCache.save(this.context, list);
		// Natural ordering requires the elements to be Comparable; a ClassCastException would
		// otherwise escape from here.
		Collections.sort(list);

		if(!list.isEmpty()) {
			// With 7 items and maxCount 4, the first four after sorting are kept; subList is a
			// view over the sorted list, not a copy.
			if (list.size() >= this.maxCount)
				list = list.subList(0, this.maxCount);

			for (Iterator iterator = list.iterator(); iterator.hasNext(); ) {
				ShortcutItem item = (ShortcutItem) iterator.next();
				ShortcutIntentBuilder intentBuilder = new ShortcutIntentBuilder();
				item.setIntent(intentBuilder.build(item.getData()));
			}

			// Covers maxCount 0, where the sublist is empty and no task is posted at all.
			if(!list.isEmpty()) {
				ThreadUtils.runOnUiThread(new LoadSucceededTask(this, list));
			}
		} else {
			ThreadUtils.runOnUiThread(new EmptyListTask(this));
		}
	}
}
