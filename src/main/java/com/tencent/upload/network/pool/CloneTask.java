package com.tencent.upload.network.pool;

import com.tencent.upload.log.UploadLog;
import com.tencent.upload.network.route.Route;
import java.util.ArrayList;
import java.util.List;

final class CloneTask implements Runnable {
	private int count;
	private ClonePool owner;
	private Session session;
	private List sessions;

	CloneTask(ClonePool clonePool, Session session, int count, List list) {
		this.owner = clonePool;
		this.session = session;
		this.count = count;
		this.sessions = list;
	}

	@Override
	public final void run() {
		Route route = this.session.getRoute();
		List arrayList = new ArrayList();
		for (int index = 0; index < this.count; index++) {
			Session cloneSession = new CloneSession(false, this.session.getListener(), null);
			cloneSession.connect(route);
			arrayList.add(cloneSession);
		}
		// Poll the cloned sessions every 20 ms for up to 60 s
		long remaining = 60000;
		while (remaining > 0) {
			try {
				// Stops early once every clone has connected or failed.
				if (arrayList.size() <= 0) {
					break;
				}
				// Walk backwards so removing by index does not skip the next entry.
				for (int size = arrayList.size() - 1; size >= 0; size--) {
					Session session = (Session) arrayList.get(size);
					if (session.getState() == Session.SessionState.ESTABLISHED) {
						this.sessions.add(session);
						arrayList.remove(size);
						UploadLog.info("Session_Pool", "clone session async succeed! sid=" + session.hashCode());
					} else if (session.getState() == Session.SessionState.NO_CONNECT) {
						arrayList.remove(size);
					}
				}
				// Time is counted per poll, not by clock: 60000 / 20 gives at most 3000 polls.
				remaining -= 20;
				Thread.sleep(20);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Clones still pending at timeout are not added, and are closed.
		for (Object pending : arrayList) {
			((Session) pending).close();
		}
		ClonePool.onCloneFinished(this.owner, false);
	}
}
