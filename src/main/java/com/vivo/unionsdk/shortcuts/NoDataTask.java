package com.vivo.unionsdk.shortcuts;

import com.vivo.unionsdk.utils.SafetyTask;

/**
 * Runs on the UI thread when the load succeeded without data: reports status -7.
 */
class NoDataTask extends SafetyTask {
	final ShortcutsDataListener owner;

	NoDataTask(ShortcutsDataListener listener) {
		this.owner = listener;
	}

	@Override
	public void doTask() {
		if (this.owner.callback != null)
			this.owner.callback.onDynamicShortcutsStatus(-7);
	}
}
