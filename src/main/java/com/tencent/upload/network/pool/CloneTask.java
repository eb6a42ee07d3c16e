/*
 * Opens `count` new sessions on the template session's route and polls their states. Established
 * clones go into the shared `sessions` list, and failed ones are dropped. Any still pending after
 * about 60 seconds are closed. The owner pool is then told the clone run has finished.
 */
package com.tencent.upload.network.pool;

import com.tencent.upload.log.UploadLog;
import com.tencent.upload.network.route.Route;
import java.util.ArrayList;
import java.util.List;

final class CloneTask implements Runnable {
	private int count;
	private ClonePool owner;
	private Session session;
	private List<Session> sessions;

	CloneTask(ClonePool clonePool, Session session, int count, List<Session> list) {
		this.owner = clonePool;
		this.session = session;
		this.count = count;
		this.sessions = list;
	}

	@Override
	public final void run() {
		Route route = this.session.getRoute();
		List<Session> pending = new ArrayList<>();
		// Each clone takes the template session's listener and starts connecting before polling
		// begins.
		for (int index = 0; index < this.count; index++) {
			Session cloneSession = new CloneSession(false, this.session.getListener(), null);
			cloneSession.connect(route);
			pending.add(cloneSession);
		}
		// Poll the cloned sessions every 20 ms for up to 60 s
		long remaining = 60000;
		while (remaining > 0) {
			try {
				if (pending.size() <= 0) {
					break;
				}
				// Walking backwards keeps removal by index from skipping the next element.
				for (int index = pending.size() - 1; index >= 0; index--) {
					Session clone = pending.get(index);
					if (clone.getState() == Session.SessionState.ESTABLISHED) {
						this.sessions.add(clone);
						pending.remove(index);
						UploadLog.info("Session_Pool", "clone session async succeed! sid=" + clone.hashCode());
					} else if (clone.getState() == Session.SessionState.NO_CONNECT) {
						pending.remove(index);
					}
				}
				// With a 60000 ms budget cut by 20 per pass, the loop makes at most 3000 passes.
				remaining -= 20;
				Thread.sleep(20);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Clones still pending at timeout are not added, and are closed.
		for (Session clone : pending) {
			clone.close();
		}
		ClonePool.onCloneFinished(this.owner, false);
	}
}
