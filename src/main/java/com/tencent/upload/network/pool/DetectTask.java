/*
 * Handles the result of one detection session: it closes the session and untracks it in the owner
 * pool. While detection is running, it writes the result code and description to the pool, then
 * ends detection once no sessions remain.
 */
package com.tencent.upload.network.pool;

import com.tencent.upload.Const;
import com.tencent.upload.common.Env;

final class DetectTask implements Runnable {
	private boolean available;
	private int code;
	private String desc;
	private SessionPool owner;
	private Session session;

	DetectTask(SessionPool sessionPool, Session session, int code, String desc, boolean available) {
		this.owner = sessionPool;
		this.session = session;
		this.code = code;
		this.desc = desc;
		this.available = available;
	}

	@Override
	public final void run() {
		Env.prepare();
		// `remove` is true only if the session was still tracked, so a session already removed
		// changes no pool state.
		boolean remove = this.owner.detectingSessions.remove(this.session);
		this.session.close();
		if (remove) {
			if (this.owner.detectState == SessionPool.DetectState.DETECTING) {
				this.owner.code = this.code;
				this.owner.desc = this.desc;
				// An unavailable network overrides the reported code and description.
				if (!this.available) {
					this.owner.code = Const.RetCode.NETWORK_NOT_AVAILABLE.getCode();
					this.owner.desc = Const.RetCode.NETWORK_NOT_AVAILABLE.getDesc();
				}
				// The last pending session finishes the detection
				if (this.owner.detectingSessions.size() == 0) {
					SessionPool.onDetectFinished(this.owner, false);
				}
			}
		}
	}
}
