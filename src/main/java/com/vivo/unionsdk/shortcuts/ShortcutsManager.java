package com.vivo.unionsdk.shortcuts;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.vivo.unionsdk.data.ShortcutDataLoader;
import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.shortcutdata.ShortcutItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Publishes the vendor's shortcut items as the app's dynamic shortcuts. The callback hears 0 when they are
 * published, -6 when the data failed to load, -7 when there is no data or an empty list, -9 when publishing
 * failed. The -8 of EmptyListTask is never heard: ShortcutsDataListener answers an empty list with -7.
 */
public class ShortcutsManager {

	private volatile boolean loading;

	/** Loads the shortcut data and publishes up to maxCount items (at least 1); one request at a time. */
	public void getDynamicShortcutsData(Context context, int maxCount, DynamicShortcutsCallback callback) {
		if (loading || maxCount < 1) {
			return;
		}
		loading = true;
		ShortcutDataLoader.requestDatas(context, new ShortcutsDataListener(this, context, callback, maxCount));
	}

	static void onShortcutsDataLoaded(ShortcutsManager manager, Context context) {
		manager.loading = false;
	}

	static void onShortcutsDataFailed(ShortcutsManager manager, Context context) {
		manager.loading = false;
	}

	static void updateDynamicShortcuts(ShortcutsManager manager, Context context, List items,
			DynamicShortcutsCallback callback) {
		int status = 0;
		try {
			List<ShortcutInfo> shortcuts = new ArrayList<>();
			for (int i = 0; i < items.size(); i++) {
				ShortcutItem item = (ShortcutItem) items.get(i);
				shortcuts.add(new ShortcutInfo.Builder(context, item.getId()).setShortLabel(item.getLabel())
						.setIntent(item.getIntent()).setRank(i).build());
			}
			if (!context.getSystemService(ShortcutManager.class).setDynamicShortcuts(shortcuts)) {
				status = -9;
			}
		} catch (RuntimeException e) {
			status = -9;
		}
		if (callback != null) {
			callback.onDynamicShortcutsStatus(status);
		}
	}
}
