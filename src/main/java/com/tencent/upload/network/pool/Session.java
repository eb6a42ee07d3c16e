package com.tencent.upload.network.pool;

import com.tencent.upload.Const;
import com.tencent.upload.network.route.Route;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * One connection to an upload server. connect() returns at once; a worker thread opens the socket and
 * tells the listener how it went.
 */
class Session {

	enum SessionState {
		NO_CONNECT, CONNECTING, ESTABLISHED
	}

	interface Listener {
		void onConnected(Session session);

		void onFailed(Session session, int code, String desc);
	}

	private static final int CONNECT_TIMEOUT = 10000;

	/** True for a session that probes a route while the pool detects. */
	final boolean detect;
	private final Listener listener;
	private volatile SessionState state = SessionState.NO_CONNECT;
	private volatile Socket socket;
	private Route route;

	Session(boolean detect, Listener listener, Object extra) {
		this.detect = detect;
		this.listener = listener;
	}

	boolean connect(final Route route) {
		this.route = route;
		state = SessionState.CONNECTING;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Socket opened = new Socket();
				try {
					opened.connect(new InetSocketAddress(route.getIp(), route.getPort()), CONNECT_TIMEOUT);
				} catch (IOException e) {
					try {
						opened.close();
					} catch (IOException ignored) {
						// nothing was open
					}
					state = SessionState.NO_CONNECT;
					listener.onFailed(Session.this, Const.RetCode.CONNECT_FAILED.getCode(), String.valueOf(e.getMessage()));
					return;
				}
				socket = opened;
				state = SessionState.ESTABLISHED;
				listener.onConnected(Session.this);
			}
		}, "session-connect").start();
		return true;
	}

	Route getRoute() {
		return route;
	}

	Listener getListener() {
		return listener;
	}

	SessionState getState() {
		return state;
	}

	void close() {
		state = SessionState.NO_CONNECT;
		Socket open = socket;
		socket = null;
		if (open != null) {
			try {
				open.close();
			} catch (IOException ignored) {
				// already closed
			}
		}
	}
}
