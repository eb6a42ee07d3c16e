package com.tencent.upload.network.pool;

/**
 * A working session opened on a route that detection has found good.
 */
class CloneSession extends Session {
	CloneSession(boolean detect, Listener listener, Object extra) {
		super(detect, listener, extra);
	}
}
