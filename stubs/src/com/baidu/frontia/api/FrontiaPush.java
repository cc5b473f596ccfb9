// Stand-in for the Frontia push service: start/stop, and deliver(message) hands a message to the app as the service would.
package com.baidu.frontia.api;

import android.content.Context;

/**
 * The push service on this machine: while started, each delivered message reaches the listener.
 */
public class FrontiaPush {
	/** Receives pushed messages. */
	public interface PushMessageListener {
		public void onMessage(String message);
	}

	private static FrontiaPush push;
	private boolean started;
	private PushMessageListener listener;

	private FrontiaPush() {
	}

	public static synchronized FrontiaPush getPush() {
		if (push == null) {
			push = new FrontiaPush();
		}
		return push;
	}

	public synchronized void start(Context context) {
		started = true;
	}

	public synchronized void stop() {
		started = false;
	}

	public synchronized void setListener(PushMessageListener listener) {
		this.listener = listener;
	}

	/**
	 * Delivers a message as the push service would; it is dropped while stopped.
	 * 
	 * @return whether it reached a listener
	 */
	public boolean deliver(String message) {
		PushMessageListener l;
		synchronized (this) {
			l = started ? listener : null;
		}
		if (l != null) {
			l.onMessage(message);
		}
		return l != null;
	}
}
