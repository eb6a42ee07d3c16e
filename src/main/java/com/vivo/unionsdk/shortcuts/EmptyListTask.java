package com.vivo.unionsdk.shortcuts;

import com.vivo.unionsdk.utils.SafetyTask;

/**
 * Runs on the UI thread when nothing is left to publish: reports status -8.
 */
class EmptyListTask extends SafetyTask {
	final ShortcutsDataListener owner;

	EmptyListTask(ShortcutsDataListener listener) {
		this.owner = listener;
	}

	@Override
	public void doTask() {
		if (this.owner.callback != null)
			this.owner.callback.onDynamicShortcutsStatus(-8);
	}
}
