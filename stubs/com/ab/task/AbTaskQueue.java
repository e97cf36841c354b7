// Stand-in for the AndBase library's AbTaskQueue: runs each item's get() in order on one
// background thread that has a Looper, then posts its update() to the main thread.
package com.ab.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class AbTaskQueue {
	private static AbTaskQueue instance;
	private final HandlerThread thread = new HandlerThread("AbTaskQueue");
	private final Handler worker;

	private AbTaskQueue() {
		thread.start();
		worker = new Handler(thread.getLooper());
	}

	public static synchronized AbTaskQueue getInstance() {
		if (instance == null || !instance.thread.isAlive()) {
			instance = new AbTaskQueue();
		}
		return instance;
	}

	public void execute(final AbTaskItem item) {
		worker.post(new Runnable() {
			public void run() {
				final AbTaskListener l = item.listener;
				if (l == null) {
					return;
				}
				l.get();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						l.update();
					}
				});
			}
		});
	}
}
