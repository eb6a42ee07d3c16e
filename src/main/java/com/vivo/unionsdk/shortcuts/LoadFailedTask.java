/*
 * Runs after a shortcut data load fails: logs the error, tells the manager, and reports status -6
 * to the listener's callback when one was given.
 */
package com.vivo.unionsdk.shortcuts;

import com.vivo.unionsdk.data.DataLoadError;
import com.vivo.unionsdk.utils.LOG;
import com.vivo.unionsdk.utils.SafetyTask;

class LoadFailedTask extends SafetyTask {
	final ShortcutsDataListener owner;
	final DataLoadError error;

	LoadFailedTask(ShortcutsDataListener listener, DataLoadError error) {
		this.owner = listener;
		this.error = error;
	}

	@Override
	public void doTask() {
		LOG.e("UnionManager", "getDynamicShortcutsData requestDatas error :" + this.error.toString());
		
		ShortcutsManager.onShortcutsDataFailed(this.owner.owner, this.owner.context);
		if (this.owner.callback != null)
			this.owner.callback.onDynamicShortcutsStatus(-6);
	}
}
