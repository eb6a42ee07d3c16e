/*
 * Hands the shortcut items, already sorted, trimmed and given intents by the listener, to the
 * manager with the listener's context and callback.
 */
package com.vivo.unionsdk.shortcuts;

import com.vivo.unionsdk.utils.SafetyTask;

import java.util.List;

class LoadSucceededTask extends SafetyTask {
	final ShortcutsDataListener owner;
	final List list;

	LoadSucceededTask(ShortcutsDataListener listener, List list) {
		this.owner = listener;
		this.list = list;
	}

	@Override
	public void doTask() {
		ShortcutsManager.updateDynamicShortcuts(this.owner.owner, this.owner.context, this.list, this.owner.callback);
	}
}
