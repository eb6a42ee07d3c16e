package com.tencent.upload.network.pool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The established sessions of the pool; clone() opens more on a working session's route.
 */
public class ClonePool {

	final List<Session> sessions = Collections.synchronizedList(new ArrayList<Session>());
	volatile boolean cloning;

	/** Opens count more sessions on the route of established, in the background; one clone at a time. */
	public synchronized void clone(Session established, int count) {
		if (cloning || count <= 0) {
			return;
		}
		cloning = true;
		new Thread(new CloneTask(this, established, count, sessions), "session-clone").start();
	}

	static void onCloneFinished(ClonePool owner, boolean cloning) {
		owner.cloning = cloning;
	}
}
