package com.tencent.upload.network.pool;

import android.content.Context;
import android.net.ConnectivityManager;

import com.tencent.upload.network.route.Route;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds a working upload route: one probing session per route; the first that connects wins and the pool
 * is filled with clones on its route; when all have failed, code and desc tell the last failure.
 */
public class SessionPool extends ClonePool implements Session.Listener {

	enum DetectState {
		IDLE, DETECTING, SUCCEED, FAILED
	}

	final List<Session> detectingSessions = Collections.synchronizedList(new ArrayList<Session>());
	volatile DetectState detectState = DetectState.IDLE;
	int code;
	String desc;
	private final Context context;
	private final int poolSize;
	private final ExecutorService detectExecutor = Executors.newSingleThreadExecutor();

	public SessionPool(Context context, int poolSize) {
		this.context = context;
		this.poolSize = poolSize;
	}

	public void detect(List<Route> routes) {
		detectState = DetectState.DETECTING;
		List<Session> probes = new ArrayList<>();
		for (Route route : routes) {
			probes.add(new Session(true, this, null));
		}
		detectingSessions.addAll(probes);
		for (int i = 0; i < probes.size(); i++) {
			probes.get(i).connect(routes.get(i));
		}
	}

	static void onDetectFinished(SessionPool owner, boolean succeed) {
		owner.detectState = succeed ? DetectState.SUCCEED : DetectState.FAILED;
	}

	/** A probe's success is handled on detectExecutor, in turn with the failures (DetectTask). */
	@Override
	public void onConnected(final Session session) {
		if (session.detect) {
			detectExecutor.execute(new Runnable() {
				@Override
				public void run() {
					onProbeConnected(session);
				}
			});
		}
	}

	private void onProbeConnected(Session session) {
		if (detectState != DetectState.DETECTING || !detectingSessions.remove(session)) {
			// a probe that lost while it was still connecting
			session.close();
			return;
		}
		for (Session other : new ArrayList<>(detectingSessions)) {
			other.close();
		}
		detectingSessions.clear();
		code = 0;
		desc = "";
		sessions.add(session);
		onDetectFinished(this, true);
		clone(session, poolSize - 1);
	}

	@Override
	public void onFailed(Session session, int code, String desc) {
		if (session.detect) {
			detectExecutor.execute(new DetectTask(this, session, code, desc, networkAvailable()));
		}
	}

	private boolean networkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivity != null && connectivity.getActiveNetworkInfo() != null
				&& connectivity.getActiveNetworkInfo().isConnected();
	}
}
